// Stand-in for org.cocos2dx.javascript.AppActivity, the host game's own Activity (a Cocos2d-x game) with
// its ad calls, which jsModule.JsApi reaches. Own code, written from that caller: no ad network is
// present, so no ad is ever loaded and inited stays false; each call is logged and kept in CALLS.
package org.cocos2dx.javascript;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppActivity extends Activity {

    private static final String TAG = "AppActivity";

    /** Whether a rewarded ad is loaded and ready. Never set here: no ad is loaded. */
    public static boolean inited = false;

    /** Every call reached, oldest first, e.g. "preLoadAd 12" or "removeLaunchImage". */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String call) {
        CALLS.add(call);
        Log.i(TAG, call);
    }

    /** Asks the ad network to load an ad; there is none, so nothing is loaded. */
    public static void preLoadAd(String versionCode) {
        record("preLoadAd " + versionCode);
        Log.i(TAG, "no ad network in this host, no ad loaded (inited=" + inited + ")");
    }

    /** Removes the game's launch image; this host shows none. */
    public static void removeLaunchImage() {
        record("removeLaunchImage");
    }
}
