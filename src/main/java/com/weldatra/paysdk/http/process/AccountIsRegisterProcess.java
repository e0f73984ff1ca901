/*
 * Builds and sends an account lookup request. Callers fill account and password through the
 * setters, then call post. post turns those values, plus app, channel and device values from
 * MCHConstant, into one parameter string and hands it as a request body to
 * AccountIsRegisterRequest, which delivers the result to the given Handler. inviter, sysid,
 * syspwd, message and res are only stored and returned by their accessors, and getParamStr does
 * not put them in the request.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.AccountIsRegisterRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 账号是否存在请求类,高度封装
 * 
 */
public class AccountIsRegisterProcess {
	private static final String TAG="AccountIsRegisterProcess";

	private String account;
	private String password;
	private String type;
	private String message;
	private String res = "";


	/**
	 * 获取请求参数串
	 * 
	 * @return
	 */
	private String getParamStr() {
		// A HashMap keeps one value per key, so a repeated key keeps its last value; an account or
		// password left unset goes in as null.
		Map<String, String> params = new HashMap<String, String>();

		MCLog.e(TAG,"TYPE"+type);
		params.put("account", account);
		params.put("password", password);
		params.put("game_id", MCHConstant.getInstance().getGameId());
		params.put("game_name", MCHConstant.getInstance().getGameName());
		params.put("promote_id", MCHConstant.getInstance().getPromoteId());
		params.put("promote_account", MCHConstant.getInstance().getPromoteAccount());
		params.put("is_test", MCHConstant.getInstance().getIsTest());
		params.put("version", MCHConstant.getInstance().getVersion());
		params.put("game_ver", MCHConstant.getInstance().getGame_ver());
		params.put("device_type", MCHConstant.getInstance().getDevice_type());
		params.put("os_version", MCHConstant.getInstance().getOs_version());
		params.put("network", MCHConstant.getInstance().getNetwork());
		params.put("opflag", MCHConstant.getInstance().getOpflag());
		params.put("osdesc", MCHConstant.getInstance().getOsdesc());
		params.put("os_desc", MCHConstant.getInstance().getOsdesc());
		params.put("client", "1"); // 1是android
		// 只记录参数名，避免密码写入日志
		MCLog.e(TAG,"fun#ptb_pay params:" + params.keySet().toString());

		// The three device identifiers are added after the key log, so the logged key list never
		// includes imei, gps_adid or android_id.
		params.put("imei", MCHConstant.getInstance().getTrueImeiId());
		params.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
		params.put("android_id", MCHConstant.getInstance().getAndroidId());
		return RequestParamUtil.getRequestParamString(params);
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}



	public String getRes() {
		return res;
	}

	public void setRes(String res) {
		this.res = res;
	}

	private String inviter = "";

	public String getInviter() {
		return inviter;
	}

	public void setInviter(String inviter) {
		this.inviter = inviter;
	}

	public String getAccount() {
		return account;
	}

	private String sysid = "";
	private String syspwd = "";

	public String getSysid() {
		return sysid;
	}

	public void setSysid(String sysid) {
		this.sysid = sysid;
	}

	public String getSyspwd() {
		return syspwd;
	}

	public void setSyspwd(String syspwd) {
		this.syspwd = syspwd;
	}



	/**
	 * 提交账号是否存在请求，完成结果通过hander回调
	 * 
	 * @param handler
	 *            Handler
	 */
	public void post(Handler handler) {
		// The body is the parameter string wrapped in a StringEntity. Its constructor declares
		// UnsupportedEncodingException, which is why the call sits in a try.
		RequestParams entity = new RequestParams();
		try {
			entity.setBodyEntity(new StringEntity(getParamStr()));
		} catch (UnsupportedEncodingException e) {
			MCLog.e(TAG,"fun#ptb_pay UnsupportedEncodingException:" + e);
			entity = null;
		}
		// Only the handler is checked here. With a null handler nothing is sent, and the body
		// built above is dropped.
		if (null != handler) {
			new AccountIsRegisterRequest(handler).post(
					MCHConstant.getInstance().getAccountIsRegisterUrl(),entity);
		} else {
			MCLog.e(TAG,"fun#post handler is null or url is null");
		}
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setType(String type) {
		this.type = type;
	}

}
