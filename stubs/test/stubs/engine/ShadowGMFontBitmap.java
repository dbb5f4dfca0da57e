package stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native engine's side of GMFontBitmap: logs the text bitmaps it receives. */
@Implements(className = "com.android.gbox3.GMFontBitmap", isInAndroidSdk = false)
public class ShadowGMFontBitmap {
	@Implementation
	protected static void nativeInitBitmapDC(int w, int h, byte[] b) {
		ShadowGBox3Lib.log("nativeInitBitmapDC", w, h, b);
	}
}
