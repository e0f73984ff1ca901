/*
 * Queries which payment channels are enabled and reports to a Handler. Before sending, it attaches
 * the shared VerifyCodeCookisStore cookie store. The decrypted reply is written into MCHConstant
 * and mapped whole by Gson into a PaySwitchInfo. The outcome follows status. "1" sends what 69
 * with the PaySwitchInfo. "0" sends what 1130 with the raw JSONObject. Anything else sends what 70
 * with return_msg. A network failure sends 70, and bad input sends 4.
 */
package com.weldatra.paysdk.http.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.entity.PaySwitchInfo;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RSAUtil;
import com.weldatra.paysdk.utils.VerifyCodeCookisStore;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * ClassName: PaySwitchRequest 查询渠道支付请求
 *
 */
public class PaySwitchRequest {
	private static final String TAG = "PaySwitchRequest";
	private HttpUtils http = new HttpUtils();
	private Handler mHandler;

	public PaySwitchRequest(Handler handler) {
		if (handler != null) {
			this.mHandler = handler;
		}
	}

	public void post(final String url, RequestParams params) {
		if (TextUtils.isEmpty(url) || params == null) {
			MCLog.e(TAG, "fun#post url is null add params is null");
			// Bad input ends here with what 4, so no cookie store is attached and nothing is sent.
			noticeResult(4, "url未设或参数为空");
			return;
		}
		MCLog.e(TAG, "fun#post url = " + url);
		// The shared store is used, so cookies kept there by earlier requests go out with this
		// one, and any cookies set by this reply are kept for later ones.
		http.configCookieStore(VerifyCodeCookisStore.cookieStore);

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MCLog.e(TAG, "onSuccess:" + responseInfo.result);
				// "-2" differs from both "0" and "1", so an exception always lands on the third
				// branch and never looks like the "0" case.
				String status = "-2";
				String return_msg = "数据解析异常";
				JSONObject jsonObject = null;
				PaySwitchInfo switchInfo = null;
				try {
					String result = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance().getPrivateKey());
					MCLog.e(TAG, "result:" + result);
				jsonObject = new JSONObject(result);
					status = jsonObject.optString("status");
					return_msg = jsonObject.optString("return_msg");
					// down_number goes to setQqNum and up_text to setPhoneNum before status is
					// checked. They are stored even when status is not "1", and a missing key
					// stores "".
					String upText = jsonObject.optString("up_text");
					String downNumber = jsonObject.optString("down_number");
					MCHConstant.getInstance().setQqNum(downNumber);
					MCHConstant.getInstance().setPhoneNum(upText);
					Gson gson=new Gson();
					// Gson maps the whole decrypted object here, not just return_msg.
					switchInfo=gson.fromJson(jsonObject.toString(),PaySwitchInfo.class);

				} catch (JSONException e) {
					status = "-2";
					return_msg = "数据解析异常";
				} catch (UnsupportedEncodingException e) {
					status = "-2";
					return_msg = "数据异常";
				} catch (Exception e) {
					status = "-2";
					return_msg = "数据解析异常";
				}
				if ("1".equals(status)) {
					noticeResult(69, switchInfo);
				}else if ("0".equals(status)) {
					// jsonObject is non-null here, because status can only become "0" after the
					// reply was parsed.
					noticeResult(1130, jsonObject);
				} else {
					// For example, a decrypt failure leaves status "-2" and sends 70 with the
					// default parse-error text.
					noticeResult(70, return_msg);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MCLog.e(TAG, "onFailure" + msg);
				noticeResult(70, "网络异常");
			}
		});
	}

	/*
	 * 通知返回结果
	 */
	private void noticeResult(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

}
