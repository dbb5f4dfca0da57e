package stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native engine's side of GBoxTextInputWraper: logs the IME input it receives. */
@Implements(className = "com.android.gbox3.GBoxTextInputWraper", isInAndroidSdk = false)
public class ShadowGBoxTextInputWraper {
	@Implementation
	protected static void nativeUpdateText(String text) {
		ShadowGBox3Lib.log("nativeUpdateText", text);
	}

	@Implementation
	protected static void nativeInsertText(String text) {
		ShadowGBox3Lib.log("nativeInsertText", text);
	}

	@Implementation
	protected static void nativeOnAction() {
		ShadowGBox3Lib.log("nativeOnAction");
	}

	@Implementation
	protected static void nativeDeleteBackward() {
		ShadowGBox3Lib.log("nativeDeleteBackward");
	}

	@Implementation
	protected static void nativeOnKeyDown(int keyCode) {
		ShadowGBox3Lib.log("nativeOnKeyDown", keyCode);
	}

	@Implementation
	protected static void nativeOnKeyUp(int keyCode) {
		ShadowGBox3Lib.log("nativeOnKeyUp", keyCode);
	}

	@Implementation
	protected static void nativeOnSysImeClosed() {
		ShadowGBox3Lib.log("nativeOnSysImeClosed");
	}

	@Implementation
	protected static void nativePopSoftKey() {
		ShadowGBox3Lib.log("nativePopSoftKey");
	}
}
