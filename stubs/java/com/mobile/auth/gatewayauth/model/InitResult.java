// Stand-in for the one-tap phone-number sign-in SDK's com.mobile.auth.gatewayauth.model.InitResult
// (a sign-in service, served by no registry). Own code: AliLoginModel only declares a field of this
// type and never reads it, so the class has no members.
package com.mobile.auth.gatewayauth.model;

public class InitResult {
}
