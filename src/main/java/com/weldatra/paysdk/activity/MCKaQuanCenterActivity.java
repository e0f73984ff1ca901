/*
 * Shows a web page whose URL comes from the "html" extra, inside a WebView with native back and
 * rule buttons; the rule button opens MCKaQuanShuoMingActivity. Page script reaches the activity
 * through the "contact" bridge to close the screen, show a reward dialog or open the dialer.
 * MyWebViewClient sends URLs that contain certain markers to outside apps through a VIEW intent
 * and loads every other URL in the same view. The WebView is paused and resumed with the activity
 * and destroyed with it.
 */
package com.weldatra.paysdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldatra.paysdk.dialog.DialogUtil;
import com.weldatra.paysdk.dialog.MCTipDialog;
import com.weldatra.paysdk.dialog.PlatformHuoDongGetTiShi;
import com.weldatra.paysdk.entity.KaQuanInfo;
import com.weldatra.paysdk.http.process.KaQuanListProcess;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MCKaQuanCenterActivity extends FragmentActivity {
	
	private Context context;
	private ImageView back;
	private ImageView wenHao;
	private ListView listview;
	private TextView kaQuanTiShi;
	private WebView mwv;
	private MCTipDialog infoTip;
	private LinearLayout qw_kaquan_ll;
	/**
	 * html holds a URL passed to loadUrl, not page markup.
	 */
	private String html;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		html = getIntent().getStringExtra("html");
		// The layout is set before initView and initWebView because findViewById needs the
		// inflated views.
		setContentView(MCHInflaterUtils.getLayout(context, "activity_mch_kaquan"));
		initView();
		initWebView(html);
	}
	
	private void initWebView(String url) {
		mwv = (WebView) findViewById(DialogUtil.getIdByName(getApplication(),
				"id", "web_kaquan"));
		mwv.getSettings().setJavaScriptEnabled(true);

		// setMixedContentMode exists from API 21; compatibility mode lets some plain-HTTP content
		// load inside an HTTPS page.
		if (Build.VERSION.SDK_INT >= 21) {
			mwv.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		mwv.setWebViewClient(new MyWebViewClient());
		// Page script sees this bridge as the global object "contact".
		mwv.addJavascriptInterface(new ContactPlugin(), "contact");
		mwv.loadUrl(url);
	}
	
	// Puts cards with status "0" first, the rest after them
	private List<KaQuanInfo.Data> tiaoZhengKaQuan(List<KaQuanInfo.Data> list) {

		// Two passes form a stable partition: statuses ["1","0"," 0 ","2"] become ["0"," 0
		// ","1","2"], and each group keeps its original order.
		ArrayList<KaQuanInfo.Data> tiaoZhengList = new ArrayList<KaQuanInfo.Data>();

		for (int i = 0; i < list.size(); i++) {
			// trim makes " 0 " count as "0"; a null status throws NullPointerException.
			if (list.get(i).getDstatus().trim().equals("0")) {
				tiaoZhengList.add(list.get(i));
			}
		}

		for (int i = 0; i < list.size(); i++) {
			if (!list.get(i).getDstatus().trim().equals("0")) {
				tiaoZhengList.add(list.get(i));
			}
		}

		return tiaoZhengList;

	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// WebView.onResume and onPause resume and pause work such as animations and geolocation
		// together with the activity; onPause does not stop JavaScript.
		if (mwv != null) {
			mwv.onResume();
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mwv != null) {
			mwv.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After destroy the WebView must not be used again.
		mwv.destroy();
	}

	/**
	 * Every message only closes the loading dialog; no case reads msg.what or msg.obj.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (infoTip != null) {
				infoTip.dismiss();
			}
			switch (msg.what) {


			}
		}
	};
	private View.OnClickListener backOnClick;

	private void getKaQuanList() {
		// Shows a loading dialog, then sends a request whose reply goes to mHandler, which closes
		// the dialog.
		infoTip = new MCTipDialog.Builder().setMessage("获取卡券中...").show(this,
				getFragmentManager());
		KaQuanListProcess process = new KaQuanListProcess();
		process.post(mHandler);
	}

	private void initView() {
		qw_kaquan_ll = (LinearLayout) findViewById(MCHInflaterUtils.getControl(context, "qw_kaquan_ll"));
		back = (ImageView) findViewById(MCHInflaterUtils.getControl(context,
				"qw_kaquan_close"));
		wenHao = (ImageView) findViewById(MCHInflaterUtils.getControl(context,
				"qw_kaquan_rule"));
		listview = (ListView) findViewById(MCHInflaterUtils.getControl(context,
				"qw_kaquan_listview"));
		kaQuanTiShi = (TextView) findViewById(MCHInflaterUtils.getControl(
				context, "qw_kaquan_tishi"));

		// initListener must run before setListener so the listener fields are not null when they
		// are attached.
		initListener();
		setListener();
	}

	private View.OnClickListener wenHaoOnClick;

	private void setListener() {
		back.setOnClickListener(backOnClick);
		wenHao.setOnClickListener(wenHaoOnClick);
	}

	private void initListener() {
		backOnClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};

		wenHaoOnClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						MCKaQuanShuoMingActivity.class);
				startActivity(intent);
			}
		};
	}

	
	/**
	 * These methods run on the WebView's background thread; paydone, pdShare and close each just
	 * close the screen.
	 */
	public final class ContactPlugin {

		@JavascriptInterface
		public void paydone() {
			
			MCKaQuanCenterActivity.this.finish();
		}
		
		@JavascriptInterface
		public void pdShare() {
			
			MCKaQuanCenterActivity.this.finish();
		}
		
		@JavascriptInterface
		public void close() {
			
			MCKaQuanCenterActivity.this.finish();
		}
		
		@JavascriptInterface
		public void get_reward(String body) {
			
				// The body string from the page becomes the dialog text, and the dialog is shown
				// under the tag "huodong".
				PlatformHuoDongGetTiShi platformHuoDongTiShi = new PlatformHuoDongGetTiShi(
						context);
				platformHuoDongTiShi.setContentString(body);
				platformHuoDongTiShi.show(
						MCKaQuanCenterActivity.this.getFragmentManager(),
						"huodong");
			}
		
		@JavascriptInterface
		public void callPhone(String num) {
			// ACTION_DIAL only fills in the number in the dialer and does not place the call, so
			// it needs no call permission.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ num));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);// 跳转到拨号界面，同时传递电话号码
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
			// A failed load is replaced by the bundled error page.
			view.loadUrl("file:///android_asset/network_error.html");
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Markers are matched as substrings anywhere in the URL, not as schemes, so an http
			// URL containing "tp=download" also goes to an outside app.
			if (url.contains("mqqwpa://") || url.contains("mobileqq")
					|| url.contains("weixin://wap/pay?")
					|| url.contains("platformapi/startapp")
					|| url.contains("tp=download")) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
				} catch (Exception e) {
					ToastUtil.showToast(MCKaQuanCenterActivity.this, "未安装对应应用");
				}

			} else {
				// Other URLs load in this same view.
				view.loadUrl(url);
			}
			// Returning true means the client handled the URL, so all loading goes through the
			// calls above rather than the default path.
			return true;
		}

	}
}
