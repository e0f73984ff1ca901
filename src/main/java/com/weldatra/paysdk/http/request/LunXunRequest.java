/*
 * Posts a polling request. On success the raw response text is shown in a short Toast on the
 * stored Context, and no Message is sent. Bad input and network failure both send what 160 to the
 * Handler. The body is shown as received, with no decryption or JSON parsing.
 */
package com.weldatra.paysdk.http.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.paysdk.utils.MCLog;

/**
 * 
 * 
 * ClassName: LunXunRequest 轮询池请求
 *
 */
public class LunXunRequest {
	private static final String TAG = "LunXunRequest";
	private HttpUtils http = new HttpUtils();
	private Handler mHandler;
	private Context context;

	public LunXunRequest(Handler handler,Context context) {
		if (handler != null) {
			this.mHandler = handler;
		}
		// Kept for the Toast in onSuccess. Unlike the handler, it is stored even when null.
		this.context=context;
	}

	public void post(final String url, RequestParams params) {
		// The success path comes first here; the else branch below reports what 160 without any
		// network call.
		if (!TextUtils.isEmpty(url) && params != null) {

			MCLog.e(TAG, "fun#post url = " + url);

			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					//轮询池数据
					Toast.makeText(context,responseInfo.result,Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MCLog.e(TAG, "onFailure" + msg);
					// This uses the same code 160 as the input check, so a receiver can only tell
					// the two apart by the text.
					noticeResult(160, "网络异常");
				}
			});
		} else {
			MCLog.e(TAG, "fun#post url is null add params is null");
			noticeResult(160, "url未设或参数为空");
			return;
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
