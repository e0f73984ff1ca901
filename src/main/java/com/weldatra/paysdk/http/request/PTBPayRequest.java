/*
 * Sends one platform-currency payment POST and turns its outcome into a Message for the caller's
 * Handler. post checks its arguments, then hands the request to xUtils' HttpUtils, whose callback
 * decrypts the reply with MCHConstant's private key before reading it as JSON. Every branch,
 * including decryption and parse failures, ends in noticeResult. The only state shared beyond the
 * instance is MCHConstant's out_trade_no. With bad arguments the failure message is sent from
 * within post itself, before it returns.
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
import com.weldatra.paysdk.entity.PTBPayResult;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RSAUtil;

import org.json.JSONObject;

/**
 * Platform-currency payment. Status "1" keeps pay_order_number as MCHConstant's out_trade_no and
 * posts 22 with a PTBPayResult; anything else, missing arguments and network errors included,
 * posts 23 with a text.
 */
public class PTBPayRequest {
	private static final String TAG = "PTBPayRequest";

	HttpUtils http = new HttpUtils();
	Handler mHandler;

	/**
	 * A null handler leaves mHandler null, so noticeResult drops every result without notice.
	 */
	public PTBPayRequest(Handler handler) {
		if (handler != null) {
			mHandler = handler;
		}
	}

	public void post(String url, RequestParams params) {
		// An empty url or null params never reaches the network.
		if (TextUtils.isEmpty(url) || params == null) {
			MCLog.e(TAG, "fun#post url is null add params is null");
			noticeResult(23, "参数异常");
			return;
		}
		MCLog.e(TAG, "fun#post url = " + url);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String data = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance().getPrivateKey());
					MCLog.e(TAG, "result:" + data);
					JSONObject jb = new JSONObject(data);
					String msg = jb.optString("return_msg");
					// Only the exact string "1" counts as success; a missing status reads as ""
					// through optString and takes the failure branch.
					if ("1".equals(jb.optString("status"))) {
						MCHConstant.getInstance().setOut_trade_no(jb.optString("pay_order_number"));
						noticeResult(22, new PTBPayResult());
					} else {
						noticeResult(23, TextUtils.isEmpty(msg) ? "支付失败" : msg);
					}
				} catch (Exception e) {
					MCLog.e(TAG, "fun#onSuccess parse error:" + e);
					// Reached for decryption errors as well as malformed JSON, since both run
					// inside the same try.
					noticeResult(23, "服务器异常");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MCLog.e(TAG, "onFailure" + msg);
				noticeResult(23, "网络异常");
			}
		});
	}

	/**
	 * The handler tells the outcomes apart by what; obj is a PTBPayResult for 22 and a String for
	 * 23.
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
