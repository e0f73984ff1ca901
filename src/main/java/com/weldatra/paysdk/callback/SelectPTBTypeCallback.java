/*
 * One hook taking a View and the isGameType flag for platform-coin payment.
 */
package com.weldatra.paysdk.callback;

import android.view.View;

/**
 * 选择平台币支付方式回调
 */
public interface SelectPTBTypeCallback {

	void selectPTBPayType(View view, boolean isGameType);
}
