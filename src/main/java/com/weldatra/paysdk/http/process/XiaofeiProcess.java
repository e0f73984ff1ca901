/*
 * Builds a signed URL for the game-pay endpoint and hands it to the caller's Handler as a message
 * instead of returning it.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.os.Message;

import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.PaykeyUtil;
import com.weldatra.paysdk.utils.TimeStampUtil;

public class XiaofeiProcess{

	private String client;
	private String uid;
	private String time;
	private String game_id;
	private String sign;
	private String version;
	public Handler handler;
	public void post(Handler handler){
		this.handler = handler;
		client = "1";
		uid = MCHConstant.getInstance().getUserId();
		time = TimeStampUtil.getTimeStamp();
		game_id = MCHConstant.getInstance().getGameId();
		version = MCHConstant.getInstance().getVersion();
		// The signature covers client, user id, game id and time plus the merchant key; version is
		// sent in the query but is not signed.
		sign = PaykeyUtil.stringToMD5(client + uid + game_id + time + MCHConstant.getInstance().getMCHKEY());
		String url = 	MCHConstant.getInstance().getGamePay() + "?"
		+ "client=" + client
		+ "&user_id=" + uid
		+ "&version=" + version
		+ "&game_id=" + game_id
		+ "&time=" + time
		+ "&sign=" + sign;
		// 0x71 is the what-code the receiving Handler switches on; the URL string travels in
		// msg.obj.
		noticeResult(0x71, url);
	}
	private void noticeResult(int type, Object obj) {
		Message msg = new Message();
		msg.what = type;
		msg.obj = obj;
		// With a null handler the message is dropped and the caller gets nothing.
		if(handler != null){
			handler.sendMessage(msg);
		}
	}

}
