/*
 * Before each test, a stub HTTP server is started as the proxy and the app and game ids and keys
 * are registered. The NetHandler and TransDbHelper singletons are reset, a fresh Activity is
 * built, and initialize runs to completion; after each test the server is stopped. until and await
 * pump the main looper while polling. login and json give subclasses the "ok json" result format.
 */
package com.zenranex.joy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.util.PrefsUtil;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.PlatformApi;
import stubs.server.StubHttpServer;

/** Runs the platform SDK against the stub platform server, as the manifest configures it. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlatformRun {
	StubHttpServer server;
	PlatformApi api;
	Activity activity;
	NetHandler net;
	String initResult;

	@Before
	public void startPlatform() throws Exception {
		server = new StubHttpServer().useAsProxy();
		// NetHandlerTest changes the appKey and gameKey fields of this registration to provoke
		// refusals.
		api = PlatformApi.register(server, "2001", "joy-app-key", "1001", "joy-game-key");
		// Both singletons are cleared so each test gets instances bound to its own activity and
		// database, not ones left by an earlier test.
		Field instance = NetHandler.class.getDeclaredField("mNetHandler");
		instance.setAccessible(true);
		instance.set(null, null);
		TransDbHelper.transDbHelper = null;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		net = NetHandler.getInstance();
		AtomicReference<String> init = new AtomicReference<>();
		net.initialize(activity, (ok, msg) -> init.set(ok + " " + msg));
		initResult = await(init);
		// The deviceId preference is awaited as well as the callback, so tests can read it at
		// once.
		until(() -> PrefsUtil.getString(activity, "deviceId") != null);
	}

	@After
	public void stopPlatform() {
		server.stop();
	}

	/** Lets the main looper run until done, as Volley and AsyncTask answer on it. */
	static void until(BooleanSupplier done) throws InterruptedException {
		// Polls up to 1000 times with 10 ms sleeps, about 10 seconds, before failing with "timed
		// out".
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static <T> T await(AtomicReference<T> result) throws InterruptedException {
		// Null means no answer yet, so a callback must never deliver null or this times out.
		until(() -> result.get() != null);
		return result.get();
	}

	/** Guest login: "true {...}" or "false {...}". */
	String login() throws Exception {
		AtomicReference<String> got = new AtomicReference<>();
		net.login(activity, (ok, msg) -> got.set(ok + " " + msg));
		return await(got);
	}

	static JSONObject json(String result) throws Exception {
		// Drops the leading "true "/"false " word, so "true {\"code\":1}" parses as {"code":1};
		// with no space, indexOf gives -1 + 1 = 0 and the whole string is parsed.
		return new JSONObject(result.substring(result.indexOf(' ') + 1));
	}
}
