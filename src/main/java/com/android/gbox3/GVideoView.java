/*
 * Plays a single video from a Uri or an asset descriptor on an inner SurfaceView, and starts as
 * soon as the MediaPlayer finishes preparing asynchronously. Natural completion, the skip button
 * and a click (when click-finish is set) all end in stop. stop releases the player and nulls it,
 * so the listener is told only once. The surface callbacks attach or detach the player's display
 * only while a player still exists.
 */
package com.android.gbox3;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Plays one video full screen. The listener hears when it ends, is stopped, or a click or its skip
 * button finishes it.
 */
public class GVideoView extends FrameLayout implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, View.OnClickListener {

	public interface OnFinishListener {
		void onVideoFinish();
	}

	/**
	 * Becomes null in stop. stop and the surface callbacks check it before using the player.
	 */
	private MediaPlayer mPlayer = new MediaPlayer();
	private OnFinishListener mListener;
	private boolean mClickFinish;

	public GVideoView(Context context) {
		super(context);
		SurfaceView surface = new SurfaceView(context);
		surface.getHolder().addCallback(this);
		addView(surface);
		setOnClickListener(this);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
	}

	public void setVideo(Uri uri) throws IOException {
		mPlayer.setDataSource(getContext(), uri);
		// Returns at once; onPrepared starts playback when preparation completes.
		mPlayer.prepareAsync();
	}

	public void setVideo(AssetFileDescriptor fd) throws IOException {
		mPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
		// The player already has the file, offset and length, so the descriptor is closed before
		// preparing.
		fd.close();
		mPlayer.prepareAsync();
	}

	public void setOnFinishListener(OnFinishListener listener) {
		mListener = listener;
	}

	public void SetClickFinish(boolean clickFinish) {
		mClickFinish = clickFinish;
	}

	/** Shows a button with this text that finishes the video. */
	public void setVideoSkip(String text) {
		Button skip = new Button(getContext());
		skip.setText(text);
		skip.setOnClickListener(v -> stop());
		// Added after the surface, so the FrameLayout draws it on top, at the bottom end corner.
		addView(skip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
	}

	/** Ends playback once; the listener hears of it. */
	public void stop() {
		// Makes stop once-only: a completion after a skip, or a second click, returns here without
		// notifying again.
		if (mPlayer == null) return;
		mPlayer.release();
		mPlayer = null;
		if (mListener != null) mListener.onVideoFinish();
	}

	@Override
	public void onClick(View v) {
		if (mClickFinish) stop();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stop();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mPlayer != null) mPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mPlayer != null) mPlayer.setDisplay(null);
	}
}
