package com.weldatra.paysdk;

/**
 * The game's pay-result callback.
 */
public interface payCallback {

    /**
     * @param code 2 充值开始, 1 充值成功, 0 充值取消或失败
     */
    void callback(int code);
}
