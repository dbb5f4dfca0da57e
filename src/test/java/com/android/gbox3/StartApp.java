package com.android.gbox3;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubs.engine.ShadowGBox3Lib;

/**
 * Starts the app (README, "Start the app"): runs GBox3 for about three seconds and prints what the
 * engine stand-in received. Robolectric gives the GL view no surface, so this plays its GL thread.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void run() {
		ActivityController<GBox3> app = Robolectric.buildActivity(GBox3.class).create().start().resume().visible();
		GBoxRenderer gl = app.get().mView.mRenderer;
		gl.onSurfaceCreated(null, null);
		gl.onSurfaceChanged(null, app.get().mView.getWidth(), app.get().mView.getHeight());
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
			long t = System.nanoTime();
			gl.onDrawFrame(null);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(System.nanoTime() - t));
		}
		app.pause().stop().destroy();
		String last = null;
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ShadowGBox3Lib.TAG)) {
			if (!item.msg.equals(last) && n > 0) System.out.println(last + (n > 1 ? "   (x" + n + ")" : ""));
			n = item.msg.equals(last) ? n + 1 : 1;
			last = item.msg;
		}
		System.out.println(last + (n > 1 ? "   (x" + n + ")" : ""));
	}
}
