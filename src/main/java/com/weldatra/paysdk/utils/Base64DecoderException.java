/*
 * Checked error type of Base64.decode, so its callers must catch or declare it.
 */
package com.weldatra.paysdk.utils;

/**
 * Base64解码异常
 */
public class Base64DecoderException extends Exception {

	private static final long serialVersionUID = 1L;

	public Base64DecoderException() {
		super();
	}

	public Base64DecoderException(String message) {
		super(message);
	}
}
