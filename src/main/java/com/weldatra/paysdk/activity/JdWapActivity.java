/*
 * Shows a payment web page by sending order data as a form POST to a URL inside a WebView.
 * onCreate reads the target URL and a serialized JdPayOrderInfo from the launching intent, then
 * initView URL-encodes every order field into the String fields, joins them into a key=value body
 * and posts it. Page script can close the screen through the "contact" bridge. MyWebViewClient
 * shows the progress bar while a page loads, hides it when loading ends, and swaps in a bundled
 * error page when a load fails.
 */
package com.weldatra.paysdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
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

import com.weldatra.paysdk.bean.JdPayOrderInfo;
import com.weldatra.paysdk.dialog.DialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;

public class JdWapActivity extends Activity {
	private WebView mwv;
	private JdPayOrderInfo info;
	private ProgressBar bar;

	/**
	 * Each of these fields holds the URL-encoded form of the matching order field; initView sets
	 * them once and reads them only to build the POST body.
	 */
	private String version;
    private String merchant;
    private String device;
    private String tradeNum;
    private String tradeName;
    private String tradeDesc;
    private String tradeTime;
    private String amount;
    private String currency;
    private String note;
    private String callbackUrl;
    private String notifyUrl;
    private String ip;
    private String specCardNo;
    private String specId;
    private String specName;
    private String userType;
    private String userId;
    private String expireTime;
    private String orderType;
    private String industryCategoryCode;
    private String sign;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because the framework throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(DialogUtil.getIdByName(getApplication(),
				"layout", "zfb_web_pay"));
		bar = (ProgressBar) findViewById(DialogUtil.getIdByName(getApplication(), "id",
				"mch_pb"));
		
		// The "html" extra is the URL that receives the POST, not markup; info must be non-null
		// because initView calls its getters without a check.
		String url = this.getIntent().getStringExtra("html");
		info = (JdPayOrderInfo) this.getIntent().getSerializableExtra("info");
		initView(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView(String url) {
		
		// URLEncoder turns spaces into '+' and reserved characters into %XX, so "a b&c" becomes
		// "a+b%26c" and no value can split the body; a null getter result throws
		// NullPointerException, which this catch does not handle.
		try {
			version = URLEncoder.encode(info.getVersion(),"UTF-8");
			merchant = URLEncoder.encode(info.getMerchant(),"UTF-8");
			device = URLEncoder.encode(info.getDevice(),"UTF-8");
			tradeNum = URLEncoder.encode(info.getTradeNum(),"UTF-8");
			tradeName = URLEncoder.encode(info.getTradeName(),"UTF-8");
			tradeDesc = URLEncoder.encode(info.getTradeDesc(),"UTF-8");
			tradeTime = URLEncoder.encode(info.getTradeTime(),"UTF-8");
			amount = URLEncoder.encode(info.getAmount(),"UTF-8");
			currency = URLEncoder.encode(info.getCurrency(),"UTF-8");
			note = URLEncoder.encode(info.getNote(),"UTF-8");
			callbackUrl = URLEncoder.encode(info.getCallbackUrl(),"UTF-8");
			notifyUrl = URLEncoder.encode(info.getNotifyUrl(),"UTF-8");
			ip = URLEncoder.encode(info.getIp(),"UTF-8");
			specCardNo = URLEncoder.encode(info.getSpecCardNo(),"UTF-8");
			specId =URLEncoder.encode( info.getSpecId(),"UTF-8");
			specName =URLEncoder.encode( info.getSpecName(),"UTF-8");
			userType = URLEncoder.encode(info.getUserType(),"UTF-8");
			userId = URLEncoder.encode(info.getUserId(),"UTF-8");
			expireTime = URLEncoder.encode(info.getExpireTime(),"UTF-8");
			orderType = URLEncoder.encode(info.getOrderType(),"UTF-8");
			industryCategoryCode = URLEncoder.encode(info.getIndustryCategoryCode(),"UTF-8");
			sign = URLEncoder.encode(info.getSign(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			
			// UTF-8 is a charset every Java platform must support; if this path were reached, the
			// fields after the failing one would stay null and appear as "null" in the body.
			e.printStackTrace();
		}
		
		TextView title = (TextView) findViewById(DialogUtil.getIdByName(
				getApplication(), "id", "tv_mch_header_title"));
		if (title != null) {
			// Sets the header text to "Payment".
			title.setText("支付");
		}

		// mwv is used below without a null check, so the layout must contain a view named
		// pay_web2.
		mwv = (WebView) findViewById(DialogUtil.getIdByName(getApplication(),
				"id", "pay_web2"));
		ImageView back_icon = (ImageView) findViewById(DialogUtil.getIdByName(
				getApplication(), "id", "iv_mch_header_back"));
		// The back icon is optional in the layout; when it is present it closes the screen.
		if (back_icon != null) {
			back_icon.setVisibility(View.VISIBLE);
			back_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					JdWapActivity.this.finish();
				}
			});
		}
		// JavaScript must be on so the page can call window.contact.rechargeSuccess; "contact" is
		// the global name the page sees for the bridge.
		mwv.getSettings().setJavaScriptEnabled(true);
		mwv.addJavascriptInterface(new ContactPlugin(), "contact");
		mwv.setWebViewClient(new MyWebViewClient());
		// The field order is fixed and sign comes last; every value was encoded above, so only the
		// literal '=' and '&' separate keys from values.
		String postData = "version=" + version + "&merchant=" + merchant + "&device=" + device
                + "&tradeNum=" + tradeNum + "&tradeName=" + tradeName + "&tradeDesc=" + tradeDesc
                + "&tradeTime=" + tradeTime + "&amount=" + amount + "&currency=" + currency
                + "&note=" + note + "&callbackUrl=" + callbackUrl + "&notifyUrl=" + notifyUrl
                + "&ip=" + ip + "&specCardNo=" + specCardNo + "&specId=" + specId
                + "&specName=" + specName+ "&userType=" + userType
                + "&userId=" + userId + "&expireTime=" + expireTime + "&orderType=" + orderType
                + "&industryCategoryCode=" + industryCategoryCode + "&sign=" + sign ;
		// postUrl loads url with a POST request whose body is these bytes.
		mwv.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));

	}

	/** 按返回键处理程序 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the whole screen instead of stepping back through the WebView history; super
		// still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public final class ContactPlugin {

		@JavascriptInterface
		public void rechargeSuccess(String num) {

			// The num argument is ignored; a success call from the page only closes the screen.
			JdWapActivity.this.finish();
		}
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The bar becomes visible at each page start and is hidden again in onPageFinished.
			bar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A failed load is replaced by a bundled asset page, which starts a new load and runs
			// the start and finish callbacks again.
			view.loadUrl("file:///android_asset/network_error.html");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets this WebView load every navigated URL itself.
			return false;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// cancel() stops the load on any certificate error, so such pages never display.
			handler.cancel();
		}

		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
			bar.setVisibility(View.GONE);
		}

	}

}
