/*
 * Builds a signed customer-service page URL from MCHConstant values and sends it to the given
 * Handler as message 112, without making a request. Each post recomputes every field, so the
 * timestamp and sign are fresh on every call.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.os.Message;

import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.PaykeyUtil;
import com.weldatra.paysdk.utils.TimeStampUtil;

public class KefuProcess {

	public Handler handler;
	
	private String client;
	
	private String uid;
	
	private String time;
	
	private String version;
	
	private String game_id;
	
	private String sign; 
	
	private String promote_account;
	
	private String imei;
    public void  post(Handler handler){		
		// The handler is stored even when it is null, and in that case noticeResult sends nothing.
		this.handler = handler;
		client ="1"; 
		uid = MCHConstant.getInstance().getUserId();
		time =TimeStampUtil.getTimeStamp();
		version = MCHConstant.getInstance().getVersion();
		game_id = MCHConstant.getInstance().getGameId();
		promote_account = MCHConstant.getInstance().getPromoteAccount();
		imei = MCHConstant.getInstance().getTrueImeiId();
		// Only client, uid, game_id, time and the key go into the MD5 sign. imei, promote_account
		// and version are appended to the URL unsigned.
		sign = PaykeyUtil.stringToMD5(client+uid+game_id+time+MCHConstant.getInstance().getMCHKEY());
		noticeResult(112,MCHConstant.getInstance().getKefuUrl() + "?client=" + client + "&user_id=" + uid 
				+ "&game_id=" + game_id + "&imei="+imei+"&promote_account="+promote_account+"&version="+version+"&time="+time
				+"&sign="+sign);
	}
	/**
	 * 最终的结果是要通知这个handler
	 * 
	 * @param code
	 * @param obj
	 */
	private void noticeResult(int code, Object obj) {
		Message message = new Message();
		message.what = code;
		message.obj = obj;
		if (handler != null)handler.sendMessage(message);
	}
}
