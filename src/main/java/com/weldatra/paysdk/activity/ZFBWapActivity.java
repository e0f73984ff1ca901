package com.weldatra.paysdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.dialog.DialogUtil;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.ToastUtil;

/**
 * Hosts the Alipay WAP pay page whose URL comes in the "html" extra (ChoosePayActivity, request
 * code 222). However it is closed, it returns result code RESULT_NUM (998) with the order number
 * in the "num" extra; ChoosePayActivity then verifies it with ZFBWapVerifyPayProcess.
 */
public class ZFBWapActivity extends Activity {
	private static final String TAG = "ZFBWapActivity";
	/** Result code read by ChoosePayActivity.onActivityResult for request ZFBFORORDERNUM. */
	public static final int RESULT_NUM = 998;

	private WebView mwv;
	private ProgressBar bar;
	private String html;
	/** Order number handed over by the page (contact.rechargeSuccess); empty until then. */
	private String pageOrderNum = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(DialogUtil.getIdByName(getApplication(), "layout", "zfb_web_pay"));
		bar = (ProgressBar) findViewById(DialogUtil.getIdByName(getApplication(), "id", "mch_pb"));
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
		TextView title = (TextView) findViewById(DialogUtil.getIdByName(getApplication(), "id", "tv_mch_header_title"));
		if (title != null) {
			title.setText("支付宝支付");
		}
		mwv = (WebView) findViewById(DialogUtil.getIdByName(getApplication(), "id", "pay_web2"));
		ImageView back = (ImageView) findViewById(DialogUtil.getIdByName(getApplication(), "id", "iv_mch_header_back"));
		if (back != null) {
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ZFBWapActivity.this.finish();
				}
			});
		}
		mwv.getSettings().setJavaScriptEnabled(true);
		mwv.getSettings().setDefaultTextEncodingName("UTF-8");
		mwv.addJavascriptInterface(new ContactPlugin(), "contact");
		mwv.setWebViewClient(new MyWebViewClient());
		if (TextUtils.isEmpty(url)) {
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
	 * gets 998 and the order number.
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

	public final class ContactPlugin {
		/** The page reports the paid order; the screen closes with that number. */
		@JavascriptInterface
		public void rechargeSuccess(String num) {
			if (!TextUtils.isEmpty(num)) {
				pageOrderNum = num;
			}
			ZFBWapActivity.this.finish();
		}
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (bar != null) {
				bar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (bar != null) {
				bar.setVisibility(View.GONE);
			}
		}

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
			// Links into the Alipay app are handed to it; everything else stays in this page.
			if (url.startsWith("alipays://") || url.startsWith("alipay://")
					|| url.contains("platformapi/startApp") || url.contains("platformapi/startapp")) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					MCLog.e(TAG, "no app for " + url + " : " + e);
					ToastUtil.showToast(ZFBWapActivity.this, "您还未安装支付宝");
				}
				return true;
			}
			return false;
		}
	}
}
