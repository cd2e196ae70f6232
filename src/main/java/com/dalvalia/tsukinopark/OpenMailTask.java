package com.dalvalia.tsukinopark;

import android.content.Intent;
import android.net.Uri;

class OpenMailTask implements Runnable {
    final TsukinoParkActivity activity;

    OpenMailTask(TsukinoParkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The mail fields are read when the task runs, not when it is queued.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.mailTo));
        i.putExtra(Intent.EXTRA_SUBJECT, activity.mailSubject);
        i.putExtra(Intent.EXTRA_TEXT, activity.mailBody);
        activity.startActivity(i);
    }
}
