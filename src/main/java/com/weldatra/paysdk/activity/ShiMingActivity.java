/*
 * Shows a real-name verification web page, taken from the "html" extra, in a WebView, with a
 * progress bar shown while each page loads. The page can close the screen through the contact
 * bridge's gohome method. The header back button and the back key also finish it. Load errors
 * switch to the bundled error page, and SSL errors cancel the load.
 */
package com.weldatra.paysdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldatra.paysdk.dialog.DialogUtil;
import com.weldatra.paysdk.utils.MCHInflaterUtils;

public class ShiMingActivity extends Activity {

	private WebView mwv;
	private ProgressBar bar;
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(MCHInflaterUtils.getLayout(getApplication(),"zs_download_web"));
		Intent intent = getIntent();
		String html = intent.getStringExtra("html");

		initView(html);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("NewApi") private void initView(String html) {
		bar=(ProgressBar) findViewById(DialogUtil.getIdByName(getApplication(), "id", "mch_pb"));
		TextView tv=(TextView) findViewById(DialogUtil.getIdByName(getApplication(), "id", "tv_mch_header_title"));
		if (tv!=null) {
			tv.setText("实名认证");
		}
		mwv = (WebView) findViewById(DialogUtil.getIdByName(getApplication(),"id","zhushou_web"));
		ImageView ib_header_back =(ImageView) findViewById(DialogUtil.getIdByName(getApplication(), "id", "iv_mch_header_back"));
		if (ib_header_back!=null) {
			ib_header_back.setVisibility(View.VISIBLE);
			ib_header_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ShiMingActivity.this.finish();
				}
			});
		}
		// JavaScript must be on for page scripts to reach the contact bridge.
		mwv.getSettings().setJavaScriptEnabled(true);
		mwv.setWebViewClient(new MyWebViewClient());
		mwv.setWebChromeClient(new WebChromeClient());
		mwv.addJavascriptInterface(new ContactPlugin(), "contact");
		mwv.loadUrl(html);
	}

	public final class ContactPlugin {

		@JavascriptInterface
		public void gohome(){//退出
			ShiMingActivity.this.finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen at once rather than going back through WebView history.
		// Returning true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event); 

	}

	class MyWebViewClient extends WebViewClient{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Shown at each page start and hidden again in onPageFinished.
			bar.setVisibility(View.VISIBLE);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			view.loadUrl("file:///android_asset/network_error.html");

		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,SslError error) {
			handler.cancel(); 
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every link itself, so no link is handed to
			// another app.
			return false;  
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			bar.setVisibility(View.GONE);
		}
	}    
}
