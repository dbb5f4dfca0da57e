package stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** Stand-in for the native engine's side of GBoxEditBoxDialog: logs the text it receives. */
@Implements(className = "com.android.gbox3.GBoxEditBoxDialog", isInAndroidSdk = false)
public class ShadowGBoxEditBoxDialog extends ShadowDialog {
	@Implementation
	protected static int OnEditDown(String msg, String text) {
		ShadowGBox3Lib.log("OnEditDown", msg, text);
		return 0;
	}
}
