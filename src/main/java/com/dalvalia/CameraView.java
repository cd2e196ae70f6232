package com.dalvalia;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Runs one camera's preview into a texture of its own and keeps each frame, turned into RGBA by
 * the NativeCallback, as the raw buffer. Methods return 1 when done, 0 when not.
 */
public class CameraView implements Camera.PreviewCallback {
	final NativeCallback callback;
	final int cameraId;
	Camera camera = null;
	SurfaceTexture texture = null;
	int requestWidth = 0;
	int requestHeight = 0;
	int imageWidth = 0;
	int imageHeight = 0;
	int previewFormat = 0;
	byte[] rawBuffer = null;
	boolean capturing = false;
	boolean focusing = false;
	boolean locked = false;
	// What pause released, for resume to bring back.
	boolean openedBeforePause = false;
	boolean capturingBeforePause = false;

	public CameraView(NativeCallback callback, int cameraId) {
		this.callback = callback;
		this.cameraId = cameraId;
	}

	/** Opens the camera with the supported preview size nearest the one asked for. */
	public int open(int width, int height) {
		if(camera != null) {
			return 0;
		}
		try {
			camera = Camera.open(cameraId);
		} catch(RuntimeException e) {
			return 0;
		}
		requestWidth = width;
		requestHeight = height;
		Camera.Parameters params = camera.getParameters();
		Camera.Size best = null;
		List<Camera.Size> sizes = params.getSupportedPreviewSizes();
		for(Camera.Size size : sizes) {
			if(best == null || Math.abs(size.width - width) + Math.abs(size.height - height)
					< Math.abs(best.width - width) + Math.abs(best.height - height)) {
				best = size;
			}
		}
		if(best != null) {
			params.setPreviewSize(best.width, best.height);
			camera.setParameters(params);
		}
		Camera.Parameters chosen = camera.getParameters();
		imageWidth = chosen.getPreviewSize().width;
		imageHeight = chosen.getPreviewSize().height;
		previewFormat = chosen.getPreviewFormat();
		return 1;
	}

	public int close() {
		if(camera == null) {
			return 0;
		}
		stopCapture();
		camera.release();
		camera = null;
		focusing = false;
		return 1;
	}

	public void startCapture() {
		if(camera != null && !capturing) {
			try {
				if(texture == null) {
					texture = new SurfaceTexture(0);
				}
				camera.setPreviewTexture(texture);
			} catch(IOException e) {
				return;
			}
			camera.setPreviewCallback(this);
			camera.startPreview();
			capturing = true;
		}
	}

	public void stopCapture() {
		if(camera != null && capturing) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			capturing = false;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// While the native side reads the buffer, new frames are dropped.
		if(!locked) {
			rawBuffer = callback.ConvertYUVToRGBA(data, imageWidth, imageHeight);
		}
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public int getPreviewFormat() {
		return previewFormat;
	}

	public byte[] getRawBuffer() {
		return rawBuffer;
	}

	public void lockBitmap() {
		locked = true;
	}

	public void unlockBitmap() {
		locked = false;
	}

	/** Starts a focus unless one is under way; onAutoFocusComplete ends it. */
	public int autoFocus(Camera.AutoFocusCallback focusCallback) {
		if(camera == null || focusing) {
			return 0;
		}
		focusing = true;
		camera.autoFocus(focusCallback);
		return 1;
	}

	public void onAutoFocusComplete() {
		focusing = false;
	}

	/** Releases the camera, keeping what ran for resume. */
	public void pause() {
		openedBeforePause = camera != null;
		capturingBeforePause = capturing;
		close();
	}

	public void resume() {
		if(openedBeforePause && open(requestWidth, requestHeight) == 1 && capturingBeforePause) {
			startCapture();
		}
		openedBeforePause = false;
	}

	/** A running preview is stopped and started again when the surface changes. */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if(capturing) {
			stopCapture();
			startCapture();
		}
	}
}
