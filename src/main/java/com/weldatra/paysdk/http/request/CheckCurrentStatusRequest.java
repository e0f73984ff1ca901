/*
 * Queries server settings by POST and, on status "1", stores the returned registration protocol
 * link, privacy protocol link, poll address, registration token and login flag in the MCHConstant
 * singleton. The reply is decrypted through RSAUtil with MCHConstant's private key and parsed as
 * JSON. The handler gets what 67 with return_msg on success, or what 68 with a message on any
 * failure.
 */
package com.weldatra.paysdk.http.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RSAUtil;
import com.weldatra.paysdk.utils.VerifyCodeCookisStore;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckCurrentStatusRequest {

	private static final String TAG = "CheckCurrentStatusRequest";
	
	private Handler mHandler;
	private HttpUtils http;
	
	public CheckCurrentStatusRequest(Handler handler){
		http = new HttpUtils();
		if(handler != null){
			mHandler = handler;
		}
	}
	
	public void post(String url, RequestParams params) {
		if (!TextUtils.isEmpty(url) && params != null) {
			MCLog.e(TAG,  "fun#post url = " + url);
			// Cookies come from the shared VerifyCodeCookisStore.cookieStore, so this request
			// sends and keeps the same session cookies as other requests configured with that
			// store.
			http.configCookieStore(VerifyCodeCookisStore.cookieStore);
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MCLog.e(TAG,  "onSuccess:" + responseInfo.result);
					String status = "0";
					String return_msg = "数据解析异常";
					String reg_protocol = "";
					String wowan = "";
					String lunXunUrl = "";
					String reg_token = "";
					String privacy_protocol = "";
					try {
						String result = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance().getPrivateKey());
						MCLog.e(TAG, "result:" + result);
						JSONObject jsonObject = new JSONObject(result);
						status = jsonObject.optString("status");
						return_msg = jsonObject.optString("return_msg");
						reg_protocol = jsonObject.optString("reg_protocol");
						// The reply keys differ from the setter names: "5w_login" goes to setWowan
						// and "api_poll" goes to setLunXunUrl. Absent keys give empty strings.
						wowan = jsonObject.optString("5w_login");
						lunXunUrl = jsonObject.optString("api_poll");
						reg_token = jsonObject.optString("reg_token");
						privacy_protocol = jsonObject.optString("privacy_protocol");
					} catch (JSONException e) {
						status = "0";
					} catch (UnsupportedEncodingException e) {
						status = "0";
						return_msg = "数据异常";
					} catch (Exception e) {
						status = "0";
					}
					if ("1".equals(status)) {
						// The message is queued before the values are stored, so a handler that
						// reads MCHConstant relies on running after this callback returns. On any
						// other status MCHConstant is left unchanged.
						noticeResult(67, return_msg);
						//注册协议链接
						MCHConstant.getInstance().setReg_protocol(reg_protocol);
						MCHConstant.getInstance().setWowan(wowan);
						MCHConstant.getInstance().setLunXunUrl(lunXunUrl);
						MCHConstant.getInstance().setReg_token(reg_token);
						MCHConstant.getInstance().setPrivacy_protocol(privacy_protocol);
					} else {
						noticeResult(68, return_msg);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MCLog.e(TAG,  "onFailure" + msg);
					noticeResult(68, "网络异常");
				}
			});
		} else {
			MCLog.e(TAG, "fun#post url is null add params is null");
			// Invalid arguments use what 4, not 68.
			noticeResult(4, "url未设或参数为空");
		}
	}
	
	private void noticeResult(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}
}
