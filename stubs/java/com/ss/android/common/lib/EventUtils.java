// Stand-in for the ByteDance analytics SDK's com.ss.android.common.lib.EventUtils (served by no registry).
// Own code, written from the SDK's callers: each call is logged with its values and kept in EVENTS
// so that a test can see what was reported. Nothing is sent anywhere.
package com.ss.android.common.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventUtils {

    private static final String TAG = "EventUtils";

    /** Every reported event, oldest first, e.g. "setRegister zhuce true". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private EventUtils() {
    }

    public static void setRegister(String method, boolean success) {
        String event = "setRegister " + method + " " + success;
        EVENTS.add(event);
        Log.i(TAG, event);
    }
}
