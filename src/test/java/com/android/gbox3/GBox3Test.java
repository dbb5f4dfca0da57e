/*
 * Robolectric tests for the GBox3 activity, which is built fresh before each test. Each test
 * drives the activity through GBox3's static entry points, its views and dialogs, or shadowed
 * system services. It then checks the engine calls that are logged under ShadowGBox3Lib.TAG.
 * Launching logs four calls, as launchHandsDeviceAndStartToEngine shows, so later tests read their
 * own calls from index 4 onward, or they assert that the size stayed at 4 when nothing should
 * reach the engine. Static calls whose work lands on the main looper are followed by idle() before
 * anything is checked.
 */
package com.android.gbox3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import com.android.internal.os.BackgroundThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import stubs.engine.ShadowGBox3Lib;

@RunWith(RobolectricTestRunner.class)
public class GBox3Test {
	/**
	 * Set by launch() before every test; brightnessSetGetRestore replaces it with a second
	 * activity.
	 */
	GBox3 act;

	@Before
	public void launch() {
		// setup() runs create, start, postCreate, resume and visible, so the four launch entries
		// are already logged when a test begins.
		act = Robolectric.buildActivity(GBox3.class).setup().get();
	}

	/**
	 * Engine calls in log order; entries 0 to 3 come from the launch, which is why the tests
	 * compare subList(4, ...) or the total size.
	 */
	static List<String> engine() {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(ShadowGBox3Lib.TAG)) {
			if (!i.msg.equals("step 0")) out.add(i.msg); // a video's update thread may still tick
		}
		return out;
	}

	static void idle() {
		// Runs every task queued on the main looper; without it, the dialogs, views and intents
		// that static GBox3 calls queue there would not exist yet.
		shadowOf(Looper.getMainLooper()).idle();
	}

	<T extends View> T find(Class<T> type) {
		// Looks only at the direct children of the content frame and returns the first child of
		// the given type, or null, so tests can tell which of the game view, video view, editor or
		// camera preview is attached.
		ViewGroup content = act.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
		}
		return null;
	}

	@Test
	public void launchHandsDeviceAndStartToEngine() {
		// The launch sends device info (model twice, the Android release, then en under the
		// default locale), then create with the external storage path, the start URL and 320 470
		// 160, which are Robolectric's default display width, height and density, then defineEve
		// with an empty argument, then AppResume.
		assertEquals(List.of("setDeviceInfo " + Build.MODEL + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " en",
				"create assets " + Environment.getExternalStorageDirectory().getPath() + " http://gbox3.example/start 320 470 160",
				"defineEve ", "AppResume"), engine());
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void launchInTaiwanSendsFt() {
		// Under zh-rTW the language word at the end of the first entry, setDeviceInfo, becomes ft
		// instead of en.
		assertTrue(engine().get(0).endsWith(" ft"));
	}

	@Test
	public void renderLoopPacesSteps() {
		// Robolectric gives the GL view no surface, so the renderer callbacks are called by hand
		// with null GL objects.
		GBoxRenderer gl = act.mView.mRenderer;
		gl.onSurfaceCreated(null, null);
		gl.onSurfaceChanged(null, 800, 480);
		long t = System.nanoTime();
		gl.onDrawFrame(null);
		// Nanoseconds divided by 1,000,000 give whole milliseconds, so 26,400,000 ns counts as 26
		// and passes; a single frame must take at least 25 ms.
		assertTrue((System.nanoTime() - t) / 1000000 >= 25);
		// Entries 4 to 6 are InitGL, SetGLSize with the 800 by 480 size passed to
		// onSurfaceChanged, and step 1; step 0 never shows because engine() drops it.
		assertEquals(List.of("InitGL", "SetGLSize 800 480", "step 1"), engine().subList(4, 7));
	}

	@Test
	public void backAndMenuKeysReachEngine() {
		// Both key-ups return false; back reaches the engine as KeyDown 1 0 and menu as KeyDown 2
		// 0.
		assertFalse(act.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertFalse(act.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
		assertEquals(List.of("KeyDown 1 0", "KeyDown 2 0"), engine().subList(4, 6));
	}

	/**
	 * Opens the edit dialog through the static entry with title Name and the given callback name,
	 * initial text, mode, flag, return type and max length, then runs the main looper so the
	 * dialog exists, and returns the newest dialog.
	 */
	GBoxEditBoxDialog editBox(String callback, String text, int mode, int flag, int ret, int max) {
		GBox3.showEditTextDialog(callback, "Name", text, mode, flag, ret, max);
		idle();
		return (GBoxEditBoxDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void editBoxTextReachesOnEditDown() {
		// With max 5, the text set next is cut to its first five characters, hello.
		GBoxEditBoxDialog d = editBox("cb", "", 0, 0, 1, 5);
		d.mInputEditText.setText("hello world");
		d.mInputEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Done closes the dialog as well as reporting its text.
		assertFalse(d.isShowing());
		d = editBox("cb2", "", 0, 0, 1, 0);
		// Empty text still reports on Done, as the callback name followed by an empty string.
		d.mInputEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(List.of("OnEditDown cb hello", "OnEditDown cb2 "), engine().subList(4, 6));
	}

	@Test
	public void editBoxModesFlagsAndReturnTypes() {
		// Mode 4 with flag 1 gives a numeric password field, and return type 3 gives the Search
		// action.
		GBoxEditBoxDialog d = editBox("cb", "12", 4, 1, 3, 0);
		assertEquals(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD,
				d.mInputEditText.getInputType());
		// imeOptions can carry other flags besides the action, so IME_MASK_ACTION keeps only the
		// action bits.
		assertEquals(EditorInfo.IME_ACTION_SEARCH, d.mInputEditText.getImeOptions() & EditorInfo.IME_MASK_ACTION);
		assertEquals(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				editBox("cb", "", 7, 0, 1, 0).mInputEditText.getInputType());
		// An editor action of 0 leaves the dialog open and sends nothing, so only the four launch
		// entries remain.
		d.mInputEditText.onEditorAction(0);
		assertTrue(d.isShowing());
		assertEquals(4, engine().size());
	}

	@Test
	public void imeKeyboardSendsTextActionKeysAndClose() {
		GBox3.openIMEKeyboard(0, 0);
		idle();
		// openIMEKeyboard adds a GEditText as a direct child of the content frame.
		GEditText ed = find(GEditText.class);
		ed.append("hi");
		ed.onEditorAction(EditorInfo.IME_ACTION_DONE);
		ed.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		ed.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		GBox3.closeIMEKeyBoard();
		idle();
		// Opening sends nativePopSoftKey, appended text goes as nativeInsertText, and Done goes as
		// nativeOnAction. Key A (keycode 29) going down sends its character as nativeInsertText a
		// and then nativeOnKeyDown 29, and closing sends nativeOnSysImeClosed.
		assertEquals(List.of("nativePopSoftKey", "nativeInsertText hi", "nativeOnAction", "nativeInsertText a",
				"nativeOnKeyDown 29",
				"nativeOnKeyUp 29", "nativeOnSysImeClosed"), engine().subList(4, 11));
		GBox3.openIMEKeyboard(7, 0);
		idle();
		// Reopening with mode 7 changes the input type of the same GEditText ed found earlier,
		// here to an email field.
		assertEquals(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, ed.getInputType());
	}

	@Test
	public void hideSystemUIFromEngineHidesBarsSticky() throws Exception {
		// hideSystemUI is called off the main thread and joined before idling, so whatever it
		// posts to the main looper has run by the time the insets are read.
		Thread engine = new Thread(GBox3::hideSystemUI);
		engine.start();
		engine.join();
		idle();
		View decor = act.getWindow().getDecorView();
		assertFalse(decor.getRootWindowInsets().isVisible(WindowInsets.Type.statusBars()));
		assertFalse(decor.getRootWindowInsets().isVisible(WindowInsets.Type.navigationBars()));
		// The legacy visibility flags must include IMMERSIVE_STICKY as well as the two hidden
		// bars.
		assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	@Test
	public void openUrlStartsViewer() {
		// Whatever the second argument does, the call must start an ACTION_VIEW intent for this
		// exact URL.
		GBox3.openUrl("http://gbox3.example/news", 10);
		idle();
		Intent it = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("http://gbox3.example/news", it.getDataString());
	}

	static byte[] png(int w, int h) {
		// Encodes a blank w by h ARGB_8888 bitmap as PNG bytes, so a content URI can serve a real
		// image.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void pickedImageAndPhotoPixelsReachEngine() {
		GBox3.PickImage(2);
		idle();
		ShadowActivity.IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
		// PickImage(2) starts an activity for result with request code PICKIMG_RESULT.
		assertEquals(GBox3.PICKIMG_RESULT, r.requestCode);
		Uri uri = Uri.parse("content://media/external/images/1");
		shadowOf(act.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(4, 3)));
		shadowOf(act).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(uri));
		GBox3.PickImage(1);
		idle();
		r = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(5, 2, Bitmap.Config.ARGB_8888);
		shadowOf(act).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// Pixels reach the engine at four bytes each: a 4x3 picked image gives 4*3*4 = 48 bytes,
		// and a 5x2 camera photo in the data extra gives 5*2*4 = 40.
		assertEquals(List.of("putTakeImgData 4 3 byte[48]", "putTakeImgData 5 2 byte[40]"), engine().subList(4, 6));
		for (Intent noPhoto : new Intent[] {new Intent().putExtra("output", uri), new Intent()}) {
			GBox3.PickImage(1);
			idle();
			r = shadowOf(act).getNextStartedActivityForResult();
			shadowOf(act).receiveResult(r.intent, Activity.RESULT_OK, noPhoto);
		}
		// A camera result that carries only an output extra, or no extras, sends nothing, so the
		// count stays at 6.
		assertEquals(6, engine().size());
	}

	@Test
	public void activityResultsRouteByRequestCode() {
		List<Integer> codes = new ArrayList<>();
		GBox3.CallBackObj cb = new GBox3.CallBackObj() {
			public void onrun(Activity a, Handler h, int id) {
				codes.add(a == act ? id : -id);
			}

			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				codes.add(requestCode);
			}
		};
		// WaitObjRun only queues the callback; onrun runs on idle, receiving this activity and id
		// 7, which is recorded as positive.
		GBox3.WaitObjRun(cb, 7);
		assertTrue(codes.isEmpty());
		idle();
		GBox3.SetActivityResult(cb);
		act.startActivityForResult(new Intent("x"), 42);
		// Once SetActivityResult has registered cb, a result for request 42 is passed to
		// cb.onActivityResult.
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK, null);
		GBox3.PickImage(2);
		idle();
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// The cancelled image-pick result neither reaches cb nor sends anything to the engine, so
		// codes stay [7, 42] and the engine keeps only its four launch entries.
		assertEquals(List.of(7, 42), codes);
		assertEquals(4, engine().size());
	}

	@Test
	public void cameraPreviewFramesReachEngineUntilClosed() {
		GBox3.StartCamera(0, 0, 600, 500);
		idle();
		CameraPreview p = find(CameraPreview.class);
		// The fake surface holder never creates a surface by itself, so each registered callback
		// gets surfaceCreated here; the preview opens the camera and starts previewing there.
		for (SurfaceHolder.Callback c : shadowOf(p).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(p.getHolder());
		Camera cam = p.mCamera;
		assertTrue(shadowOf(cam).isPreviewing());
		Camera.Size s = cam.getParameters().getPreviewSize();
		shadowOf(cam).invokePreviewCallback(new byte[12]);
		// StartCamera(-100, 0, 0, 0) releases the camera and removes the preview from the content
		// frame.
		GBox3.StartCamera(-100, 0, 0, 0);
		idle();
		assertTrue(shadowOf(cam).isReleased());
		assertNull(find(CameraPreview.class));
		// A 12-byte preview frame reaches the engine with the camera's current preview size.
		assertEquals(List.of("putCameraData " + s.width + " " + s.height + " byte[12]"), engine().subList(4, 5));
	}

	GVideoView play(int loop) {
		File f = new File(act.getFilesDir(), "intro.mp4");
		// Registers intro.mp4 with ShadowMediaPlayer as 1000 ms long with no preparation delay, so
		// the shadow player can prepare it and play it to the end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(act, Uri.fromFile(f)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		GBox3.PlayVideo(f.getPath(), loop, 1);
		idle();
		return find(GVideoView.class);
	}

	@Test
	public void videoPlaysToEndThenGameViewReturns() {
		assertNotNull(play(0));
		// Advancing the main looper 1100 ms passes the 1000 ms duration, so playback completes,
		// the game view mView is back in the content frame, and the finish signal is sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertSame(act.mView, find(GBox3View.class));
		assertTrue(engine().contains("SetSignalString videoplay finish"));
	}

	@Test
	public void videoFinishesByClickSkipOrStop() {
		GVideoView v = play(0);
		v.performClick();
		// Until SetVideoClickFinish(1), a click on the video leaves it playing and sends nothing.
		assertNotNull(find(GVideoView.class));
		GBox3.SetVideoClickFinish(1);
		v.performClick();
		assertNull(find(GVideoView.class));
		play(1);
		((Button) find(GVideoView.class).getChildAt(1)).performClick();
		play(0);
		GBox3.StopVideo();
		idle();
		assertNull(find(GVideoView.class));
		// Exactly three finish signals are sent, one each for the enabled click, the button and
		// StopVideo; the first click, made before SetVideoClickFinish, adds none.
		assertEquals(3, engine().stream().filter("SetSignalString videoplay finish"::equals).count());
	}

	@Test
	public void missingVideoAssetSignalsErr() {
		// The file is not registered with the shadow player, so playback fails and no video view
		// stays attached.
		GBox3.PlayVideo("none.mp4", 0, 0);
		idle();
		assertNull(find(GVideoView.class));
		assertTrue(engine().contains("SetSignalString videoplay err"));
	}

	@Test
	public void sensorsOnSendValuesAndOffStops() {
		SensorManager sm = (SensorManager) act.getSystemService(Activity.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor rot = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(sm).addSensor(acc);
		shadowOf(sm).addSensor(rot);
		// PostMsg(51, 1, 0) registers sensor listeners, and PostMsg(51, 0, 0) unregisters every
		// one of them.
		GBox3.PostMsg(51, 1, 0);
		idle();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {1, 2, 3}).build());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rot, new float[] {0, 0, 0}).build());
		GBox3.PostMsg(51, 0, 0);
		idle();
		assertTrue(shadowOf(sm).getListeners().isEmpty());
		// The accelerometer's three values go to slot 0 as they are, while the rotation vector's
		// three zeros reach slot 1 as four values, [1.0, 0.0, 0.0, 0.0].
		assertEquals(List.of("PutDeviceParamFloatSz 0 3 [1.0, 2.0, 3.0]", "PutDeviceParamFloatSz 1 4 [1.0, 0.0, 0.0, 0.0]"),
				engine().subList(4, 6));
	}

	static Intent battery(int status, int level, int scale) {
		// plugged, voltage and temperature are fixed at 1, 4100 and 300, so only status and level
		// differ between broadcasts.
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale)
				.putExtra(BatteryManager.EXTRA_PLUGGED, 1).putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 300);
	}

	@Test
	public void batteryOnSendsStatusAndOffStops() {
		// PostMsg(50, 1, 0) starts battery reporting and PostMsg(50, 0, 0) stops it, so the
		// unknown-status broadcast sent afterwards adds nothing.
		GBox3.PostMsg(50, 1, 0);
		idle();
		act.sendBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING, 3, 5));
		act.sendBroadcast(battery(BatteryManager.BATTERY_STATUS_FULL, 97, 100));
		act.sendBroadcast(battery(BatteryManager.BATTERY_STATUS_NOT_CHARGING, 40, 0));
		idle();
		GBox3.PostMsg(50, 0, 0);
		idle();
		act.sendBroadcast(battery(BatteryManager.BATTERY_STATUS_UNKNOWN, 1, 1));
		idle();
		// level becomes a percentage, so 3 of 5 gives 60, while a scale of 0 keeps the raw level,
		// 40. Status codes are remapped too: charging becomes 2, full becomes 3 and not charging
		// becomes 1.
		assertEquals(List.of("PutDeviceParam Battery 1 status=2;level=60;plugged=1;voltage=4100;temperature=300",
				"PutDeviceParam Battery 1 status=3;level=97;plugged=1;voltage=4100;temperature=300",
				"PutDeviceParam Battery 1 status=1;level=40;plugged=1;voltage=4100;temperature=300"), engine().subList(4, engine().size()));
	}

	@Test
	public void brightnessSetGetRestore() throws Exception {
		// Brightness is set to 80 before a second activity is built, so that this activity starts
		// with 80 as the current system brightness.
		Settings.System.putInt(act.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 80);
		act = Robolectric.buildActivity(GBox3.class).setup().get();
		GBox3.SetScreenBrightness(100);
		assertEquals(100, GBox3.GetScreenBrightness());
		assertEquals(100, Settings.System.getInt(act.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		// ReScreenBrightness(1) puts back the 80 found at launch, and ReScreenBrightness(0) writes
		// the game's 100 again.
		GBox3.ReScreenBrightness(1);
		assertEquals(80, Settings.System.getInt(act.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		GBox3.ReScreenBrightness(0);
		assertEquals(100, Settings.System.getInt(act.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
	}

	@Test
	public void orientationSetKeptAndReleased() {
		GBox3.setOrientation(2);
		act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// After setOrientation(2) the activity keeps portrait, so a later landscape request is
		// overridden on the next configuration change.
		act.onConfigurationChanged(new Configuration());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
		GBox3.setOrientation(0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, act.getRequestedOrientation());
		// setOrientation(0) lets the sensor decide and sets mOrientation to -1.
		assertEquals(-1, act.mOrientation);
		GBox3.setOrientation(1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
	}

	static NetworkInfo net(int type, String name) {
		NetworkInfo n = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		// ShadowNetworkInfo.newInstance takes no type name, so mTypeName, which is what the status
		// reports, is set by reflection.
		ReflectionHelpers.setField(n, "mTypeName", name);
		return n;
	}

	@Test
	public void networkWifiMacAndLanguage() {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) act.getSystemService(Activity.CONNECTIVITY_SERVICE));
		cm.setActiveNetworkInfo(net(ConnectivityManager.TYPE_WIFI, "WIFI"));
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, net(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
		GBox3.GetNetStatus(3);
		cm.setActiveNetworkInfo(null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		GBox3.GetNetStatus(1);
		// The argument comes back first, followed by the active network's type name and the mobile
		// network's name; when both are null the two fields are empty, hence the two trailing
		// spaces.
		assertEquals(List.of("putNetStatus 3 WIFI MOBILE", "putNetStatus 1  "), engine().subList(4, 6));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home");
		shadowOf(info).setRssi(-55);
		shadowOf(info).setMacAddress("02:00:00:00:00:01");
		shadowOf((WifiManager) act.getSystemService(Activity.WIFI_SERVICE)).setConnectionInfo(info);
		// The Wi-Fi summary is SSID and RSSI joined by a semicolon.
		assertEquals("SSID=\"home\";Rssi=-55", GBox3.GetWifiInfo());
		assertEquals("02:00:00:00:00:01", GBox3.getLocalMacAddress(0));
		assertEquals("en", GBox3.getCurrentLanguage());
	}

	@Test
	public void installApkAndMediaScan() {
		GBox3.InstallApk("/sdcard/update.apk", 0);
		Intent it = shadowOf(act).getNextStartedActivity();
		// InstallApk starts a view intent for a file URI of the path with the APK MIME type.
		assertEquals("file:///sdcard/update.apk", it.getDataString());
		assertEquals("application/vnd.android.package-archive", it.getType());
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		GBox3.MediaScanner("/sdcard/shot.png");
		// The scan reaches the provider through BackgroundThread, so that looper has to be idled
		// before scanned is read.
		shadowOf(BackgroundThread.getHandler().getLooper()).idle();
		assertEquals(List.of("/sdcard/shot.png"), Media.scanned);
	}

	/** Records the scans asked of the media provider. */
	public static class Media extends ContentProvider {
		/**
		 * Static, so it collects scans from any Media instance in the JVM; only
		 * installApkAndMediaScan reads it.
		 */
		static List<String> scanned = new ArrayList<>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Records the argument of any method called on the provider and returns an empty
			// Bundle; the other overrides return null or 0.
			scanned.add(arg);
			return new Bundle();
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void fontTextSizeAndEmptyText() {
		// getTextSize packs width * 2000 + height, so a result of 28023 means a width of 14 and a
		// height of 23.
		int hi = GMFontBitmap.getTextSize("Hi", 20), hello = GMFontBitmap.getTextSize("Hello", 20);
		assertTrue(hi % 2000 > 0);
		// At the same font size the height part matches for both strings, while the longer string
		// is wider.
		assertEquals(hi % 2000, hello % 2000);
		assertTrue(hello / 2000 > hi / 2000);
		// Empty text gives 0 and sends no bitmap to the engine, so the count stays at the four
		// launch entries.
		assertEquals(0, GMFontBitmap.createTextBitmap("", 20));
		assertEquals(4, engine().size());
	}

	@Test
	public void fontBitmapReachesEngine() {
		int size = GMFontBitmap.getTextSize("Hi", 20), w = size / 2000, h = size % 2000;
		assertEquals(1, GMFontBitmap.createTextBitmap("Hi", 20));
		// The bitmap reaches the engine at one byte per pixel, w * h bytes, with the size given by
		// getTextSize.
		assertEquals("nativeInitBitmapDC " + w + " " + h + " byte[" + w * h + "]", engine().get(4));
	}
}
