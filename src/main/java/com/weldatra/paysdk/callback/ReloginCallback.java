package com.weldatra.paysdk.callback;

/**
 * The game's re-login hook, registered through DoRelogin.callCP and fired by DoRelogin.doClick.
 */
public interface ReloginCallback {

	void relogin();
}
