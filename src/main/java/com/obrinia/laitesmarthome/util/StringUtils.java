/*
 * Converts between bytes or ints and lowercase hex text, and between strings and GBK bytes written
 * as hex.
 */
package com.obrinia.laitesmarthome.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class StringUtils {

	/**
	 * 一个字节转两位小写16进制，如 0x0F 得到 "0f"
	 */
	public static String toHex(byte b) {
		// Masking with 0xFF stops a negative byte from sign-extending, so (byte)0xC4 gives c4
		// rather than ffffffc4.
		return String.format("%02x", b & 0xFF);
	}

	/**
	 * 整数转16进制，不足两位前面补0，如 10 得到 "0a"，100 得到 "64"
	 */
	public static String toHexString(int i) {
		String s = Integer.toHexString(i);
		// Only pads to two digits; 300 gives 12c, and a negative int gives eight hex digits.
		return s.length() < 2 ? "0" + s : s;
	}

	/**
	 * GBK编码的16进制串转字符串。"00" 字节是名字的填充，跳过；末尾多出的半个字节忽略
	 */
	public static String hexToStringGBK(String hex) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i + 1 < hex.length(); i += 2) {
			int b = Integer.parseInt(hex.substring(i, i + 2), 16);
			// Every zero byte is dropped, including any inside the text, not only the padding at
			// the end.
			if (b != 0) {
				out.write(b);
			}
		}
		try {
			return new String(out.toByteArray(), "GBK");
		} catch (UnsupportedEncodingException e) {
			// A missing GBK charset is rethrown unchecked rather than returned as an empty result.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 字符串转GBK编码的16进制串，每个字节两位，如 "ab" 得到 "6162"
	 */
	public static String Utf82GBKStringHex(String str) {
		StringBuilder sb = new StringBuilder();
		try {
			for (byte b : str.getBytes("GBK")) {
				sb.append(toHex(b));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
