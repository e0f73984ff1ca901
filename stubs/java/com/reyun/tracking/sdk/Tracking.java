// Stand-in for the Reyun tracking SDK's com.reyun.tracking.sdk.Tracking (analytics; served by no registry).
// Own code, written from the SDK's callers: each call is logged with its values and kept in EVENTS
// so that a test can see what was reported. Nothing is sent anywhere.
package com.reyun.tracking.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracking {

    private static final String TAG = "Tracking";

    /** Every reported event, oldest first, e.g. "setPaymentStart ORDER1 zfbpay CNY 6.0". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private Tracking() {
    }

    private static void record(String event) {
        EVENTS.add(event);
        Log.i(TAG, event);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        record("setLoginSuccessBusiness " + accountId);
    }

    public static void setRegisterWithAccountID(String accountId) {
        record("setRegisterWithAccountID " + accountId);
    }

    public static void setPaymentStart(String orderNo, String payType, String currency, float amount) {
        record("setPaymentStart " + orderNo + " " + payType + " " + currency + " " + amount);
    }

    public static void exitSdk() {
        record("exitSdk");
    }
}
