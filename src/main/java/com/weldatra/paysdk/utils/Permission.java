package com.weldatra.paysdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限
 * <p>
 * permissionRequest asks, in one system dialog, for the dangerous permissions the SDK uses
 * (phone state for the one-tap sign-in, external storage for the saved QR code and account image)
 * that the host declares in its manifest and that are not granted yet. The game hands the answer
 * on through MCApiFactory.onRequestPermissionResult, which logs it and also hands on the answer
 * to the one-tap sign-in's own request (AliLoginModel).
 */
public class Permission {

	private static final String TAG = "Permission";
	/**
	 * Request code of the SDK's permission request.
	 */
	public static final int REQUEST_CODE = 10101;

	private static final String[] SDK_PERMISSIONS = new String[] {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	public static void permissionRequest(Activity activity) {
		if (activity == null) {
			MCLog.e(TAG, "fun#permissionRequest activity is null");
			return;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// Before Android 6 the permissions were granted at install.
			return;
		}
		List<String> declared = getDeclaredPermissions(activity);
		List<String> missing = new ArrayList<String>();
		for (String permission : SDK_PERMISSIONS) {
			if (declared.contains(permission)
					&& activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			MCLog.e(TAG, "fun#permissionRequest nothing to ask for");
			return;
		}
		MCLog.e(TAG, "fun#permissionRequest asks for " + missing);
		activity.requestPermissions(missing.toArray(new String[missing.size()]),
				REQUEST_CODE);
	}

	public static void onRequestPermissionResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CODE || permissions == null
				|| grantResults == null) {
			return;
		}
		for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
			boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
			MCLog.e(TAG, "fun#onRequestPermissionResult " + permissions[i]
					+ (granted ? " granted" : " denied"));
		}
	}

	private static List<String> getDeclaredPermissions(Activity activity) {
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				return Arrays.asList(info.requestedPermissions);
			}
		} catch (Exception e) {
			MCLog.e(TAG, "fun#getDeclaredPermissions " + e);
		}
		return new ArrayList<String>();
	}
}
