/*
 * Opens a camera by index, picks the supported preview size closest to the requested one, and
 * passes each preview frame, with that size, to GBox3Lib.putCameraData. The camera and the surface
 * arrive separately: onResume opens and configures the camera, and surfaceCreated stores the
 * holder. Whichever of the two comes second calls startPreview. onPause releases the camera.
 * surfaceDestroyed only stops the preview, so a later surfaceCreated restarts it on the same
 * camera.
 */
package com.android.gbox3;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows camera no's preview at the supported size nearest the one asked for, and hands each
 * preview frame to the engine.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * Camera index for Camera.open and the requested preview size in pixels.
	 */
	private final int mNo, mWidth, mHeight;
	Camera mCamera;
	private Camera.Size mSize;
	private SurfaceHolder mHolder;

	public CameraPreview(Context context, int mode, int no, int perwidth, int perheight) {
		super(context);
		mNo = no;
		mWidth = perwidth;
		mHeight = perheight;
		getHolder().addCallback(this);
		onResume();
	}

	public void onResume() {
		// Returns early while a camera is open, so the call from the constructor and later
		// lifecycle calls never open it twice.
		if (mCamera != null) return;
		mCamera = Camera.open(mNo);
		Camera.Parameters p = mCamera.getParameters();
		mSize = null;
		for (Camera.Size s : p.getSupportedPreviewSizes()) {
			// The distance is |dw|+|dh|. For a 640x480 request, 720x480 scores 80 and 640x360
			// scores 120, so 720x480 is kept. The strict < keeps the first of equal scores.
			if (mSize == null || Math.abs(s.width - mWidth) + Math.abs(s.height - mHeight)
					< Math.abs(mSize.width - mWidth) + Math.abs(mSize.height - mHeight)) mSize = s;
		}
		p.setPreviewSize(mSize.width, mSize.height);
		mCamera.setParameters(p);
		mCamera.setPreviewCallback(this);
		if (mHolder != null) startPreview();
	}

	public void onPause() {
		if (mCamera == null) return;
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}

	public void CloseCamera() {
		onPause();
		((ViewGroup) getParent()).removeView(this);
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e("gbox3", "camera preview err:" + e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		if (mCamera != null) startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
		if (mCamera != null) mCamera.stopPreview();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// mSize is set in onResume before this callback is registered, so frames are tagged with
		// the negotiated size rather than the requested one.
		GBox3Lib.putCameraData(mSize.width, mSize.height, data);
	}
}
