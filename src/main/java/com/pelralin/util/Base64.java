/*
 * Encodes bytes as Base64 text on one line, since NO_WRAP adds no line breaks.
 */
package com.pelralin.util;

/**
 * Base64 编码，交给平台的 android.util.Base64
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
