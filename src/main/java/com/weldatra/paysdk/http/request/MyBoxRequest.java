/*
 * Requests the MyBox list and reports to a Handler. The reply is decrypted and its status read.
 * Status "1" sends what 99 with return_msg parsed into a MyBoxInfo. A non-"1" status or any decode
 * or parse exception sends what 100. A network failure sends what 70, and bad input sends what 4.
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
import com.weldatra.paysdk.entity.MyBoxInfo;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RSAUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *
 * MyBox 列表请求
 *
 */
public class MyBoxRequest {
	private static final String TAG = "MyBoxRequest";
	private HttpUtils http = new HttpUtils();
	private Handler mHandler;

	/**
	 * With a null handler, mHandler stays null and results are dropped.
	 */
	public MyBoxRequest(Handler handler){
		if (handler != null) {
			this.mHandler = handler;
		}
	}

	/*
	*
	* MyBox 列表请求
	*/
	public void post(final String url,RequestParams params) {
		if (TextUtils.isEmpty(url) || params == null) {
			MCLog.e(TAG, "fun#post url is null add params is null");
			// An empty url or null params end here with what 4, before any network call.
			noticeResult(4, "url未设或参数为空");
			return;
		}
		MCLog.e(TAG, "fun#post url = " + url);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MCLog.e(TAG, "onSuccess:" + responseInfo.result);
				String status = "0";
				// Only the status "1" branch reads return_msg; the failure branch sends a fixed
				// text instead.
				String return_msg = "数据解析异常";
				try {
					String result = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance().getPrivateKey());
					MCLog.e(TAG, "result:" + result);
					JSONObject jsonObject = new JSONObject(result);
					// A missing status gives "" through optString, which goes to what 100.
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
					// return_msg is the JSON text that MyBoxInfo maps.
					MyBoxInfo myBoxInfo = gson.fromJson(return_msg,MyBoxInfo.class);
					noticeResult(99, myBoxInfo);
				} else {
					// Server rejection and decode errors share what 100, while transport errors
					// below use 70.
					noticeResult(100, "网络异常");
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
