/*
 * Shows short Toast messages from any thread; with a null Context it only logs.
 */
package com.weldatra.paysdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示信息
 * <p>
 * Shows a short Toast on the main looper, whichever thread calls.
 */
public class ToastUtil {

	private static final String TAG = "ToastUtil";

	public static void showToast(final Context context, final String msg) {
		if (context == null) {
			MCLog.e(TAG, "fun#showToast context is null, msg = " + msg);
			return;
		}
		// Off the main thread the Toast is posted to the main looper, because a Toast needs a
		// thread with a Looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
