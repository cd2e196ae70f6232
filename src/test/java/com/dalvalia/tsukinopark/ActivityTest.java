/*
 * Robolectric tests that drive the activity and controller ActivityTestBase provides, with url()
 * as the launching link. They cover the lifecycle with camera and keyboard in use, the chain of
 * uncaught-error handlers, device facts read through shadows, the browser intent and the link's
 * query parameters.
 */
package com.dalvalia.tsukinopark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest extends ActivityTestBase {

    @Override
    String url() {
        // The link the activity is started with; readsTheLaunchingUrl expects its id parameter to
        // be 42.
        return "tsukinopark://open?id=42";
    }

    @Test
    public void startsPausesResumesAndDestroys() throws Exception {
        // onCreate is expected to have installed SilentExceptionHandler as the default handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof SilentExceptionHandler);
        // 0 because the camera view already exists, made in onCreate.
        assertEquals("onCreate made the camera view", 0, activity.InitCamera());
        assertEquals(1, activity.SetSoftKeyText("a"));
        assertEquals(1, activity.OpenCamera(320, 240));
        activity.BeginCapture();
        // Exercises surfaceChanged while capture is running.
        activity.surfaceChanged(new SurfaceView(activity).getHolder(), PixelFormat.RGBA_8888, 320, 240);
        // Screen-on is expected false after pause and true again after resume.
        controller.pause();
        assertFalse(activity.IsScreenOn());
        controller.resume();
        assertTrue(activity.IsScreenOn());
        // Destroying the activity is expected to kill its own process.
        controller.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void handsUncaughtErrorsOnToThePreviousHandler() throws Exception {
        Throwable[] caught = new Throwable[1];
        // A handler is set before launch, so the one launch installs has a previous handler to
        // hand errors to.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> caught[0] = ex);
        TsukinoParkStart.launch(null);
        Thread failing = new Thread(() -> { throw new IllegalStateException("lost"); });
        failing.start();
        // join returns only after the thread's uncaught handler has run, so caught[0] is set by
        // then.
        failing.join();
        assertEquals("lost", caught[0].getMessage());
    }

    @Test
    public void tellsDeviceFacts() {
        assertEquals(activity.getApplicationInfo().sourceDir, activity.GetSourceDir());
        assertSame(activity.getAssets(), activity.GetAssetManager());
        // registerStats takes block count, free blocks and available blocks; the sizes expected
        // use available, giving 10 × BLOCK_SIZE for files and 30 × BLOCK_SIZE for external.
        ShadowStatFs.registerStats(activity.getFilesDir(), 100, 20, 10);
        ShadowStatFs.registerStats(activity.getExternalFilesDir(null), 100, 50, 30);
        assertEquals(10L * ShadowStatFs.BLOCK_SIZE, activity.GetFilesAvailableSize());
        assertEquals(30L * ShadowStatFs.BLOCK_SIZE, activity.GetExternalFilesAvailableSize());
        assertEquals(activity.getExternalFilesDir(null).getPath(), activity.getExternalStorageDir());
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, activity.GetScreenSizeX());
        assertEquals(metrics.heightPixels, activity.GetScreenSizeY());
        assertEquals(Locale.getDefault().getLanguage(), activity.GetDeviceDefaultLanguage());
        // 1 for portrait, switching to 2 once the landscape qualifier applies.
        assertEquals(1, activity.GetAppOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(2, activity.GetAppOrientation());
        assertTrue(activity.IsScreenOn());
        assertFalse(activity.IsKeyGuard());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        assertFalse(activity.IsMuteOn());
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertTrue("vibrate counts as muted", activity.IsMuteOn());
    }

    @Test
    public void opensTheBrowser() throws Exception {
        activity.OpenBrowser("https://example.com/park");
        // The browser intent is read only after settle, by which the open is expected to have run.
        TsukinoParkStart.settle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/park", started.getDataString());
    }

    @Test
    public void readsTheLaunchingUrl() throws Exception {
        assertEquals("42", activity.GetURLSchemeParam("id"));
        // A missing parameter gives null, while an intent with no link gives an empty string.
        assertNull(activity.GetURLSchemeParam("missing"));
        activity.setIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals("not launched by a link", "", activity.GetURLSchemeParam("id"));
    }
}
