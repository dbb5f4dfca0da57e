/*
 * Declares the native entry points of the gbox3 library, which the static initializer loads when
 * the class is first used. Java code passes device info, lifecycle events, GL setup and size, key
 * input, device parameters, signals, network status, and camera or taken-image pixels into the
 * engine. step is called with a render flag and returns an int to its caller.
 */
package com.android.gbox3;

import android.content.res.AssetManager;

/**
 * The binding to the native game engine (library gbox3).
 */
public class GBox3Lib {
	static {
		System.loadLibrary("gbox3");
	}

	public static native void setDeviceInfo(String model, String device, String release, String language);
	public static native void create(AssetManager asset, String sdpath, String starturl, int width, int height, int density);
	public static native void defineEve(String define);
	public static native void AppResume();
	public static native void AppPause();
	public static native void InitGL();
	public static native void SetGLSize(int width, int height);
	public static native int step(int render);
	public static native void KeyDown(int key, int param);
	public static native void PutDeviceParam(String name, int kind, String value);
	public static native void PutDeviceParamFloatSz(int slot, int count, float[] values);
	public static native void SetSignalString(String name, String value);
	public static native void putNetStatus(int mode, String active, String mobile);
	public static native void putTakeImgData(int width, int height, byte[] pixels);
	public static native void putCameraData(int width, int height, byte[] frame);
}
