/*
 * Fetches the personal-center message list and reports to a Handler. The decrypted reply's status
 * decides the outcome. Status "1" sends what 134 with return_msg parsed by Gson into a
 * MessageInfo. Any other status, a decode or parse exception, bad input or a network failure sends
 * what 135 with a text.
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
import com.weldatra.paysdk.entity.MessageInfo;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RSAUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *
 * 个人中心 消息 请求
 *
 */
public class MessageListRequest {
	private static final String TAG = "MyBoxRequest";
	private HttpUtils http = new HttpUtils();
	private Handler mHandler;

	/**
	 * A null handler leaves mHandler null, so results are then dropped.
	 */
	public MessageListRequest(Handler handler){
		if (handler != null) {
			this.mHandler = handler;
		}
	}

	/*
	*
	* 消息列表请求
	*/
	public void post(final String url,RequestParams params) {
		if (TextUtils.isEmpty(url) || params == null) {
			MCLog.e(TAG, "fun#post url is null add params is null");
			// Rejects an empty url or null params at once, with no request sent.
			noticeResult(135, "url未设或参数为空");
			return;
		}
		MCLog.e(TAG, "fun#post url = " + url);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MCLog.e(TAG, "onSuccess:" + responseInfo.result);
				String status = "0";
				// Stays empty if decryption or parsing throws; only the status "1" branch reads
				// it.
				String return_msg = "";
				try {
					String result = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance().getPrivateKey());
					MCLog.e(TAG, "result:" + result);
					JSONObject jsonObject = new JSONObject(result);
					status = jsonObject.optString("status");
					return_msg = jsonObject.optString("return_msg");

				} catch (JSONException | UnsupportedEncodingException e) {
					status = "0";
				} catch (Exception e) {
					status = "0";
				}
				// The match is exact. Status "2", "" or " 1" all lead to what 135 with the text
				// "0".
				if ("1".equals(status)) {
					Gson gson = new Gson();
					// return_msg holds the JSON that MessageInfo maps.
					MessageInfo messageInfo = gson.fromJson(return_msg,MessageInfo.class);
					noticeResult(134, messageInfo);
				} else {
					noticeResult(135, "0");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MCLog.e(TAG, "onFailure" + msg);
				// A transport failure shares code 135 with server rejection; only the text
				// differs.
				noticeResult(135, "网络异常");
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
