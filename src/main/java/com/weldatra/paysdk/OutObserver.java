package com.weldatra.paysdk;

import android.content.Context;

/**
 * The game's exit observer. It is called when the player confirms "退出" in the exit dialog.
 */
public interface OutObserver {

    void logout(Context context);
}
