/*
 * Creates a JD wap payment order. The caller sets goods name, price, pay type, extend, server,
 * role, ex_no and optionally coupon id and level through setters, then calls post. getParamStr
 * merges those with game, promotion, device and user fields from the MCHConstant and
 * PersonalCenterModel singletons and joins them with RequestParamUtil. post wraps that string as a
 * StringEntity and has a JDWapOrderInfoRequest send it to the JD order URL, with the result going
 * to the caller's Handler. Values left unset are put into the map as null.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.JDWapOrderInfoRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 京东wap支付请求
 * 
 */
public class JDWapOrderInfoProcess {
	private static final String TAG = "JDWapOrderInfoProcess";
	private String goodsName;
	private String goodsPrice;
	private String goodsDesc;
	private String payType;
	private String kaQuanId;
	/**
	 * Defaults to "", so player_level is an empty string when setLevel is never called, while the
	 * other order fields stay null.
	 */
	private String level = "";
	private String extend;
	private String server;
	private String role;
	private String ex_no;

	public String getKaQuanId() {
		return kaQuanId;
	}

	public void setKaQuanId(String kaQuanId) {
		this.kaQuanId = kaQuanId;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	/**
	 * Public, so the body string can be built without sending; it reads the setter fields at call
	 * time.
	 */
	public String getParamStr() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("title", goodsName);
		map.put("price", goodsPrice);
		map.put("extend", extend);
		map.put("player_server", server);
		map.put("player_role", role);
		map.put("player_level", level);
		map.put("ex_no", ex_no);

		// A coupon id is added only when it is non-null and non-empty, so both null and "" leave
		// the coupon_id key out entirely.
		if (kaQuanId != null && !kaQuanId.equals("")) {
			map.put("coupon_id", kaQuanId);
		}
		map.put("game_id", MCHConstant.getInstance().getGameId());
		map.put("game_name", MCHConstant.getInstance().getGameName());
		map.put("game_appid", MCHConstant.getInstance().getGameAppid());
		map.put("promote_id", MCHConstant.getInstance().getPromoteId());
		map.put("version", MCHConstant.getInstance().getVersion());
		map.put("promote_account", MCHConstant.getInstance()
				.getPromoteAccount());
		map.put("is_test", MCHConstant.getInstance().getIsTest());
		// The pay type is sent under the key code.
		map.put("code", payType);
		map.put("user_id", PersonalCenterModel.getInstance().getUserId());
		map.put("imei", MCHConstant.getInstance().getImei());
		map.put("game_ver", MCHConstant.getInstance().getGame_ver());
		map.put("gps_adid", MCHConstant.getInstance().getAdid());
		map.put("device_type", MCHConstant.getInstance().getDevice_type());
		map.put("os_version", MCHConstant.getInstance().getOs_version());
		map.put("network", MCHConstant.getInstance().getNetwork());
		map.put("opflag", MCHConstant.getInstance().getOpflag());
		map.put("osdesc", MCHConstant.getInstance().getOsdesc());
		map.put("client", "1");
		// Replaces the imei and gps_adid put above, so the true IMEI and GPS ad id are what is
		// sent.
		map.put("imei", MCHConstant.getInstance().getTrueImeiId());
		map.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
		map.put("android_id", MCHConstant.getInstance().getAndroidId());

		MCLog.e(TAG, "fun#post postSign:" + map.keySet());

		return RequestParamUtil.getRequestParamString(map);
	}

	/**
	 * 京东平台订单请求
	 * 
	 * @param handler
	 */
	public void post(Handler handler) {
		// The body is built first, so getParamStr runs even when handler is null.
		RequestParams params = new RequestParams();
		String paramsString = getParamStr();
		try {
			params.setBodyEntity(new StringEntity(paramsString));
		} catch (UnsupportedEncodingException e) {
			MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
			params = null;
		}

		// A missing handler or a failed body only logs; no order is posted.
		if (handler == null || params == null) {
			MCLog.e(TAG, "fun#post handler is null or url is null");
		} else {
			JDWapOrderInfoRequest request = new JDWapOrderInfoRequest(handler);
			request.post(MCHConstant.getInstance().getJdOrderUrl(), params);
		}
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public void setGoodsDesc(String goodsDesc) {
		this.goodsDesc = goodsDesc;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getEx_no() {
		return ex_no;
	}

	public void setEx_no(String ex_no) {
		this.ex_no = ex_no;
	}
}
