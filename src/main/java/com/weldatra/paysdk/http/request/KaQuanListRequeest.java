/*
 * Posts a card-coupon list request and reports the outcome to a Handler as a Message. post checks
 * its inputs and sends an asynchronous POST. The callback passes the body through RSAUtil.decrypt
 * with the key MCHConstant holds, then reads status and return_msg. On status "1" it parses
 * return_msg with Gson into a KaQuanInfo. Every outcome goes through noticeResult: what 136
 * carries the KaQuanInfo, and what 137 carries a text for bad input, a non-"1" status or a network
 * failure.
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
import com.weldatra.paysdk.entity.KaQuanInfo;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RSAUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *
 * 我的卡券请求
 *
 */
public class KaQuanListRequeest {
	private static final String TAG = "MyBoxRequest";
	/**
	 * One HttpUtils per instance, reused by every post call on it.
	 */
	private HttpUtils http = new HttpUtils();
	/**
	 * Stays null when the constructor gets null, and then noticeResult silently drops every
	 * result.
	 */
	private Handler mHandler;

	public KaQuanListRequeest(Handler handler){
		if (handler != null) {
			this.mHandler = handler;
		}
	}

	/*
	*
	* 卡券列表请求
	*/
	public void post(final String url,RequestParams params) {
		// An empty url or null params fails at once with what 137, before any network call.
		if (TextUtils.isEmpty(url) || params == null) {
			MCLog.e(TAG, "fun#post url is null add params is null");
			noticeResult(137, "url未设或参数为空");
			return;
		}
		MCLog.e(TAG, "fun#post url = " + url);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MCLog.e(TAG, "onSuccess:" + responseInfo.result);
				// These defaults survive when decryption or parsing throws, so any exception ends
				// on the failure branch below.
				String status = "0";
				String return_msg = "数据解析异常";
				try {
					String result = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance().getPrivateKey());
					MCLog.e(TAG, "result:" + result);
					JSONObject jsonObject = new JSONObject(result);
					// optString yields "" for a missing key, so a reply without status is a
					// failure: {"return_msg":"x"} gives status "" and what 137.
					status = jsonObject.optString("status");
					return_msg = jsonObject.optString("return_msg");

				} catch (JSONException e) {
					status = "0";
				} catch (UnsupportedEncodingException e) {
					status = "0";
					return_msg = "数据异常";
				} catch (Exception e) {
					status = "0";
				}
				if ("1".equals(status)) {
					Gson gson = new Gson();
					// Here return_msg is itself a JSON text, the payload that KaQuanInfo maps.
					KaQuanInfo kaQuanInfo = gson.fromJson(return_msg,KaQuanInfo.class);
					noticeResult(136, kaQuanInfo);
				} else {
					// The failure branch sends the fixed text "0", not the server's return_msg.
					noticeResult(137, "0");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MCLog.e(TAG, "onFailure" + msg);
				noticeResult(137, "网络异常");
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
