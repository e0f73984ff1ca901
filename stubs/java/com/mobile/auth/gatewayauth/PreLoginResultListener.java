// Stand-in for the one-tap phone-number sign-in SDK's com.mobile.auth.gatewayauth.PreLoginResultListener
// (a sign-in service, served by no registry). Own code, written from the caller AliLoginModel.
package com.mobile.auth.gatewayauth;

/** Result of PhoneNumberAuthHelper.accelerateLoginPage; called on the main looper. */
public interface PreLoginResultListener {

    /** @param ret JSON text with "code" and "msg" */
    void onTokenSuccess(String ret);

    /** @param code the failure code, @param ret JSON text with "code" and "msg" */
    void onTokenFailed(String code, String ret);
}
