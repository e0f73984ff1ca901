package com.weldatra.paysdk.utils;

import org.apache.http.client.CookieStore;

/**
 * 验证码Cookie
 * <p>
 * The cookie store shared by the requests that call configCookieStore. Nothing assigns it, so it
 * stays null (the server ties SMS codes to the phone number, not to a cookie).
 */
public class VerifyCodeCookisStore {

	public static CookieStore cookieStore = null;
}
