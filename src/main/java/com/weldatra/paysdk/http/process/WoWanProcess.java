/*
 * Builds a signed query URL from the shared configuration. getUrl first stores client, user id,
 * game id, device id and timestamp in fields, then signs them in that order followed by the
 * merchant key with the MD5 helper.
 */
package com.weldatra.paysdk.http.process;

import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.PaykeyUtil;
import com.weldatra.paysdk.utils.TimeStampUtil;

public class WoWanProcess {
	private String client;
	private String uid;
	private String time;
	private String game_id;
	private String muid;
	private String sign;
	public String getUrl(){
		
		client = "1";
		//用户id
		uid = MCHConstant.getInstance().getUserId();
		time = TimeStampUtil.getTimeStamp();
		game_id = MCHConstant.getInstance().getGameId();
		//设备id
		muid = MCHConstant.getInstance().getImei();
		//签名
		sign = PaykeyUtil.stringToMD5(game_id + uid + client + muid + time + MCHConstant.getInstance().getMCHKEY());
		
		// The values are appended unencoded, and the query order differs from the signing order,
		// so the server must rebuild the signed text by name.
		return MCHConstant.getInstance().getWowan() + "?"
			+ "game_id=" + game_id
			+ "&user_id=" + uid
			+ "&client=" + client
			+ "&muid=" + muid
			+ "&time=" + time
			+ "&sign=" + sign;
			
	}

}
