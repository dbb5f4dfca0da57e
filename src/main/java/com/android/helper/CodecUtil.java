package com.android.helper;

import android.util.Base64;

import com.zenranex.stat.Utils;

import java.nio.charset.StandardCharsets;

/** Codings of the platform requests: Base64 for passed-on text, MD5 (lower-case hex) for signs. */
public class CodecUtil {

	public static String encode(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String sign(String text) {
		return Utils.getMD5(text);
	}
}
