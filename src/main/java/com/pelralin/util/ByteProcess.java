package com.pelralin.util;

/**
 * 仪器数据的字节处理
 */
public class ByteProcess {

	/**
	 * The text of the first len bytes, each as its unsigned decimal value (a reading byte 0x50
	 * gives "80", 0 gives "0"), the same value the sampling link reads from one byte.
	 */
	public static String getHexString(byte[] buf, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len && i < buf.length; i++) {
			sb.append(buf[i] & 0xFF);
		}
		return sb.toString();
	}
}
