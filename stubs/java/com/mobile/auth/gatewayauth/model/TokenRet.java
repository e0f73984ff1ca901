// Stand-in for the one-tap phone-number sign-in SDK's com.mobile.auth.gatewayauth.model.TokenRet
// (a sign-in service, served by no registry). Own code, written from the caller AliLoginModel, which
// parses the listener's JSON text into it with fastjson and reads getCode() and getToken().
package com.mobile.auth.gatewayauth.model;

/** A sign-in result: code (see PhoneNumberAuthHelper), msg, and token on success. A bean for fastjson. */
public class TokenRet {

    private String code;
    private String msg;
    private String token;

    public TokenRet() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
