/*
 * Builds the signed activity H5 URL and delivers it through a Handler instead of returning it. The
 * query string and MD5 sign follow the same scheme as the guide URL: client, user id, game id,
 * timestamp and the MCH key. The finished String arrives as the obj of a Message whose what is
 * 137.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.os.Message;

import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.PaykeyUtil;
import com.weldatra.paysdk.utils.TimeStampUtil;

public class HuoDongH5Process {
	/**
	 * Overwritten by every post call; noticeResult sends to whichever handler was stored last.
	 */
	public Handler handler;
	private String client;
	private String uid;
	private String time;
	private String game_id;
	private String sign;

	public void post(Handler handler) {
		this.handler = handler;
		client = "1";
		uid = MCHConstant.getInstance().getUserId();
		time = TimeStampUtil.getTimeStamp();
		game_id = MCHConstant.getInstance().getGameId();
		// MD5 over client + uid + game_id + time + MCH key in that order; reordering the join
		// changes the sign.
		sign = PaykeyUtil.stringToMD5(client + uid + game_id + time
				+ MCHConstant.getInstance().getMCHKEY());

		StringBuffer url;
		url = new StringBuffer(String.valueOf(MCHConstant.getInstance().getHuoDongH5()));
		url.append("?client=").append(client);
		url.append("&user_id=").append(uid);
		url.append("&game_id=").append(game_id);
		url.append("&time=").append(time);
		url.append("&sign=").append(sign);
		// The caller sees the URL only through this message; there is no return value.
		noticeResult(137, url.toString());
	}

	/**
	 * 通知结果
	 * 
	 * @param what
	 * @param obj
	 */
	private void noticeResult(final int what, final Object obj) {
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		// With a null handler the message is built but dropped, so no error is reported.
		if (handler != null) {
			handler.sendMessage(message);
		}
	}

}
