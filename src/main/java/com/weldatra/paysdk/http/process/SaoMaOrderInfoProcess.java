/*
 * Posts an order request: the caller fills in goods, order and player fields through the setters,
 * then post packs them with the shared game, promoter, user and device values into one map,
 * encodes it with RequestParamUtil and posts it as the raw body through a SaoMaOrderInfoRequest
 * bound to the Handler. The type field picks the endpoint: the URL from getWxErWeiMaUrl for "010",
 * otherwise the one from getErWeiMaUrl. All setter calls must happen before post, which reads the
 * fields once while building the map.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.SaoMaOrderInfoRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 充值接口
 * 
 */
public class SaoMaOrderInfoProcess {

	private static final String TAG = "SaoMaOrderInfoProcess";

	/**
	 * 游戏侧订单号
	 */
	private String ex_no;

	private String goodsName; // 商品描述

	private String goodsPrice; // 商品费用
	
	/**
	 * 二维码类型
	 */
	private String payType;

	/**
	 * 区服(可为空)
	 */
	private String server = "";

	/**
	 * 角色(可为空)
	 */
	private String role = "";

	/**
	 * 等级(可为空)
	 */
	private String level = "";

	/**
	 * 订单附加参数
	 */
	private String extend;
	
	/**
	 * Optional; post adds it under coupon_id only when it is non-null and non-empty, so an empty
	 * id omits the key rather than sending an empty value.
	 */
	private String kaQuanId;

	/**
	 * 充值类型，"010" 时请求微信二维码地址
	 */
	private String type; 
	
	public String getKaQuanId() {
		return kaQuanId;
	}

	public void setKaQuanId(String kaQuanId) {
		this.kaQuanId = kaQuanId;
	}

	public String getEx_no() {
		return ex_no;
	}

	public void setEx_no(String ex_no) {
		this.ex_no = ex_no;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

		public void post(Handler handler) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("title", goodsName);
		paramsMap.put("price", goodsPrice);
		paramsMap.put("game_id", MCHConstant.getInstance().getGameId());
		paramsMap.put("game_name", MCHConstant.getInstance().getGameName());
		paramsMap.put("game_appid", MCHConstant.getInstance().getGameAppid());
		paramsMap.put("extend", this.extend);
		// server, role and level start as empty strings, so if their setters are never called
		// these keys still carry ""; fields with no initializer, such as ex_no and extend, carry
		// null instead.
		paramsMap.put("player_server", this.server);
		paramsMap.put("player_role", this.role);
		paramsMap.put("player_level", this.level);
		paramsMap.put("ex_no", this.ex_no);
		if (kaQuanId != null && !kaQuanId.equals(""))
		{
			paramsMap.put("coupon_id", kaQuanId);//优惠券id
		}
		paramsMap.put("promote_id", MCHConstant.getInstance().getPromoteId());
		paramsMap.put("promote_account", MCHConstant.getInstance().getPromoteAccount());
		// payType and type go to different keys: payType under code, type under type.
		paramsMap.put("code", this.payType);// 二维码类型
		paramsMap.put("type", this.type);
		paramsMap.put("is_test", MCHConstant.getInstance().getIsTest());
		paramsMap.put("version", MCHConstant.getInstance().getVersion());
		paramsMap.put("user_id", PersonalCenterModel.getInstance().getUserId());
		paramsMap.put("game_ver", MCHConstant.getInstance().getGame_ver());
		// This getAdid value is replaced a few lines down by the true GPS ad id under the same
		// key.
		paramsMap.put("gps_adid", MCHConstant.getInstance().getAdid());
		paramsMap.put("device_type", MCHConstant.getInstance().getDevice_type());// 硬件型号
		paramsMap.put("os_version", MCHConstant.getInstance().getOs_version());// 操作系统版本号
		
		paramsMap.put("imei", MCHConstant.getInstance().getTrueImeiId());
		paramsMap.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
		paramsMap.put("android_id", MCHConstant.getInstance().getAndroidId());
		
		paramsMap.put("network", MCHConstant.getInstance().getNetwork());
		paramsMap.put("opflag", MCHConstant.getInstance().getOpflag());
		paramsMap.put("osdesc",MCHConstant.getInstance().getOsdesc());
		paramsMap.put("client","1");
		
		String paramsStr = RequestParamUtil.getRequestParamString(paramsMap);
		RequestParams requestParams = new RequestParams();
		MCLog.e(TAG, "fun#post postSign:" + paramsMap.keySet());
		try {
			requestParams.setBodyEntity(new StringEntity(paramsStr));
		} catch (UnsupportedEncodingException e) {
			requestParams = null;
			MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
		}
		
		// The Handler is checked only after the map is built and encoded, so a null Handler leads
		// to the log line below and no request.
		if (handler != null && requestParams != null) {
			SaoMaOrderInfoRequest request = new SaoMaOrderInfoRequest(handler);
			// type must be set before post, since it is dereferenced here; for example "010"
			// selects getWxErWeiMaUrl, while "020" falls through to getErWeiMaUrl.
			if(type.equals("010"))
			{
				request.post(MCHConstant.getInstance().getWxErWeiMaUrl(), requestParams);
			}
			else{
			request.post(MCHConstant.getInstance().getErWeiMaUrl(), requestParams);
			}
		} else {
			MCLog.e(TAG, "fun#post handler is null or url is null");
		}
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setRole(String role) {
		this.role = role;
	}

}
