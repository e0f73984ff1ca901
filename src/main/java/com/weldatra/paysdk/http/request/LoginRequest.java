package com.weldatra.paysdk.http.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.entity.UserLogin;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RSAUtil;

import org.json.JSONObject;

/**
 * Account login. Every outcome is what 1 with a UserLogin: LoginModel's case 1 closes the "登录中"
 * tip and ends in handlerLoginResult, which reports error code 1 to the game for status "1" and
 * -1 with the message otherwise. A failed login keeps the typed account in the UserLogin, so it is
 * not taken for a guest login; the reply's account is "" for a guest's sys_id login.
 */
public class LoginRequest {
	private static final String TAG = "LoginRequest";

	HttpUtils http = new HttpUtils();
	Handler mHandler;
	String mAccount, mPassword;

	public LoginRequest(Handler handler, String account, String password) {
		if (handler != null) {
			mHandler = handler;
		}
		mAccount = account == null ? "" : account;
		mPassword = password == null ? "" : password;
	}

	public void post(String url, RequestParams params) {
		if (TextUtils.isEmpty(url) || params == null) {
			MCLog.e(TAG, "fun#post url is null add params is null");
			noticeFail("0", "参数为空");
			return;
		}
		MCLog.e(TAG, "fun#post url = " + url);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				UserLogin userInfo = newUserLogin();
				try {
					String result = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance().getPrivateKey());
					JSONObject json = new JSONObject(result);
					String status = json.optString("status");
					if (!"1".equals(status)) {
						String msg = json.optString("return_msg");
						noticeFail(status, TextUtils.isEmpty(msg) ? "登录失败" : msg);
						return;
					}
					userInfo.setLoginStatus(status);
					userInfo.setLoginMsg(json.optString("return_msg"));
					userInfo.setAccountUserId(json.optString("user_id"));
					userInfo.setAccountSubUserId(json.optString("sub_user_id"));
					userInfo.setToken(json.optString("token"));
					userInfo.setSubToken(json.optString("sub_token"));
					userInfo.setSys_id(json.optString("sys_id"));
					userInfo.setAccount(json.optString("account"));
					userInfo.setTime(json.optString("last_login_time"));
					userInfo.setAddress(json.optString("last_login_ip"));
					userInfo.setNotice(json.optString("notice"));
					MCHConstant.getInstance().setUserID(json.optString("user_id"));
					noticeResult(1, userInfo);
				} catch (Exception e) {
					MCLog.e(TAG, "fun#onSuccess parse error:" + e);
					noticeFail("0", "解析数据异常");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MCLog.e(TAG, "onFailure" + msg);
				noticeFail("0", "网络异常");
			}
		});
	}

	/** The caller's account and password, and "" for the fields LoginModel reads as text. */
	private UserLogin newUserLogin() {
		UserLogin userInfo = new UserLogin();
		userInfo.setUserName(mAccount);
		userInfo.setPassword(mPassword);
		userInfo.setAccount(mAccount);
		userInfo.setNotice("");
		userInfo.setTime("");
		userInfo.setAddress("");
		return userInfo;
	}

	private void noticeFail(String status, String msg) {
		UserLogin userInfo = newUserLogin();
		userInfo.setLoginStatus(status);
		userInfo.setLoginMsg(msg);
		noticeResult(1, userInfo);
	}

	private void noticeResult(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}
}
