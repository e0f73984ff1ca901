/*
 * Creates a pay-page order on the server and hands the resulting URL or error text to the caller's
 * Handler. post rejects an empty url or null params at once, otherwise sends an asynchronous POST;
 * the reply is decrypted with MCHConstant's private key and parsed as JSON. The one piece of
 * shared state is MCHConstant's out_trade_no, written on success. obj is a String for both
 * outcomes, so the handler tells them apart only by what.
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

import org.json.JSONObject;

/**
 * Pay-page order. Status "1" stores the order number and posts 34 with pay_url; anything else,
 * missing arguments and network errors included, posts 35 with a text.
 */
public class WFTOrderInfoRequest {
	private static final String TAG = "WFTOrderInfoRequest";

	HttpUtils http = new HttpUtils();
	Handler mHandler;

	public WFTOrderInfoRequest(Handler handler) {
		if (handler != null) {
			mHandler = handler;
		}
	}

	public void post(String url, RequestParams params) {
		if (TextUtils.isEmpty(url) || params == null) {
			MCLog.e(TAG, "fun#post url is null add params is null");
			noticeResult(35, "参数异常");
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
					// and takes the failure branch.
					if ("1".equals(jb.optString("status"))) {
						// Stored before the message goes out, so case 34's tracking call reads
						// this order's number.
						MCHConstant.getInstance().setOut_trade_no(jb.optString("pay_order_number"));
						// optString gives "" when pay_url is missing, so a success message can
						// carry an empty URL.
						noticeResult(34, jb.optString("pay_url"));
					} else {
						// An empty return_msg is replaced by a default, so this branch never posts
						// an empty text.
						noticeResult(35, TextUtils.isEmpty(msg) ? "下单失败" : msg);
					}
				} catch (Exception e) {
					MCLog.e(TAG, "fun#onSuccess parse error:" + e);
					// Covers decryption failures and malformed JSON alike.
					noticeResult(35, "服务器异常");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MCLog.e(TAG, "onFailure" + msg);
				noticeResult(35, "网络异常");
			}
		});
	}

	private void noticeResult(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		// With no handler the order number is still stored but nobody is told.
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}
}
