/*
 * Sends the user to a screen where this app's permissions can be changed, preferring MIUI's own
 * editor and falling back to the standard app details page, all in one static call.
 */
package com.weldatra.paysdk.miui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.weldatra.paysdk.utils.MCLog;

/**
 * 小米权限设置页面
 */
public class XiaomiUtil {

	private static final String TAG = "XiaomiUtil";

	/**
	 * Opens MIUI's permission editor of this app; where there is none, the system's app details
	 * page.
	 */
	public static void openMiuiPermissionActivity(Context context) {
		if (context == null) {
			MCLog.e(TAG, "fun#openMiuiPermissionActivity context is null");
			return;
		}
		Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		intent.putExtra("extra_pkgname", context.getPackageName());
		// NEW_TASK lets a non-Activity Context, such as the application, start the screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// resolveActivity returns null where no app handles the MIUI action, which picks the
		// fallback before startActivity would fail.
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.fromParts("package", context.getPackageName(), null));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// startActivity can still throw; the error is logged and the call returns normally.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			MCLog.e(TAG, "fun#openMiuiPermissionActivity " + e);
		}
	}
}
