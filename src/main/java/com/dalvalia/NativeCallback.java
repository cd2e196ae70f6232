package com.dalvalia;

/**
 * Implemented by the activity, whose native code turns camera frames into RGBA.
 */
public interface NativeCallback {
	byte[] ConvertYUVToRGBA(byte[] inputBuffer, int width, int height);
}
