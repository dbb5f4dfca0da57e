package stubs.graphics;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Stand-in for the device's bitmap pixels where Robolectric's legacy bitmaps fall short: they
 * refuse copyPixelsToBuffer for configs other than 4 bytes a pixel. An ALPHA_8 bitmap copies one
 * byte a pixel, its alpha, as the device does.
 */
@Implements(value = Bitmap.class, isInAndroidSdk = false)
public class ShadowAlpha8Bitmap extends ShadowLegacyBitmap {
	@Implementation
	@Override
	protected void copyPixelsToBuffer(Buffer dst) {
		if (getConfig() != Bitmap.Config.ALPHA_8) {
			super.copyPixelsToBuffer(dst);
			return;
		}
		ByteBuffer out = (ByteBuffer) dst;
		for (int y = 0; y < getHeight(); y++) {
			for (int x = 0; x < getWidth(); x++) {
				out.put((byte) (getPixel(x, y) >>> 24));
			}
		}
	}
}
