package com.weldatra.paysdk.bean;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.weldatra.paysdk.entity.UserLogin;
import com.weldatra.paysdk.http.process.LoginProcess;
import com.weldatra.paysdk.utils.PreSharedManager;

/**
 * Silent re-login for screens that need a user id. With a user id already held it reports true at
 * once; otherwise it logs in with the saved "account" and "password" preferences, without any
 * dialog, and reports whether that gave a user id.
 */
public class UserReLogin {

	public interface ReLoginCallback {
		void reLoginResult(boolean res);
	}

	private Activity activity;
	private ReLoginCallback callback;

	public UserReLogin(Activity activity) {
		this.activity = activity;
	}

	public void userToLogin(ReLoginCallback callback) {
		this.callback = callback;
		if (!TextUtils.isEmpty(PersonalCenterModel.getInstance().getUserId())) {
			report(true);
			return;
		}
		String account = PreSharedManager.getString("account", activity);
		String password = PreSharedManager.getString("password", activity);
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			report(false);
			return;
		}
		LoginProcess process = new LoginProcess();
		process.setAccount(account);
		process.setPassword(password);
		process.post(handler);
	}

	/**
	 * Reports once; later replies are ignored.
	 */
	private void report(boolean res) {
		if (callback != null) {
			ReLoginCallback c = callback;
			callback = null;
			c.reLoginResult(res);
		}
	}

	/**
	 * What 1 with a UserLogin of status "1" and a user id is a login: the id is stored in
	 * PersonalCenterModel. Anything else is a failure.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1 && msg.obj instanceof UserLogin) {
				UserLogin login = (UserLogin) msg.obj;
				if ("1".equals(login.getLoginStatus()) && !TextUtils.isEmpty(login.getAccountUserId())) {
					PersonalCenterModel.getInstance().channelAndGame.setUserId(login.getAccountUserId());
					report(true);
					return;
				}
			}
			report(false);
		};
	};
}
