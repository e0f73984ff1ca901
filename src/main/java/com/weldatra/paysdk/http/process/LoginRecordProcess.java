/*
 * Builds a signed login-record URL and sends it to the given Handler as message 147, without
 * making a request. The sign covers client, uid, game_id, time and the key, in that order.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.os.Message;

import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.PaykeyUtil;
import com.weldatra.paysdk.utils.TimeStampUtil;

public class LoginRecordProcess {

	public Handler handler;
	
	private String client;
	
	private String uid;
	
	private String time;
	
	private String game_id;
	
	private String sign; 
	
	public void post(Handler handler) {
		// A null handler is stored as is, and the URL is then silently dropped.
		this.handler = handler;
		client = "1";
		uid = MCHConstant.getInstance().getUserId();
		time = TimeStampUtil.getTimeStamp();
		game_id = MCHConstant.getInstance().getGameId();
		sign = PaykeyUtil.stringToMD5(client + uid + game_id + time + MCHConstant.getInstance().getMCHKEY());
		noticeResult(147, MCHConstant.getInstance().getLoginRecord()+ "?client=" + client + "&user_id=" + uid 
				+ "&game_id=" + game_id + "&time=" + time + "&sign=" + sign);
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
