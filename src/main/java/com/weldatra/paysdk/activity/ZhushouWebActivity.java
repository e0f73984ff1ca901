/*
 * Loads the URL from the "html" extra into a WebView, or a bundled error page when the extra is
 * empty or null. onCreate sets the layout and reads the extra, then initView wires the header
 * icons, turns on JavaScript and installs MyWebViewClient before the first load. The client shows
 * the progress bar while each page loads and swaps in the error page on load errors. The screen
 * sets no result for its caller.
 */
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
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldatra.paysdk.dialog.DialogUtil;
import com.weldatra.paysdk.utils.MCLog;

/**
 * Shows the companion-app ("助手") page whose URL comes in the "html" extra (ToZsDialog,
 * MCPersonalCenterActivity case 81). Download links ("tp=download") go to the system.
 */
public class ZhushouWebActivity extends Activity {
	private static final String TAG = "ZhushouWebActivity";
	private WebView mwv;
	/**
	 * Can be null if the layout lacks mch_pb; every use checks for that.
	 */
	private ProgressBar bar;
	private String html;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(DialogUtil.getIdByName(getApplication(), "layout", "zs_download_web"));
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
		bar = (ProgressBar) findViewById(DialogUtil.getIdByName(getApplication(), "id", "mch_pb"));
		TextView title = (TextView) findViewById(DialogUtil.getIdByName(getApplication(), "id", "tv_mch_header_title"));
		if (title != null) {
			title.setText("助手");
		}
		// The layout must contain zhushou_web, or mwv is null and the getSettings calls below
		// throw.
		mwv = (WebView) findViewById(DialogUtil.getIdByName(getApplication(), "id", "zhushou_web"));
		// Back and close icons share this listener, so both close at once; only the back key steps
		// through page history.
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		ImageView back = (ImageView) findViewById(DialogUtil.getIdByName(getApplication(), "id", "iv_mch_header_back"));
		if (back != null) {
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(close);
		}
		ImageView closeIcon = (ImageView) findViewById(DialogUtil.getIdByName(getApplication(), "id", "iv_mch_header_close"));
		if (closeIcon != null) {
			// The close icon only gets a listener here; whether it shows is left to the layout.
			closeIcon.setOnClickListener(close);
		}
		mwv.getSettings().setJavaScriptEnabled(true);
		mwv.getSettings().setDefaultTextEncodingName("UTF-8");
		mwv.setWebViewClient(new MyWebViewClient());
		if (TextUtils.isEmpty(url)) {
			mwv.loadUrl("file:///android_asset/network_error.html");
		} else {
			mwv.loadUrl(url);
		}
	}

	/** Back key: one page back in the history, or close on the first page. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mwv != null && mwv.canGoBack()) {
				mwv.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
			// This also replaces the first page when its URL fails to load.
			view.loadUrl("file:///android_asset/network_error.html");
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling refuses any page whose certificate check fails.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// This is a plain substring test: "a.html?tp=download&id=3" matches, and so does
			// "xtp=downloads".
			if (url.contains("tp=download")) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					// With no app to take the link, the failure is only logged; returning true
					// below still keeps the WebView from loading it.
					MCLog.e(TAG, "no app for " + url + " : " + e);
				}
				return true;
			}
			// False lets the WebView load every other link itself.
			return false;
		}
	}
}
