/*
 * Reports a game role's data. Setters fill the role fields, and post builds the body through
 * getParamStr and sends it with a GameRoleRequest to the role collection URL. post takes no
 * handler, so this class returns no result to its caller.
 */
package com.weldatra.paysdk.http.process;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.GameRoleRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class GameRoleProcess {
	
	private static final String TAG = "GameRoleProcess";
	
	/**
	 * Role fields not set before post go out with these defaults: an empty type and "0" for the
	 * rest.
	 */
	private String type="";
	private String uid = "0";
	private String server_name = "0";
	private String player_name = "0";
	private String player_level = "0";
	private String ctime = "0";
	
	
	
	
	/**
	 * Setter values are put first, then shared MCHConstant and PersonalCenterModel values; a later
	 * put with an existing key replaces the earlier value.
	 */
	private String getParamStr() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("uid", uid);
		map.put("server_name", server_name);
		map.put("player_name", player_name);
		map.put("player_level", player_level);
		map.put("ctime", ctime);
		
		map.put("game_id", MCHConstant.getInstance().getGameId());
		map.put("game_name", MCHConstant.getInstance().getGameName());
        map.put("promote_id", MCHConstant.getInstance().getPromoteId());
        map.put("promote_account", MCHConstant.getInstance().getPromoteAccount());
		map.put("is_test", MCHConstant.getInstance().getIsTest());
        map.put("version", MCHConstant.getInstance().getVersion());
        map.put("game_ver", MCHConstant.getInstance().getGame_ver());
        map.put("user_id", PersonalCenterModel.getInstance().getUserId());
        map.put("gps_adid", MCHConstant.getInstance().getAdid());
		map.put("device_type", MCHConstant.getInstance().getDevice_type());
		map.put("os_version", MCHConstant.getInstance().getOs_version());
        map.put("network", MCHConstant.getInstance().getNetwork());
        map.put("opflag", MCHConstant.getInstance().getOpflag());
        map.put("osdesc", MCHConstant.getInstance().getOsdesc());
        map.put("os_desc", MCHConstant.getInstance().getOsdesc());
        // exp, fight, round and barrier are always sent as "0"; no setter changes them.
        map.put("exp", "0");
        map.put("fight", "0");
        map.put("round", "0");
        map.put("barrier", "0");
        map.put("client", "1");
        map.put("imei", MCHConstant.getInstance().getTrueImeiId());
        // Replaces the gps_adid put earlier from getAdid, so getTrueGPSAdid is what is sent.
        map.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
        map.put("android_id", MCHConstant.getInstance().getAndroidId());
		MCLog.e(TAG, "fun#ptb_pay params:" + map.keySet());
		return RequestParamUtil.getRequestParamString(map);
	}
	
	public void post() {
		RequestParams params = new RequestParams();
		try {
			// getParamStr reads the role fields at this moment, so setters must be called before
			// post for their values to be included.
			params.setBodyEntity(new StringEntity(getParamStr()));
		} catch (UnsupportedEncodingException e) {
			MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
			params = null;
		}
		// If the body could not be built, params is null and no request is made.
		if (null != params ) {
			// GameRoleRequest is built with no handler, so any reply is dealt with inside that
			// request.
			GameRoleRequest request = new GameRoleRequest();
			request.post(MCHConstant.getInstance().getRoleCollUrl(), params);
		}else {
			MCLog.e(TAG, "fun#post handler is null or url is null");
		}
	}
	
	public void setType(String type) {
		this.type = type;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setServer_name(String server_name) {
		this.server_name = server_name;
	}
	public void setPlayer_name(String player_name) {
		this.player_name = player_name;
	}
	public void setPlayer_level(String player_level) {
		this.player_level = player_level;
	}
	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
	
}
