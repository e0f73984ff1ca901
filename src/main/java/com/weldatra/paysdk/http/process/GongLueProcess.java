/*
 * Builds the guide page URL with a signed query string. On each call getUrl refreshes its fields
 * with client "1", the user id, a new timestamp and the game id. It signs them and appends all
 * five to the configured base address.
 */
package com.weldatra.paysdk.http.process;

import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.PaykeyUtil;
import com.weldatra.paysdk.utils.TimeStampUtil;

/**
 * 携带参数的攻略url
 * 
 */
public class GongLueProcess {

	private String client;
	private String uid;
	private String time;
	private String game_id;
	private String sign;

	/**
	 * 获取拼接后的攻略url
	 * 
	 * @return url
	 */
	public String getUrl() {
		client = "1";
		uid = MCHConstant.getInstance().getUserId();
		time = TimeStampUtil.getTimeStamp();
		game_id = MCHConstant.getInstance().getGameId();
		// The sign is the MD5 of client, uid, game_id, time and the MCH key joined in that order.
		// For example, client "1", uid "42" and game_id "7" give "1427" + time + key. Changing the
		// order changes every sign.
		sign = PaykeyUtil.stringToMD5(client + uid + game_id + time
				+ MCHConstant.getInstance().getMCHKEY());

		StringBuffer url;
		// String.valueOf turns a null base address into the text "null" instead of throwing.
		url = new StringBuffer(String.valueOf(MCHConstant.getInstance().getGonglue()));
		url.append("?client=").append(client);
		url.append("&user_id=").append(uid);
		url.append("&game_id=").append(game_id);
		url.append("&time=").append(time);
		url.append("&sign=").append(sign);
		return url.toString();
	}
}
