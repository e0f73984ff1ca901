/*
 * Loads user profile fields by POST, decrypts the reply through RSAUtil with MCHConstant's private
 * key, and maps the JSON fields onto a new ChannelAndGameinfo. A status of "1" sends what 37 with
 * that object. A status of "-1", any other status, a network failure, bad arguments and parse
 * errors all send what 38 with a text, because noticeResult picks msg.obj by the what code. The
 * push-address fields are not set on the returned object but on the channelAndGame held by the
 * PersonalCenterModel singleton, and they are written before the 37 message is queued.
 */
package com.weldatra.paysdk.http.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.entity.ChannelAndGameinfo;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RSAUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User info. Status "1" posts the reply's user, centre switches and push address (websocket_ip,
 * websocket_port, websocket_msg, which MyWebSocket reads from the session).
 */
public class FindPwdUserInfoRequest {

	private static final String TAG = "UserInfoRequest";
	HttpUtils http;
	Handler mHandler;
	
	public FindPwdUserInfoRequest(Handler handler) {
		http = new HttpUtils();
		if(handler != null){
			mHandler = handler;
		}
	}

	public void post(String url, RequestParams params) {
		if (!TextUtils.isEmpty(url) && params != null) {
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MCLog.e(TAG, "onSuccess:"+ responseInfo.result);
					// It reaches the handler only when status is "1".
					ChannelAndGameinfo userinfo = new ChannelAndGameinfo();
					try {
						String result = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance().getPrivateKey());
						MCLog.e(TAG, "result:" + result);
						JSONObject json = new JSONObject(result);
						String status = json.optString("status");
						if ("1".equals(status)) {
							// optString yields "" for a missing key, so trim() never sees null; an
							// empty phone, or the literal text "null", is stored as "".
							String phone = json.optString("phone").trim();
							if (TextUtils.isEmpty(phone) || "null".equals(phone)) {
								phone = "";
							}
							userinfo.setPhoneNumber(phone); 
							userinfo.setAccount(json.optString("account"));
							userinfo.setNikeName(json.optString("nike_name"));
							// platform_money falls back to "0" when absent, while idcards_dstatus
							// below falls back to null rather than "".
							userinfo.setPlatformMoney(json.optString("platform_money", "0"));
							userinfo.setGameName(json.optString("game_name"));
							// fanli goes through stringToFloat, so a missing or unparsable value
							// becomes 0.
							userinfo.setFanli(stringToFloat(json.optString("fanli")));
							userinfo.setAlert_tip(json.optString("alert_tip"));
							userinfo.setAlert_msg(json.optString("alert_msg"));
							userinfo.setIdcards_dstatus(json.optString("idcards_dstatus", null));
							userinfo.setId(json.optString("id"));
							userinfo.setSysid(json.optString("sys_id"));
							userinfo.setIcon(json.optString("icon"));
							userinfo.setDengJiIconUrl(json.optString("deng_ji_icon_url"));
							userinfo.setNewKaQuan(json.optString("new_ka_quan"));
							userinfo.setNewMsg(json.optString("new_msg"));
							userinfo.setGift(json.optString("gift"));
							userinfo.setActivity(json.optString("activity"));
							userinfo.setCoupon(json.optString("coupon"));
							userinfo.setService(json.optString("service"));
							userinfo.setCoin(json.optString("coin"));
							userinfo.setChatroom(json.optString("chatroom"));
							userinfo.setH5game(json.optString("h5game"));
							userinfo.setSetting(json.optString("setting"));
							// These three values replace whatever an earlier reply stored on the
							// shared channelAndGame, not on userinfo.
							PersonalCenterModel.getInstance().channelAndGame.setWebsocket_ip(json.optString("websocket_ip"));
							PersonalCenterModel.getInstance().channelAndGame.setWebsocket_port(json.optString("websocket_port"));
							PersonalCenterModel.getInstance().channelAndGame.setWebsocket_msg(json.optString("websocket_msg"));
							noticeResult(37, userinfo, "");
						}else  if("-1".equals(status)){
							noticeResult(38, null, "用户不存在");
						}else{
							String return_msg = json.optString("return_msg");
							MCLog.e(TAG,"msg:"+return_msg);
							// An empty return_msg is replaced by a generic server-error text, so
							// this branch never sends an empty message.
							return_msg = TextUtils.isEmpty(return_msg) ? "服务器异常":return_msg;
							noticeResult(38, null, return_msg);
						}
					}catch (UnsupportedEncodingException e) {
						noticeResult(38, null, "数据异常");
						MCLog.e(TAG, "fun#get json e = " + e);
					}catch (JSONException e) {
						noticeResult(38, null, "数据解析异常");
						MCLog.e(TAG, "fun#get json e = " + e);
					}catch (Exception e) {
						noticeResult(38, null, "数据解析异常");
						MCLog.e(TAG, "fun#get json e = " + e);
					}
				}

				@Override
				public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
					MCLog.e(TAG, "fun#onFailure error = " + error.getExceptionCode());
					MCLog.e(TAG, "onFailure" + msg);
					noticeResult(38, null, "网络异常");
				}
			});
		} else {
			MCLog.e(TAG, "fun#post url is null add params is null");
			noticeResult(38, null, "参数为空");
		}
	}
	
	/**
	 * Returns 0 for null, empty or unparsable input. For example, "12.5" gives 12.5f, and "abc"
	 * gives 0 after the NumberFormatException is swallowed.
	 */
	protected float stringToFloat(String balance){
		if(TextUtils.isEmpty(balance)){
			return 0;
		}
		float amount = 0;
		try{
			amount = Float.parseFloat(balance);
		}catch(NumberFormatException e){
			
		}
		return amount;
	}
	
	/**
	 * msg.obj holds the error text for what 38 and the user object for every other code, so any
	 * new code must decide which of the two it carries.
	 */
	private void noticeResult(int what, ChannelAndGameinfo userInfo, String error) {
		Message msg = new Message();
		msg.what = what;
		// 失败时发送错误信息，成功时发送用户信息
		if (what == 38) {
			msg.obj = error;
		} else {
			msg.obj = userInfo;
		}
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}
}
