/*
 * Sends a message-update POST and reports only whether the transport succeeded. Any HTTP success
 * sends what 145. Bad input or a network failure sends what 146. The response body is never read
 * or decrypted.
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
import com.weldatra.paysdk.utils.MCLog;

/*
 *
 * 消息更新请求
 *
 */
public class MessageUpDateRequest {
	private static final String TAG = "MyBoxRequest";
	private HttpUtils http = new HttpUtils();
	private Handler mHandler;

	/**
	 * A null handler leaves mHandler unset, so noticeResult then sends nothing.
	 */
	public MessageUpDateRequest(Handler handler){
		if (handler != null) {
			this.mHandler = handler;
		}
	}

	/*
	*
	* 更新消息请求
	*/
	public void post(final String url,RequestParams params) {
		if (TextUtils.isEmpty(url) || params == null) {
			MCLog.e(TAG, "fun#post url is null add params is null");
			// Reports an empty url or null params straight away, with no network call.
			noticeResult(146, "url未设或参数为空");
			return;
		}
		MCLog.e(TAG, "fun#post url = " + url);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Every reply counts as success here, whatever status the server puts in the body.
				noticeResult(145, "成功");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MCLog.e(TAG, "onFailure" + msg);
				// Failure text goes with 146, the same code the input check uses.
				noticeResult(146, "网络异常");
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
