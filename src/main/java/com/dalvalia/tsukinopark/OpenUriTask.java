/*
 * Opens the activity's browserUrl in whatever app handles an ACTION_VIEW intent for it, starting
 * that app from the activity.
 */
package com.dalvalia.tsukinopark;

import android.content.Intent;
import android.net.Uri;

class OpenUriTask implements Runnable {
    final TsukinoParkActivity activity;

    OpenUriTask(TsukinoParkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.browserUrl));
        activity.startActivity(i);
    }
}
