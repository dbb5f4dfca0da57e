package com.android.gbox3;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The game's GL view: GBoxRenderer draws each frame through the engine.
 */
public class GBox3View extends GLSurfaceView {
	final GBoxRenderer mRenderer = new GBoxRenderer();

	public GBox3View(Context context) {
		super(context);
		setRenderer(mRenderer);
	}

	public void SendKeyDown(int key, int param) {
		GBox3Lib.KeyDown(key, param);
	}
}
