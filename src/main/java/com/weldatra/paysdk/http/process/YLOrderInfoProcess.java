/*
 * Prepares a card-payment order in one of two ways, both reading the goods fields filled by the
 * setters and the shared configuration singletons. post puts goods, game, promotion and device
 * data into a map, serializes it with RequestParamUtil and sends it as the body of a POST through
 * YLOrderInfoRequest, which reports to the Handler. getUrl copies the same kind of data into the
 * scratch fields, signs a subset of them with MD5 and returns a GET URL instead. The setters must
 * run before either call, because neither method checks for missing goods data.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.YLOrderInfoRequest;
import com.weldatra.paysdk.utils.PaykeyUtil;
import com.weldatra.paysdk.utils.RequestParamUtil;
import com.weldatra.paysdk.utils.TimeStampUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class YLOrderInfoProcess {
	private String goodsName;
	private String goodsPrice;
	private String goodsDesc;
	/**
	 * getUrl overwrites this with player_level, so the empty default holds only until the first
	 * getUrl call.
	 */
	private String level = "";
	private String kaQuanId;
	private String client;
	private String code;
	private String time;
	private String game_id;
	private String price;
	private String user_id;
	private String sign;
	private String title;
	private String extend;
	private String payType;
	private String player_server;
	private String player_role;
	private String game_appid;
	private String game_name;
	private String promote_id;
	private String promote_account;
	private String is_test;
	private String version;
	private String game_ver;
	private String imei;
	private String player_level;
	/**
	 * server and role start empty, so getUrl sends empty player_server and player_role values when
	 * their setters were never called.
	 */
	private String server = "";
	private String role = "";
	public void setPlayer_level(String player_level){
		this.player_level = player_level;
	}
	public String getKaQuanId() {
		return kaQuanId;
	}
	public void setKaQuanId(String kaQuanId) {
		this.kaQuanId = kaQuanId;
	}
	public String getExtend() {
		return extend;
	}
	public void setExtend(String extend) {
		this.extend = extend;
	}
	public void setGoodsName(String goodsName){
		this.goodsName = goodsName;
	}
	public void setGoodsPrice(String goodsPrice){
		this.goodsPrice = goodsPrice;
	}
	public void setGoodsDesc(String goodsDesc){
		this.goodsDesc = goodsDesc;
	}
	public void post(Handler handler){
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", goodsName);
		map.put("price", goodsPrice);
		map.put("game_id", MCHConstant.getInstance().getGameId());
		map.put("game_name", MCHConstant.getInstance().getGameName());
		map.put("game_appid", MCHConstant.getInstance().getGameAppid());
		map.put("extend", extend);
		map.put("body", goodsDesc);
		// coupon_id is sent only for a non-null, non-empty coupon id; otherwise the key is absent
		// from the body.
		if (!(kaQuanId == null || kaQuanId.equals(""))) {
			map.put("coupon_id", kaQuanId);
		}
		map.put("promote_id", MCHConstant.getInstance().getPromoteId());
		map.put("promote_account", MCHConstant.getInstance().getPromoteAccount());
		map.put("code", payType);
		map.put("is_test", MCHConstant.getInstance().getIsTest());
		map.put("version", MCHConstant.getInstance().getVersion());
		// The body takes the user id from PersonalCenterModel, while getUrl takes it from
		// MCHConstant.
		map.put("user_id", PersonalCenterModel.getInstance().getUserId());
		map.put("imei", MCHConstant.getInstance().getImei());
		map.put("gps_adid", MCHConstant.getInstance().getAdid());
		map.put("device_type", MCHConstant.getInstance().getDevice_type());
		map.put("os_version", MCHConstant.getInstance().getOs_version());
		map.put("time", TimeStampUtil.getTimeStamp());
		map.put("network", MCHConstant.getInstance().getNetwork());
		map.put("opflag", MCHConstant.getInstance().getOpflag());
		map.put("osdesc", MCHConstant.getInstance().getOsdesc());
		map.put("client", "1");
		// HashMap keeps the last put, so these entries replace the imei and gps_adid values put
		// above; the body carries the true device ids.
		map.put("imei", MCHConstant.getInstance().getTrueImeiId());
		map.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
		map.put("android_id", MCHConstant.getInstance().getAndroidId());
		String paramStr = RequestParamUtil.getRequestParamString(map);
		RequestParams params = new RequestParams();
		try {
			// If the entity cannot be built, params becomes null and the check below sends
			// nothing, so the Handler receives no reply.
			params.setBodyEntity(new StringEntity(paramStr));
		} catch (UnsupportedEncodingException e) {
			params = null;
		}
		// A null handler also skips the request silently.
		if(handler != null && params != null){
			new YLOrderInfoRequest(handler).post(MCHConstant.getInstance().getYinLianPayUrl(), params);
		}
	}
	public void setPayType(String payType){
		this.payType = payType;
	}
	public String getServer() {
		return server;
	}
	public void setServer(String server) {
		this.server = server;
	}
	public String getRole() {
		return role;
	}
	public void setRole(String role) {
		this.role = role;
	}
	/**
	 * Each call stamps a fresh time, so two calls give different signatures even for the same
	 * order.
	 */
	public String getUrl(){
		client = "1";
		time = TimeStampUtil.getTimeStamp();
		game_id = MCHConstant.getInstance().getGameId();
		price = goodsPrice;
		user_id = MCHConstant.getInstance().getUserId();
		code = payType;
		title = goodsName;
		player_server = server;
		player_role = role;
		game_appid = MCHConstant.getInstance().getGameAppid();
		game_name = MCHConstant.getInstance().getGameName();
		promote_id = MCHConstant.getInstance().getPromoteId();
		promote_account = MCHConstant.getInstance().getPromoteAccount();
		is_test = MCHConstant.getInstance().getIsTest();
		game_ver = MCHConstant.getInstance().getGame_ver();
		level = player_level;
		version = MCHConstant.getInstance().getVersion();
		imei = MCHConstant.getInstance().getImei();
		// The signed text is the plain concatenation time, user_id, game_id, price, extend, key;
		// for example time "100", user "7", game "3", price "6", extend "x" gives "100736x"
		// followed by the key. A null extend enters as the text null.
		sign = PaykeyUtil.stringToMD5(time + user_id
									+game_id + price + extend 
									+ MCHConstant.getInstance().getMCHKEY());
		// Text fields that may hold spaces or non-ASCII characters go through encode; ids, prices
		// and flags are appended as they are.
		return MCHConstant.getInstance().getYinLianPayUrl() + "?"
		+ "client=" + client
		+ "&code=" + code
		+ "&time=" + time
		+ "&title=" + encode(title)
		+ "&player_server=" + encode(player_server)
		+ "&player_role=" + encode(player_role)
		+ "&game_appid=" + game_appid
		+ "&game_name=" + encode(game_name)
		+ "&promote_id=" + promote_id
		+ "&promote_account=" + encode(promote_account)
		+ "&is_test=" + is_test
		+ "&version=" + version
		+ "&game_ver=" + game_ver
		+ "&imei=" + imei
		+ "&player_level=" + level
		+ "&user_id=" + user_id
		+ "&game_id=" + game_id
		+ "&price=" + price
		+ "&extend=" + encode(extend)
		+ "&sign=" + sign;
	}

	/** The value URL-encoded (UTF-8) for the query; the sign above takes the raw values. */
	private static String encode(String value) {
		// String.valueOf turns a null into the text null before encoding, and if the charset is
		// refused the raw value is returned.
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

}
