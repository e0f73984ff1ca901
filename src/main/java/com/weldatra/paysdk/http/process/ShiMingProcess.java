/*
 * Builds a signed URL for the identity-verification page and hands it to the caller's Handler as a
 * message with what set to 103; no network request is made here.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.os.Message;

import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.PaykeyUtil;
import com.weldatra.paysdk.utils.TimeStampUtil;

public class ShiMingProcess {
	public Handler handler;
	private String client;
	private String uid;//用户ID
	private String time;//时间
	private String game_id;//游戏ID
	private String sign;//签名
	private String imei;//手机串号
	private String way;//实名认证方式
	private String version;//sdk版本
	private String promote_account;
	public void setWay(String way) {
		this.way = way;
	}


	public void post(Handler handler)
	{
		this.handler=handler;
		client="1";
		uid = MCHConstant.getInstance().getUserId();
		time=TimeStampUtil.getTimeStamp();
		version = MCHConstant.getInstance().getVersion();
		game_id=MCHConstant.getInstance().getGameId();
		promote_account=MCHConstant.getInstance().getPromoteAccount();
		imei=MCHConstant.getInstance().getTrueImeiId();
		// The sign is the MD5 of client, user id, game id and timestamp joined with the MCH key in
		// that order, so the key itself never appears in the URL.
		sign=PaykeyUtil.stringToMD5(client+uid+game_id+time+MCHConstant.getInstance().getMCHKEY());
		noticeResult(103,MCHConstant.getInstance().getShiMing()+"?client="+client+"&user_id="+uid+"&time="+time+"&game_id="+game_id+"&imei="+imei+"&beg="+way+"&promote_account="+promote_account+"&version="+version+"&sign="+sign);
		
	}
	
	
	
	//返回给游戏的效果
		private void noticeResult(int retCode, Object obj) {
			Message msg = new Message();
			msg.what = retCode;
			msg.obj = obj;
			// With a null Handler the URL is built but dropped.
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
}
