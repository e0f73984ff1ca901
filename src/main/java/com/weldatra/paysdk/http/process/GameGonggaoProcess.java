/*
 * Builds a signed notice URL from MCHConstant values and a fresh timestamp, and delivers it to a
 * handler as a message with what set to 117 and the URL as obj; no network call is made here.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.os.Message;

import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.PaykeyUtil;
import com.weldatra.paysdk.utils.TimeStampUtil;

public class GameGonggaoProcess{

	private Handler mHandler;
	private String client,uid,time,game_id,sign,version;
	
	public String getUrl(){
		client="1";
		uid=MCHConstant.getInstance().getUserId();
		time=TimeStampUtil.getTimeStamp();
		game_id=MCHConstant.getInstance().getGameId();
		version=MCHConstant.getInstance().getVersion();
		// The sign hashes client, uid, game_id and time joined with no separators, then the MCH
		// key; version is not part of it. For uid 42, game 7 and time 1000 the input is "14271000"
		// followed by the key.
		sign=PaykeyUtil.stringToMD5(client+uid+game_id+time+MCHConstant.getInstance().getMCHKEY());
		return MCHConstant.getInstance().getGonggao()+"?client="+client+"&user_id="+uid+"&game_id="+game_id+"&version="+version+"&time="+time+"&sign="+sign;
	}
	
	
	public void post(Handler handler) {
		// A null handler leaves any handler from an earlier call in place; if none was ever set,
		// the message is built but dropped.
		if(null != handler){
			mHandler = handler;
		}
		noticeResult(117, getUrl());
    }
	
	/** Sends the result to the handler, if one was set. */
	private void noticeResult(int state, Object object) {
		Message message = new Message();
		message.what = state;
		message.obj = object;
		if (null != mHandler) {
			mHandler.sendMessage(message);
		}
	}
	
}
