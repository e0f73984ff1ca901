/*
 * Collects one platform-currency order and posts it through PTBPayRequest, whose reply arrives on
 * the Handler. The caller fills the goods, player and order fields with the setters, then calls
 * post. user_id is taken from PersonalCenterModel and the game and device fields from MCHConstant
 * at that moment. The map is turned into a body string by RequestParamUtil and sent as the entity
 * of the request.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.PTBPayRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 平台币支付
 *
 * Pays an order with the user's platform currency. The result comes back as what 22 with a
 * PTBPayResult or 23 with a String.
 */
public class PTBPayProcess {
	private static final String TAG = "PTBPayProcess";

	private String goodsName;
	private String goodsPrice;
	private String kaQuanId;
	private String extend;
	private String server;
	private String role;
	/**
	 * level starts as "" while the other order fields start null, so player_level is put as ""
	 * rather than null when setLevel is never called.
	 */
	private String level = "";
	private String ex_no;
	private String code;

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public void setKaQuanId(String kaQuanId) {
		this.kaQuanId = kaQuanId;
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

	public void setLevel(String level) {
		this.level = level;
	}

	public void setEx_no(String ex_no) {
		this.ex_no = ex_no;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * With a null handler it only logs and returns, so no 22 or 23 is posted.
	 */
	public void post(Handler handler) {
		if (handler == null) {
			MCLog.e(TAG, "fun#post handler is null");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", goodsName);
		map.put("price", goodsPrice);
		map.put("extend", extend);
		map.put("player_server", server);
		map.put("player_role", role);
		map.put("player_level", level);
		map.put("ex_no", ex_no);
		// coupon_id is left out of the map entirely when no coupon was set (null or ""), rather
		// than being sent empty.
		if (!TextUtils.isEmpty(kaQuanId)) {
			map.put("coupon_id", kaQuanId);
		}
		// code is whatever setCode was given, passed on unchecked and null when never set.
		map.put("code", code);
		// user_id is read when post runs, not when the setters ran, so it follows whichever user
		// PersonalCenterModel holds at that moment.
		map.put("user_id", PersonalCenterModel.getInstance().getUserId());
		map.put("game_id", MCHConstant.getInstance().getGameId());
		map.put("game_name", MCHConstant.getInstance().getGameName());
		map.put("game_appid", MCHConstant.getInstance().getGameAppid());
		map.put("promote_id", MCHConstant.getInstance().getPromoteId());
		map.put("promote_account", MCHConstant.getInstance().getPromoteAccount());
		map.put("is_test", MCHConstant.getInstance().getIsTest());
		map.put("version", MCHConstant.getInstance().getVersion());
		map.put("game_ver", MCHConstant.getInstance().getGame_ver());
		map.put("device_type", MCHConstant.getInstance().getDevice_type());
		map.put("os_version", MCHConstant.getInstance().getOs_version());
		map.put("network", MCHConstant.getInstance().getNetwork());
		map.put("opflag", MCHConstant.getInstance().getOpflag());
		map.put("osdesc", MCHConstant.getInstance().getOsdesc());
		map.put("os_desc", MCHConstant.getInstance().getOsdesc());
		map.put("client", "1");
		map.put("imei", MCHConstant.getInstance().getTrueImeiId());
		map.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
		map.put("android_id", MCHConstant.getInstance().getAndroidId());
		String postSign = RequestParamUtil.getRequestParamString(map);

		RequestParams params = new RequestParams();
		// Only the key set is logged, so values such as price and code stay out of the log, while
		// the list still shows whether coupon_id was included.
		MCLog.e(TAG, "fun#ptb_pay params:" + map.keySet());
		if (TextUtils.isEmpty(postSign)) {
			MCLog.e(TAG, "fun#post param is null");
			params = null;
		} else {
			try {
				// StringEntity(String) encodes with ISO-8859-1, the HttpCore default.
				params.setBodyEntity(new StringEntity(postSign));
			} catch (UnsupportedEncodingException e) {
				params = null;
				MCLog.e(TAG, "fun#ptb_pay UnsupportedEncodingException:" + e);
			}
		}
		// Null params are reported by the request as what 23, which closes the caller's tip.
		new PTBPayRequest(handler).post(MCHConstant.getInstance().getPTBPayUrl(), params);
	}
}
