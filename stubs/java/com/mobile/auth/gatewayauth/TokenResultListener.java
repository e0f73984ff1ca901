// Stand-in for the one-tap phone-number sign-in SDK's com.mobile.auth.gatewayauth.TokenResultListener
// (a sign-in service, served by no registry). Own code, written from the caller AliLoginModel.
package com.mobile.auth.gatewayauth;

/** Results of PhoneNumberAuthHelper.getLoginToken, as JSON text (see model.TokenRet); called on the main looper. */
public interface TokenResultListener {

    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
