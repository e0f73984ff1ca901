/*
 * Fetches public switch settings and reports to a Handler. The request uses the shared
 * VerifyCodeCookisStore cookie store. The decrypted reply's return_msg goes to the receiver as an
 * unparsed string: what 73 when status is "1", and what 80 otherwise. A network failure sends 70,
 * and bad input sends 4.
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

/*
 * 查询公共开关信息请求
 */
public class PublicSwitchRequest {
	private static final String TAG = "PublicSwitchRequest";
	private HttpUtils http = new HttpUtils();
	private Handler mHandler;
	

	/**
	 * A null handler leaves mHandler null, so noticeResult then drops results.
	 */
	public PublicSwitchRequest(Handler handler) {
		if (handler != null) {
			this.mHandler = handler;
		}
	}

	/*
	 * 获取公共开关信息
	 */
	public void post(final String url, RequestParams params) {
		if (TextUtils.isEmpty(url) || params == null) {
			MCLog.e(TAG, "fun#post url is null add params is null");
			// Input failure returns before the cookie store is attached or a request is sent.
			noticeResult(4, "url未设或参数为空");
			return;
		}
		MCLog.e(TAG, "fun#post url = " + url);
		// Cookies in the shared store go out with this request, and any set by the reply stay
		// there for later requests that use the store.
		http.configCookieStore(VerifyCodeCookisStore.cookieStore);

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MCLog.e(TAG, "onSuccess:" + responseInfo.result);
				String status = "0";
				// This default reaches the handler with 80 when decryption or parsing throws
				// first. An UnsupportedEncodingException replaces it with the data-error text.
				String return_msg = "数据解析异常";
				try {
					String result = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance().getPrivateKey());
					MCLog.e(TAG, "result:" + result);
					JSONObject jsonObject = new JSONObject(result);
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
					// The receiver gets return_msg as a raw string and must parse it itself.
					noticeResult(73, return_msg);
				} else {
					// The server's own text is forwarded on rejection. For example, status "0"
					// with return_msg "closed" sends 80 with "closed".
					noticeResult(80, return_msg);					
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MCLog.e(TAG, "onFailure" + msg);
				// The transport failure uses 70, apart from both the 73 and 80 response codes.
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
