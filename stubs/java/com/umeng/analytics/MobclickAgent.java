// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (served by no registry).
// Own code, written from the SDK's callers (jsModule.JsApi): each event is logged with its values and
// kept in EVENTS so that a test can see what was reported. Nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    /** Every reported event, oldest first, e.g. "onEvent login" or "onEventObject level_5 {k=v}" (keys sorted). */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private MobclickAgent() {
    }

    private static void record(String event) {
        EVENTS.add(event);
        Log.i(TAG, event);
    }

    public static void onEvent(Context context, String eventId) {
        record("onEvent " + eventId);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> values) {
        String shown;
        if (values == null) {
            shown = "null";
        } else {
            try {
                shown = new TreeMap<String, Object>(values).toString();
            } catch (RuntimeException e) {
                // a null key cannot be sorted; show the map as it is
                shown = values.toString();
            }
        }
        record("onEventObject " + eventId + " " + shown);
    }
}
