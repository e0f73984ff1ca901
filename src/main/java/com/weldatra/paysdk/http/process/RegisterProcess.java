/*
 * Builds the registration form and posts it through RegisterRequest, which also receives account
 * and password and reports the result on the Handler. Callers set the account fields with the
 * setters and then call post. The game and device fields are read from MCHConstant when post runs.
 * The map becomes one body string through RequestParamUtil and is sent as the request entity.
 */
package com.weldatra.paysdk.http.process;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.RegisterRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 账号注册
 *
 * Registers an account (sysid/syspwd name the guest account being upgraded, "" or null for a
 * plain registration). The result comes back as what 3 with a UserRegister or 4 with a String.
 */
public class RegisterProcess {
	private static final String TAG = "RegisterProcess";

	private Context context;
	/**
	 * account and password have no default and stay null until set. Besides going into the map,
	 * both are handed straight to RegisterRequest.
	 */
	private String account;
	private String password;
	/**
	 * sysid, syspwd, inviter, realname and creditno start as "", so a plain registration sends
	 * them as empty text. A setter given null puts null in their place.
	 */
	private String sysid = "";
	private String syspwd = "";
	private String inviter = "";
	private String realname = "";
	private String creditno = "";

	public RegisterProcess(Context context) {
		this.context = context;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSysid(String sysid) {
		this.sysid = sysid;
	}

	public void setSyspwd(String syspwd) {
		this.syspwd = syspwd;
	}

	public void setInviter(String inviter) {
		this.inviter = inviter;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public void setCreditno(String creditno) {
		this.creditno = creditno;
	}

	/**
	 * A null handler ends the call after a log line, and neither 3 nor 4 is posted.
	 */
	public void post(Handler handler) {
		if (handler == null) {
			MCLog.e(TAG, "fun#post handler is null");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", account);
		map.put("password", password);
		map.put("sys_id", sysid);
		map.put("sys_pwd", syspwd);
		// The inviter value travels under the key tg_id, not under a key named inviter.
		map.put("tg_id", inviter);
		map.put("realname", realname);
		map.put("creditno", creditno);
		map.put("game_id", MCHConstant.getInstance().getGameId());
		map.put("game_name", MCHConstant.getInstance().getGameName());
		map.put("promote_id", MCHConstant.getInstance().getPromoteId());
		map.put("promote_account", MCHConstant.getInstance().getPromoteAccount());
		map.put("is_test", MCHConstant.getInstance().getIsTest());
		map.put("version", MCHConstant.getInstance().getVersion());
		map.put("game_ver", MCHConstant.getInstance().getGame_ver());
		map.put("device_type", MCHConstant.getInstance().getDevice_type());
		map.put("os_version", MCHConstant.getInstance().getOs_version());
		map.put("network", MCHConstant.getInstance().getNetwork());
		map.put("opflag", MCHConstant.getInstance().getOpflag());
		map.put("osdesc", MCHConstant.getInstance().getOsdesc());
		map.put("os_desc", MCHConstant.getInstance().getOsdesc());
		map.put("client", "1");
		map.put("imei", MCHConstant.getInstance().getTrueImeiId());
		map.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
		map.put("android_id", MCHConstant.getInstance().getAndroidId());
		String postSign = RequestParamUtil.getRequestParamString(map);

		RequestParams params = new RequestParams();
		// only the parameter names are logged, password and personal data stay out of the log
		MCLog.e(TAG, "fun#post postSign:" + map.keySet().toString());
		// TextUtils.isEmpty is true for both null and "", so either result from RequestParamUtil
		// leads to null params.
		if (TextUtils.isEmpty(postSign)) {
			MCLog.e(TAG, "fun#post param is null");
			params = null;
		} else {
			try {
				// StringEntity(String) encodes with ISO-8859-1, the HttpCore default, so
				// characters outside that set cannot travel as they are.
				params.setBodyEntity(new StringEntity(postSign));
			} catch (UnsupportedEncodingException e) {
				params = null;
				MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
			}
		}
		// Null params are reported by the request as what 4.
		new RegisterRequest(handler, account, password).post(MCHConstant.getInstance().getRegisterUrl(), params);
	}
}
