/*
 * Tests the camera calls the native side makes on the activity, reaching the Camera inside
 * cameraView by reflection so Robolectric's shadow can deliver preview frames and auto-focus
 * results. Frames go in as NV21 bytes, and the buffer the activity hands back is compared with the
 * RGBA bytes expected for that frame. The tests cover the lock on buffer updates, the
 * open/capture/close/finalize order, one focus at a time, reopening after pause, and what the
 * calls answer once the camera view is gone.
 */
package com.dalvalia.tsukinopark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraTest extends ActivityTestBase {

    /**
     * Reads the activity's cameraView field and then that view's camera field; either may be null
     * once the camera is released.
     */
    Camera camera() {
        return field(activity, "cameraView", "camera");
    }

    /** An NV21 frame of one luma value with neutral chroma. */
    static byte[] frame(int width, int height, int luma) {
        // NV21 holds a full-size luma plane followed by interleaved chroma at a quarter size per
        // channel: 640x480 gives 307200 luma bytes plus 153600 chroma bytes, 460800 in all.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) luma);
        // A chroma value of 128 means no colour, so each pixel converts to a grey whose RGB equals
        // the luma.
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        return frame;
    }

    static byte[] rgba(int width, int height, int value) {
        byte[] rgba = new byte[width * height * 4];
        Arrays.fill(rgba, (byte) value);
        // Every fourth byte from index 3 is alpha, set opaque over the grey fill; 640x480 gives
        // 1228800 bytes.
        for (int i = 3; i < rgba.length; i += 4) {
            rgba[i] = (byte) 255;
        }
        return rgba;
    }

    @Test
    public void capturesFramesAsRgba() {
        assertEquals(1, activity.OpenCamera(600, 470));
        assertEquals(1, activity.BeginCapture());
        // The request for 600x470 is answered with the 640x480 preview size.
        assertEquals("nearest supported size", 640, activity.GetCameraImageWidth());
        assertEquals(480, activity.GetCameraImageHeight());
        assertEquals(ImageFormat.NV21, activity.GetCameraPreviewFormat());
        shadowOf(camera()).invokePreviewCallback(frame(640, 480, 200));
        assertArrayEquals(rgba(640, 480, 200), activity.GetCameraImageRawBuffer());
        // While updates are locked, new frames must leave the last converted buffer untouched.
        activity.LockBitmapUpdate();
        shadowOf(camera()).invokePreviewCallback(frame(640, 480, 30));
        assertArrayEquals("locked buffer kept", rgba(640, 480, 200), activity.GetCameraImageRawBuffer());
        activity.UnlockBitmapUpdate();
        shadowOf(camera()).invokePreviewCallback(frame(640, 480, 30));
        assertArrayEquals(rgba(640, 480, 30), activity.GetCameraImageRawBuffer());
        assertEquals(1, activity.StopCapture());
        assertEquals(1, activity.CloseCamera());
        assertEquals("already closed", 0, activity.CloseCamera());
        assertEquals(1, activity.FinalizeCamera());
    }

    @Test
    public void completesAutoFocus() throws Exception {
        activity.OpenCamera(640, 480);
        assertEquals(1, activity.StartAutoFocus());
        // A second focus request is refused until the callback for the first has arrived.
        assertEquals("one focus at a time", 0, activity.StartAutoFocus());
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        assertEquals("OnCompletedAutoFocus(true)\n", printed());
        assertEquals(1, activity.StartAutoFocus());
    }

    @Test
    public void releasesOnPauseAndResumesCapture() {
        activity.OpenCamera(320, 240);
        activity.BeginCapture();
        Camera before = camera();
        controller.pause();
        assertNull(field(activity, "cameraView", "camera"));
        controller.resume();
        // Resume opens a new Camera object and restarts the preview callback without another
        // BeginCapture.
        assertEquals(false, before == camera());
        shadowOf(camera()).invokePreviewCallback(frame(320, 240, 100));
        assertArrayEquals("capture runs again", rgba(320, 240, 100), activity.GetCameraImageRawBuffer());
    }

    @Test
    public void answersNothingWithoutACameraView() throws Exception {
        activity.OpenCamera(640, 480);
        activity.StartAutoFocus();
        // Keeps the camera from before FinalizeCamera so its late focus result can still be
        // delivered afterwards.
        Camera camera = camera();
        assertEquals(1, activity.FinalizeCamera());
        assertEquals(0, activity.OpenCamera(640, 480));
        assertEquals(0, activity.BeginCapture());
        assertEquals(0, activity.GetCameraImageWidth());
        assertEquals(0, activity.StartAutoFocus());
        assertNull(activity.GetCameraImageRawBuffer());
        activity.onAutoFocus(true, camera);
        assertEquals("no callback without a view", "", printed());
        // InitCamera succeeds again after finalizing, which is what brings a camera view back.
        assertEquals(1, activity.InitCamera());
    }
}
