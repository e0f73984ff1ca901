/*
 * Posts a request and decrypts the reply with the RSA private key from MCHConstant. On status "1"
 * it reads the url inside the return_msg object, stores it with MCHConstant.setZhushouUrl and
 * sends it to the Handler as what 81. Bad input sends code 4. A failed network call or any other
 * status is only logged or ignored, so the caller receives no message in those cases.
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

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterToZSRequst {
	private static final String TAG = "RegisterToZSRequst";

	private HttpUtils http = new HttpUtils();
	private Handler mHandler = null;

	// ***** MEMBER OPERATION *****
	public RegisterToZSRequst(Handler handler) {
		if (handler != null) {
			mHandler = handler;
		}
	}

	// ***** PUBLIC OPERATION *****
	public void post(String url, RequestParams params) {

		if (TextUtils.isEmpty(url) || params == null) {

			MCLog.e(TAG, "fun#post url is null add params is null");

			noticeResult(4, "url未设或参数为空");
		}
		else {

			MCLog.e(TAG, "fun#post url = " + url);
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					MCLog.e(TAG, "onSuccess:" + responseInfo.result);
					String status = "0";
					// Holds a fallback text until the url is read. It is only used when status is
					// "1", and no exception path leaves status at "1".
					String zhushoutUrl = "数据解析异常";
					String result = "{}";
					try {
						result = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance()
								.getPrivateKey());
						MCLog.e(TAG, "result:" + result);
						JSONObject jobj = new JSONObject(result);
						status = jobj.optString("status");
						// If return_msg is not a JSON object this is null, the next line throws
						// NullPointerException, and the generic catch resets status to "0".
						JSONObject retJobj = jobj.optJSONObject("return_msg");
						zhushoutUrl = retJobj.optString("url");

					} catch (JSONException e) {
						status = "0";

					} catch (UnsupportedEncodingException e) {
						zhushoutUrl = "数据异常";
						status = "0";

					} catch (Exception e) {
						status = "0";
					}
					if ("1".equals(status)) {// 请求成功

						MCHConstant.getInstance().setZhushouUrl(zhushoutUrl);
						noticeResult(81, zhushoutUrl);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// Only logged; no Handler message is sent for a network failure.
					MCLog.e(TAG, "onFailure" + msg);
				}

			});
		}
	}

	// ***** PRIVATE OPERATION *****

	private void noticeResult(int what, Object obj) {
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		if (mHandler != null) {
			mHandler.sendMessage(message);
		}
	}

}
