/*
 * Registers an account by phone. The setters fill the account, password, code, optional real-name
 * data and sys credentials, and post combines them with device and game data from the shared
 * configuration. It then serializes the map and sends it through YouKeRegisterPhoneRequest, which
 * reports to the caller's Handler. The Context given to the constructor is used only to read an
 * IMEI in post.
 */
package com.weldatra.paysdk.http.process;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.YouKeRegisterPhoneRequest;
import com.weldatra.paysdk.utils.Core;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/** 
 * @function:  手机注册
 */
public class YouKeRegisterPhoneProcess {
	private static final String TAG = "RegisterPhoneProcess";
	
	private String account;
	private String password;
	/**
	 * realname, creditno and inviter start as empty strings, so they are sent empty when unset;
	 * sys_id and sys_pwd start null.
	 */
	private String realname = "";
	private String creditno = "";
	private String code;
	private Context context;
	private String sys_id;
	private String sys_pwd;
	
	public String getSys_id() {
		return sys_id;
	}

	public void setSys_id(String sys_id) {
		this.sys_id = sys_id;
	}

	public String getSys_pwd() {
		return sys_pwd;
	}

	public void setSys_pwd(String sys_pwd) {
		this.sys_pwd = sys_pwd;
	}

	public String getAccount() {
		return account;
	}

	public String getPassword() {
		return password;
	}

	public String getCode() {
		return code;
	}

	public String getRealname() {
		return realname;
	}

	public String getCreditno() {
		return creditno;
	}

	/**
	 * Sent to the server under the key tg_id.
	 */
	private String inviter = "";

	public void setInviter(String inviter) {
		this.inviter = inviter;
	}
	
	public YouKeRegisterPhoneProcess(Context context) {
		this.context = context;
	}
	
	public void setAccount(String account) {
		this.account = account;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public void setCreditno(String creditno) {
		this.creditno = creditno;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public void post(Handler handler) {
		// Without a handler the request is not built, because no one could receive its result.
		if(handler == null){
			MCLog.e(TAG, "fun#post handler is null");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		// The IMEI read through Core is replaced further down by getTrueImeiId, because HashMap
		// keeps the last put for a key; gps_adid is replaced the same way.
		map.put("imei", new Core(context).getIMEI());
		map.put("account", account);
		map.put("password", password);
		map.put("realname", realname);
		map.put("creditno", creditno);
		map.put("sys_id", sys_id);
		map.put("sys_pwd", sys_pwd);
		map.put("tg_id", inviter);
		map.put("code", code);
		map.put("game_id", MCHConstant.getInstance().getGameId());
		map.put("game_name", MCHConstant.getInstance().getGameName());
		map.put("promote_id", MCHConstant.getInstance().getPromoteId());
		map.put("promote_account", MCHConstant.getInstance().getPromoteAccount());
		map.put("is_test", MCHConstant.getInstance().getIsTest());
		map.put("version", MCHConstant.getInstance().getVersion());
		map.put("game_ver", MCHConstant.getInstance().getGame_ver());
		map.put("gps_adid", MCHConstant.getInstance().getAdid());
		map.put("device_type", MCHConstant.getInstance().getDevice_type());
		map.put("os_version", MCHConstant.getInstance().getOs_version());
		map.put("network", MCHConstant.getInstance().getNetwork());
		map.put("opflag", MCHConstant.getInstance().getOpflag());
		map.put("osdesc", MCHConstant.getInstance().getOsdesc());
		// The same OS description is sent under two keys, osdesc and os_desc.
		map.put("os_desc", MCHConstant.getInstance().getOsdesc());
		map.put("client", "1");
		map.put("imei", MCHConstant.getInstance().getTrueImeiId());
		map.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
		map.put("android_id", MCHConstant.getInstance().getAndroidId());
		String postSign = RequestParamUtil.getRequestParamString(map);

		// An empty serialized string ends the call with only a log line.
		if (TextUtils.isEmpty(postSign)) {
			MCLog.e(TAG, "fun#post param is null");
			return;
		}
		RequestParams params = new RequestParams();
		// only the parameter names are logged, password and personal data stay out of the log
		MCLog.e(TAG, "fun#post postSign:" + map.keySet().toString());
		try {
			params.setBodyEntity(new StringEntity(postSign));
		} catch (UnsupportedEncodingException e) {
			params = null;
			MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
		}
		if(params != null){
			// Account and password go to the request object as well as into the body.
			new YouKeRegisterPhoneRequest(handler, account, password).post(MCHConstant.getInstance().getPlatformUserPhoneRegisterUrl(), params);
		} else {
			MCLog.e(TAG, "fun#post RequestParams is null");
		}
	}

}
