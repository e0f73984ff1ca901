/*
 * Hosts a JavaScript-enabled web page whose URL comes in the "html" extra and exposes a "contact"
 * bridge that lets the page copy text and close the screen. initData must run before initView,
 * because initView loads html and the close button's handler inspects it. The hardware back key is
 * swallowed, so the screen closes only through the close image, the bridge's finish, or mHandler
 * reacting to the CheckIdcardProcess reply.
 */
package com.weldatra.paysdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.weldatra.paysdk.http.process.CheckIdcardProcess;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.ToastUtil;

public class MCSMRZActivity extends Activity {
	private Context context;
	private WebView webView;

	private ImageView back;

	// 请求码
	private final int SMRZ_CODE = 11;

	private String html;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = this;
		setContentView(MCHInflaterUtils.getLayout(context,
				"activity_mch_smrz"));
		this.initData();
		this.initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		back = (ImageView) findViewById(MCHInflaterUtils.getControl(context,
				"qw_smrz_close"));
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the loaded URL contains "&beg=2", closing is deferred: CheckIdcardProcess
				// posts its answer to mHandler, and the screen closes only on message 177.
				// Otherwise the keyboard is hidden, SMRZ_CODE is set as the result and the screen
				// finishes at once.
				if (html.contains("&beg=2")) {
					// 退出时判断玩家是否认证
					CheckIdcardProcess process = new CheckIdcardProcess();
					process.post(mHandler);
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindow().getDecorView()
							.getWindowToken(), 0);
					Intent intent = new Intent();
					setResult(SMRZ_CODE, intent);
					finish();
				}

			}
		});
		webView = (WebView) findViewById(MCHInflaterUtils.getControl(context,
				"qw_smrz_wv"));
		// A fully transparent background lets the layout behind the WebView show until the page
		// paints.
		webView.setBackgroundColor(Color.parseColor("#00000000"));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebViewClient());

		// Page scripts reach ContactPlugin as window.contact, and only its @JavascriptInterface
		// methods are callable.
		webView.addJavascriptInterface(new ContactPlugin(), "contact");

		settings.setUseWideViewPort(true);// 设置wev_view加载结束后是否尽可能将内容扩大适应设备
		settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		settings.setSupportZoom(true); // support zoom 设置支持缩放
		settings.setTextSize(WebSettings.TextSize.NORMAL);

		webView.loadUrl(html);

	}

	/**
	 * Bridge methods are called by page scripts; copytext ignores a null argument, and qqgroup
	 * does nothing.
	 */
	public final class ContactPlugin {

		@JavascriptInterface
		public void copytext(String text) {
			ClipboardManager cbm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			if (null != text) {
				cbm.setText(text);
				ToastUtil.showToast(MCSMRZActivity.this, "复制成功");
			}
		}

		@JavascriptInterface
		public void qqgroup() {
		}

		@JavascriptInterface
		public void finish() {
			ToastUtil.showToast(MCSMRZActivity.this, "提交成功");
			MCSMRZActivity.this.finish();
		}
	}

	private void initData() {
		Intent intent = getIntent();
		html = intent.getStringExtra("html");
	}

	/**
	 * Returning true consumes the back key, so back never closes this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// On a load error, the WebView replaces the failed page with a page bundled in the
			// app's assets.
			view.loadUrl("file:///android_asset/network_error.html");
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling stops the load on every certificate error, so such pages are never shown.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// QQ chat, WeChat pay, Alipay app-launch and download URLs are handed to the system as
			// ACTION_VIEW. If no app handles them, startActivity throws and a toast appears. Any
			// other URL loads in the same WebView. Returning true in both cases keeps all
			// navigation under this method.
			if (url.contains("mqqwpa://") || url.contains("mobileqq")
					|| url.contains("weixin://wap/pay?")
					// 支付宝客户端支付
					|| url.contains("platformapi/startapp")
					|| url.contains("tp=download")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
				} catch (Exception e) {
					ToastUtil.showToast(MCSMRZActivity.this, "未安装对应应用");
				}
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread. Code 178 shows the
	 * optional text in msg.obj as a toast. Code 177 hides the keyboard and finishes without
	 * setting a result. Other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 178:
				if (msg.obj != null) {
					String str = (String) msg.obj;
					ToastUtil.showToast(context, str);
				}
				break;
			// 判断成功
			case 177:
				// 关闭软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView()
						.getWindowToken(), 0);
				finish();
				break;
			}
		}
	};
}
