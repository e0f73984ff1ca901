package com.weldatra.paysdk;

import android.content.Context;

/**
 * Opens a vendor's permission settings page (悬浮窗权限).
 */
public interface QWXmObserver {

    void toquanxian(Context context);
}
