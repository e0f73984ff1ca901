package com.weldatra.paysdk;

/**
 * Result of a login handed to {@link IGPUserObsv#onFinish(GPUserResult)}. The SDK only sets the
 * values; the getters are for the game.
 */
public class GPUserResult {
    /** 1 登录成功, -1 登录失败, 0 取消登录 */
    private int mErrCode;
    /** 用户id (子账号id优先) */
    private String accountNo;
    /** 登录token */
    private String token;

    public int getmErrCode() {
        return mErrCode;
    }

    public void setmErrCode(int mErrCode) {
        this.mErrCode = mErrCode;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
