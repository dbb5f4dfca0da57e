package stubs.engine;

import android.content.res.AssetManager;
import android.util.Log;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native game engine (library gbox3) behind GBox3Lib: each native logs what the
 * engine received under the tag GBox3Engine; step answers 1.
 */
@Implements(className = "com.android.gbox3.GBox3Lib", isInAndroidSdk = false)
public class ShadowGBox3Lib {
	public static final String TAG = "GBox3Engine";

	static void log(String name, Object... args) {
		StringBuilder b = new StringBuilder(name);
		for (Object a : args) {
			b.append(' ').append(a instanceof byte[] ? "byte[" + ((byte[]) a).length + "]"
					: a instanceof float[] ? Arrays.toString((float[]) a) : a instanceof AssetManager ? "assets" : a);
		}
		Log.i(TAG, b.toString());
	}

	/**
	 * Empty, so under Robolectric GBox3Lib's own static initializer never runs.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void setDeviceInfo(String model, String device, String release, String language) {
		log("setDeviceInfo", model, device, release, language);
	}

	@Implementation
	protected static void create(AssetManager asset, String sdpath, String starturl, int width, int height, int density) {
		log("create", asset, sdpath, starturl, width, height, density);
	}

	@Implementation
	protected static void defineEve(String define) {
		log("defineEve", define);
	}

	@Implementation
	protected static void AppResume() {
		log("AppResume");
	}

	@Implementation
	protected static void AppPause() {
		log("AppPause");
	}

	@Implementation
	protected static void InitGL() {
		log("InitGL");
	}

	@Implementation
	protected static void SetGLSize(int width, int height) {
		log("SetGLSize", width, height);
	}

	@Implementation
	protected static int step(int render) {
		log("step", render);
		return 1;
	}

	@Implementation
	protected static void KeyDown(int key, int param) {
		log("KeyDown", key, param);
	}

	@Implementation
	protected static void PutDeviceParam(String name, int kind, String value) {
		log("PutDeviceParam", name, kind, value);
	}

	@Implementation
	protected static void PutDeviceParamFloatSz(int slot, int count, float[] values) {
		log("PutDeviceParamFloatSz", slot, count, values);
	}

	@Implementation
	protected static void SetSignalString(String name, String value) {
		log("SetSignalString", name, value);
	}

	@Implementation
	protected static void putNetStatus(int mode, String active, String mobile) {
		log("putNetStatus", mode, active, mobile);
	}

	@Implementation
	protected static void putTakeImgData(int width, int height, byte[] pixels) {
		log("putTakeImgData", width, height, pixels);
	}

	@Implementation
	protected static void putCameraData(int width, int height, byte[] frame) {
		log("putCameraData", width, height, frame);
	}
}
