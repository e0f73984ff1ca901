/*
 * Checks the result of a payment and reports to a Handler. The decrypted reply counts as paid only
 * when status is "1" and return_code is "success", which sends what 65. Every other case sends
 * what 66: an unpaid reply, any exception and a network failure. Bad input sends what 8 instead.
 * When MCHConstant's IsZfbPay flag is set, an unpaid reply sends an empty text and clears the
 * flag.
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
import com.weldatra.paysdk.utils.Base64DecoderException;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RSAUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 查询支付结果返回
 *
 */
public class PayVerifyRequest {
	private static final String TAG = "WFTWebVerifyRequest";
	/**
	 * These fields are package-private, unlike the private fields of the other requests.
	 */
	HttpUtils http = new HttpUtils();
	Handler mHandler;

	/*
	 * handler为当前页面的handler
	 */
	public PayVerifyRequest(Handler handler) {
		if (handler != null) {
			this.mHandler = handler;
		}
	}

	public void post(final String url, RequestParams params) {
		if (TextUtils.isEmpty(url) || params == null) {
			MCLog.e(TAG, "fun#post url is null add params is null");
			// Bad input uses code 8, unlike the 66 used by every response path.
			noticeResult(8, "参数异常");
			return;
		}
		MCLog.e(TAG, "fun#post url = " + url);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Logs the body as received, before decryption, under the tag "MyJson".
				MCLog.i("MyJson", responseInfo.result);
				try {
					String result = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance().getPrivateKey());
					JSONObject jsonObject = new JSONObject(result);

					// getString throws JSONException when a key is missing, so a reply without
					// status or return_code gives 66 with the server-data text rather than the
					// unpaid text.
					String retStatus = jsonObject.getString("status");
					String returnCode = jsonObject.getString("return_code");
					// Both values must match. Status "1" with return_code "fail" still goes to the
					// unpaid branch.
					if (retStatus.equals("1") && returnCode.equals("success")) {
						// 支付成功
						noticeResult(65, "支付成功");
					} else {
						// 未完成支付
						//支付宝成功跳转处理
						if(MCHConstant.getInstance().getIsZfbPay()){
							// The flag is cleared after sending the empty text. Only the first
							// unpaid check after the flag is set is silent, and later ones carry
							// the unpaid text.
							noticeResult(66, "");
							MCHConstant.getInstance().setIsZfbPay(false);
						}else {
							noticeResult(66, "您未完成支付");
						}

						
					}
				} catch (UnsupportedEncodingException e) {
					// Each catch sends 66; they differ only in the text.
					noticeResult(66, "服务器异常");
					e.printStackTrace();
				} catch (JSONException e) {
					// 服务器返回数据异常
					noticeResult(66, "服务器数据异常");
					e.printStackTrace();
				} catch (Base64DecoderException e) {
					noticeResult(66, "服务器数据异常");
					e.printStackTrace();
				} catch (Exception e) {
					noticeResult(66, "服务器数据异常");
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure is reported as an unfinished payment with code 66, with no
				// log.
				noticeResult(66, "网络异常");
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
