// Stand-in for the ByteDance analytics SDK's com.ss.android.common.applog.TeaAgent (served by no registry).
// Own code, written from the SDK's callers: each call is logged with its values and kept in EVENTS
// so that a test can see what was reported. Nothing is sent anywhere.
package com.ss.android.common.applog;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TeaAgent {

    private static final String TAG = "TeaAgent";

    /** Every reported event, oldest first, e.g. "setUserUniqueID null". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private TeaAgent() {
    }

    public static void setUserUniqueID(String id) {
        String event = "setUserUniqueID " + id;
        EVENTS.add(event);
        Log.i(TAG, event);
    }
}
