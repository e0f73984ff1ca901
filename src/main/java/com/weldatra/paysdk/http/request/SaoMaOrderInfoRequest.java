/*
 * Creates a payment order by POST and decrypts the reply with the RSA private key held by
 * MCHConstant. On status "1" it sends the qrcode_url as what 87, records pay_order_number in
 * MCHConstant as out_trade_no, then sends that number as what 128. Every failure reaches the
 * Handler as what 88 with a text message. This covers bad input, a status other than "1", a
 * decrypt or parse error and a network error.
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

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 创建收款订单 
 */
public class SaoMaOrderInfoRequest {

	private static final String TAG = "SaoMaOrderInfoRequest";


	/**
	 * Package-private, so classes in this package can reach the client and the handler directly.
	 */
	HttpUtils http = new HttpUtils();
	Handler mHandler = null;

	// ***** MEMBER OPERATION *****
	public SaoMaOrderInfoRequest(Handler handler){

		if (handler != null) {

			mHandler = handler;
		}
	}

	// ***** PUBLIC OPERATION *****
	public void post(String url, RequestParams params) {

		if (TextUtils.isEmpty(url) || params == null) {

			MCLog.e(TAG, "fun#post url is null add params is null");

			noticeResult(88, "参数异常");
		}
		else {

			MCLog.e(TAG, "fun#post url = " + url);

			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							
							try {
								
								String result = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance().getPrivateKey());
								
								MCLog.e(TAG, "result:" + result);
								
								JSONObject jobj = new JSONObject(result);

								String status = jobj.optString("status");

								// A successful reply therefore yields two messages in order: 87
								// with the QR code URL, then 128 with the order number.
								if ("1".equals(status)) {
									
									noticeResult(
											87,
										jobj.optString("qrcode_url")
											);
									
									// Set before message 128 is posted, so a handler for 128 can
									// read out_trade_no from MCHConstant.
									MCHConstant.getInstance().setOut_trade_no(jobj.optString("pay_order_number"));
									noticeResult(
											128,
											jobj.optString("pay_order_number")
												);
									
								} else {
									
									// return_msg is passed on as is, and is an empty string when
									// the server omits it.
									String msg = jobj.optString("return_msg");
									
									MCLog.e(TAG, "msg:" + msg);

									noticeResult(88, msg);
								}
								
							}catch (JSONException e) {
								
								noticeResult(88, "服务器异常");
								MCLog.e(TAG, "fun#post JSONException:" + e);

							} catch (Exception e) {

								noticeResult(88, "服务器异常");
								MCLog.e(TAG, "fun#post JSONException:" + e);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							
							MCLog.e(TAG, "[onFailure] ExceptionCode:" + error.getExceptionCode());
							
							MCLog.e(TAG, "onFailure" + msg);

							noticeResult(88, "网络异常");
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
