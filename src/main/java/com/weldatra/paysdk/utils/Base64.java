package com.weldatra.paysdk.utils;

/**
 * Base64编码/解码 (standard alphabet, RFC 4648)
 * <p>
 * encode writes padding and no line breaks. decode is lenient: every character outside
 * A-Z a-z 0-9 + / (padding, line breaks, '%' of a URL-encoded text, ...) is skipped, and a short
 * last unit gives what its bits hold (2 characters give 1 byte, 3 give 2, 1 gives nothing).
 */
public class Base64 {

	private static final char[] ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	private static final int[] VALUES = new int[128];

	static {
		for (int i = 0; i < VALUES.length; i++) {
			VALUES[i] = -1;
		}
		for (int i = 0; i < ALPHABET.length; i++) {
			VALUES[ALPHABET[i]] = i;
		}
	}

	/**
	 * 编码
	 */
	public static String encode(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
		int i = 0;
		while (i + 2 < data.length) {
			int n = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8)
					| (data[i + 2] & 0xff);
			sb.append(ALPHABET[(n >> 18) & 0x3f]).append(ALPHABET[(n >> 12) & 0x3f])
					.append(ALPHABET[(n >> 6) & 0x3f]).append(ALPHABET[n & 0x3f]);
			i += 3;
		}
		int rest = data.length - i;
		if (rest == 1) {
			int n = (data[i] & 0xff) << 16;
			sb.append(ALPHABET[(n >> 18) & 0x3f]).append(ALPHABET[(n >> 12) & 0x3f])
					.append("==");
		} else if (rest == 2) {
			int n = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8);
			sb.append(ALPHABET[(n >> 18) & 0x3f]).append(ALPHABET[(n >> 12) & 0x3f])
					.append(ALPHABET[(n >> 6) & 0x3f]).append('=');
		}
		return sb.toString();
	}

	/**
	 * 解码
	 *
	 * @throws Base64DecoderException only for a null text
	 */
	public static byte[] decode(String text) throws Base64DecoderException {
		if (text == null) {
			throw new Base64DecoderException("text is null");
		}
		byte[] out = new byte[text.length() * 3 / 4 + 3];
		int length = 0;
		int buffer = 0;
		int bits = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int value = c < 128 ? VALUES[c] : -1;
			if (value < 0) {
				continue;
			}
			buffer = (buffer << 6) | value;
			bits += 6;
			if (bits >= 8) {
				bits -= 8;
				out[length++] = (byte) ((buffer >> bits) & 0xff);
			}
		}
		byte[] result = new byte[length];
		System.arraycopy(out, 0, result, 0, length);
		return result;
	}
}
