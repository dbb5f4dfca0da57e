/*
 * Renders or measures a string with one shared Paint for native text drawing. createTextBitmap
 * draws the string into an 8-bit alpha bitmap sized to its advance width and the font's line
 * height, copies the pixels out and passes them to nativeInitBitmapDC. getTextSize performs the
 * same measurement and returns both dimensions packed into one int. Each call sets the text size
 * and anti-aliasing on the shared Paint before measuring.
 */
package com.android.gbox3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GMFontBitmap {
	
	static final Paint paint = new Paint();
	
	public static int createTextBitmap(String str, int fontsize) {		
		try {
			paint.setTextSize(fontsize);
	        paint.setAntiAlias(true);


	     
	        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
	        int w = (int) Math.ceil(paint.measureText(str, 0, str.length()));		
	        // Height spans the font's top-to-bottom extent rather than the glyphs actually drawn,
	        // so every string at a given size gets the same height.
	        int h = (int) Math.ceil(fm.bottom - fm.top);
	        // An empty string measures width 0 and returns 0 without calling native code.
	        if (w <= 0 || h <= 0) {
	            return 0;
	        }
	        
	        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
	        Canvas canvas = new Canvas(bitmap);
	        
	        // The baseline is placed at -fm.top, where fm.top is negative, so the font's top lands
	        // on row 0.
	        canvas.drawText(str, 0, -fm.top, paint);
	        // ALPHA_8 stores one byte per pixel, so w*h bytes are sized for the whole bitmap.
	        byte[] pixels = new byte[w*h];
	        ByteBuffer buf = ByteBuffer.wrap(pixels);
	        buf.order(ByteOrder.nativeOrder());
	        bitmap.copyPixelsToBuffer(buf);

	        nativeInitBitmapDC(bitmap.getWidth(), bitmap.getHeight(), pixels);
	        
	        return 1;
		}
        catch (Exception e) { 
        	Log.e("GMFontBitmap", "createTextBitmap err:"+e.toString());  
        } 		
        return 0;
    }
	
	public static int getTextSize(String str, int fontsize) {
		try {
			paint.setTextSize(fontsize);
	        paint.setAntiAlias(true);
	        		        
	        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
	        int w = (int) Math.ceil(paint.measureText(str, 0, str.length()));		
	        int h = (int) Math.ceil(fm.bottom - fm.top);
	        
	        // Packs width and height as w*2000+h: w=120 and h=30 give 240030, so value/2000 and
	        // value%2000 recover them while h stays under 2000.
	        return w*2000+h;
		}
        catch (Exception e) { 
        	Log.e("GMFontBitmap", "getTextSize err:"+e.toString());  
        } 		
        return 0;
    }
	
	
	private static native void nativeInitBitmapDC(int w, int h, byte[] b);
	
	/**
	 * Copies an ALPHA_8 bitmap's pixels into a width*height byte array; a null bitmap gives null.
	 */
	private static byte[] getPixels(Bitmap bitmap) {
		byte[] ret = null;
		if (bitmap != null) {
			int bytes = bitmap.getWidth() * bitmap.getHeight(); 
			ret = new byte[bytes];
			ByteBuffer buf = ByteBuffer.wrap(ret);
			buf.order(ByteOrder.nativeOrder());
			bitmap.copyPixelsToBuffer(buf);
		}
		
		return ret;
	}
}
