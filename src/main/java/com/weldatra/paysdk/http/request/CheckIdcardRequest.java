/*
 * Posts the caller's parameters with the shared session cookie store and reports a pass or fail to
 * a Handler. The reply is decrypted through RSAUtil with MCHConstant's private key and parsed as
 * JSON. Status "1" sends what 177 with an empty string; anything else sends what 178 with the
 * reply's return_msg.
 */
package com.weldatra.paysdk.http.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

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

import org.json.JSONObject;

public class CheckIdcardRequest {

	private static final String TAG = "CheckIdcardRequest";
	
	private Handler mHandler;
	private HttpUtils http;
	
	public CheckIdcardRequest(Handler handler){
		http = new HttpUtils();
		if(handler != null){
			mHandler = handler;
		}
	}
	
	public void post(String url, RequestParams params) {
		if (!TextUtils.isEmpty(url) && params != null) {
			MCLog.e(TAG,  "fun#post url = " + url);
			http.configCookieStore(VerifyCodeCookisStore.cookieStore);
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MCLog.e(TAG,  "onSuccess:" + responseInfo.result);
					try {
						String result = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance().getPrivateKey());
						Log.i("ym", result);
						JSONObject jsonObject = new JSONObject(result);
						String	status = jsonObject.optString("status");
						if ("1".equals(status)) {
							noticeResult(177, "");
						} else {
							// return_msg may be empty if the reply lacks it, because optString
							// then gives "".
							noticeResult(178, jsonObject.optString("return_msg"));
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						noticeResult(178, "解析数据异常");
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MCLog.e(TAG,  "onFailure" + msg);
					noticeResult(178, "网络异常");
				}
			});
		} else {
			MCLog.e(TAG, "fun#post url is null add params is null");
			// Invalid arguments report 178 at once, before any request is made.
			noticeResult(178, "url未设或参数为空");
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
