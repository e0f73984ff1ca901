package com.weldatra.paysdk.activity;

import android.app.Activity;

/**
 * Platform-currency (玩贝) top-up screen. Nothing in the SDK starts it (the personal centre's
 * top-up tile has no action, the H5 top-up goes through NewPayActivity); only its callback type is
 * used, by PlatformPTBEditDialog for the custom amount.
 */
public class MCAddPtbMoneyActivity extends Activity {

	/**
	 * Receives the custom top-up amount that PlatformPTBEditDialog accepted (never 0 or empty).
	 */
	public interface CZInfoCallBack {
		void czZdy(int amount);
	}
}
