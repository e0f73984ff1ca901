package com.weldatra.paysdk;

/**
 * The game's login-result observer, given to the SDK's login flow.
 */
public interface IGPUserObsv {

    /**
     * Called once the login flow ends. The result's error code is 1 on success, -1 on a failed
     * login and 0 when the player backed out of the login dialog.
     */
    void onFinish(GPUserResult result);
}
