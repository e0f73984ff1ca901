package com.weldatra.paysdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.dialog.DialogUtil;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.ToastUtil;

/**
 * Hosts a third-party pay page: the URL comes in the "html" extra (ChoosePayActivity with request
 * codes 111 and 333, NewPayActivity with 6666). However it is closed, it returns result code
 * RESULT_NUM (999) with the order number in the "num" extra; ChoosePayActivity then verifies that
 * order.
 */
public class WFTWebActivity extends Activity {
	private static final String TAG = "WFTWebActivity";
	/** Result code read by ChoosePayActivity.onActivityResult for request FORORDERNUM. */
	public static final int RESULT_NUM = 999;

	private WebView mwv;
	private String html;
	/** Order number handed over by the page (contact.rechargeSuccess); empty until then. */
	private String pageOrderNum = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(DialogUtil.getIdByName(getApplication(), "layout", "wft_web_pay"));
		html = getIntent().getStringExtra("html");
		initView(html);
	}

	@Override
	protected void onDestroy() {
		if (mwv != null) {
			mwv.destroy();
		}
		super.onDestroy();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView(String url) {
		TextView tv = (TextView) findViewById(DialogUtil.getIdByName(getApplication(), "id", "tv_mch_header_title"));
		if (tv != null) {
			tv.setText("支付");
		}
		mwv = (WebView) findViewById(DialogUtil.getIdByName(getApplication(), "id", "pay_web"));
		ImageView back = (ImageView) findViewById(DialogUtil.getIdByName(getApplication(), "id", "iv_mch_header_back"));
		if (back != null) {
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WFTWebActivity.this.finish();
				}
			});
		}
		mwv.getSettings().setJavaScriptEnabled(true);
		mwv.getSettings().setUseWideViewPort(true);
		mwv.getSettings().setLoadWithOverviewMode(true);
		mwv.getSettings().setDefaultTextEncodingName("UTF-8");
		mwv.addJavascriptInterface(new ContactPlugin(), "contact");
		mwv.setWebViewClient(new MyWebViewClient());
		if (TextUtils.isEmpty(url)) {
			// Nothing to pay on: show the error page instead of a blank screen.
			mwv.loadUrl("file:///android_asset/network_error.html");
		} else {
			mwv.loadUrl(url);
		}
	}

	/**
	 * The order number returned in "num": the page's, else the one the order request stored.
	 */
	private String orderNum() {
		if (!TextUtils.isEmpty(pageOrderNum)) {
			return pageOrderNum;
		}
		String num = MCHConstant.getInstance().getOut_trade_no();
		return num == null ? "" : num;
	}

	/**
	 * Every way out (header back, back key, page call) goes through here, so the caller always
	 * gets 999 and the order number.
	 */
	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("num", orderNum());
		setResult(RESULT_NUM, data);
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Opens a WeChat / Alipay link in its app; false when no app takes it. */
	private boolean openApp(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			MCLog.e(TAG, "no app for " + url + " : " + e);
			return false;
		}
	}

	public final class ContactPlugin {
		/** The page reports the paid order; the screen closes with that number. */
		@JavascriptInterface
		public void rechargeSuccess(String num) {
			if (!TextUtils.isEmpty(num)) {
				pageOrderNum = num;
			}
			WFTWebActivity.this.finish();
		}

		@JavascriptInterface
		public void pdShare() {
			WFTWebActivity.this.finish();
		}
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			view.loadUrl("file:///android_asset/network_error.html");
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// App links of WeChat and Alipay go to their apps and are never loaded here.
			if (url.startsWith("weixin://") || url.contains("WeixinQRCodePay") || url.startsWith("alipays://")
					|| url.startsWith("alipay://") || url.contains("platformapi/startApp") || url.contains("platformapi/startapp")) {
				if (!openApp(url)) {
					ToastUtil.showToast(WFTWebActivity.this, "未安装支付应用");
				}
				return true;
			}
			return false;
		}
	}
}
