/*
 * Loads an H5 payment page in a WebView once a payment-switch request succeeds, then handles the
 * flows that page can start. onCreate posts a PaySwitchProcess, and each network result comes back
 * as a Message to mHandler, which loads the page through initView, shows a prompt, or finishes the
 * activity. The page calls back through the ContactPlugin bridge, and a return from the CHECKNUM
 * activity re-verifies the order. The guest-upgrade path runs showPayTip, showYkRegister,
 * RegisterProcess, optional identity verification and registerSuccess, which stores the new
 * account and then clears the session in reLogin. Substring tests on the html extra decide which
 * behaviours apply.
 */
package com.weldatra.paysdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Toast;

import com.weldatra.paysdk.ApiCallback;
import com.weldatra.paysdk.MCApiFactory;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.callback.PlatformIdcardCallBack;
import com.weldatra.paysdk.callback.PlatformYoukeRegisterCallBack;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.dialog.DialogUtil;
import com.weldatra.paysdk.dialog.PlatformIdcardDialog;
import com.weldatra.paysdk.dialog.PlatformYoukeRegisterDialog;
import com.weldatra.paysdk.dialog.PlatformZhifuYoukeDialog;
import com.weldatra.paysdk.entity.UserRegister;
import com.weldatra.paysdk.http.process.IdcardProcess;
import com.weldatra.paysdk.http.process.PaySwitchProcess;
import com.weldatra.paysdk.http.process.PayVerifyProcess;
import com.weldatra.paysdk.http.process.RegisterProcess;
import com.weldatra.paysdk.http.process.ShiMingProcess;
import com.weldatra.paysdk.socket.MyWebSocket;
import com.weldatra.paysdk.utils.PreSharedManager;
import com.weldatra.paysdk.utils.ToastUtil;

import org.json.JSONObject;

public class NewPayActivity extends Activity {

	private WebView mwv;
	private String mpayType;
	/**
	 * URL from the "html" extra. It is the page loaded after the switch call and the key for every
	 * substring test below (pay/pay_h5, 2/share2, pay/savings_deposite_h5). A missing extra makes
	 * the first contains call in onCreate throw.
	 */
	private String html;
	/**
	 * Last registration result from message 3. It is kept so registerSuccess can run later, after
	 * the identity dialog succeeds (132) or is skipped (tryClick).
	 */
	UserRegister registerSuccess;
	private ProgressDialog progressDialog;
	/**
	 * Prompt built by showRenZheng. Case 103 and its own cancel button call cancel on it, so they
	 * rely on showRenZheng having run first.
	 */
	private Dialog dialog;
	private static final String LOGIN_CODE="logincode";
	PlatformIdcardDialog idcardDialog;
	PlatformYoukeRegisterDialog youkeRegisterDialog;
	PlatformZhifuYoukeDialog zhifuYoukeDialog;
	/**
	 * jpoShare starts its activity with this code, and onActivityResult uses it to start the
	 * recharge verify step.
	 */
	public static final int CHECKNUM = 6666;//支付页面返回的请求码
	/**
	 * Case 1130 sets this to true just before showRenZheng reads it.
	 */
	private Boolean rz=false;//是否实名认证
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(DialogUtil.getIdByName(getApplication(),"layout","wft_web_pay"));
		
		html = getIntent().getStringExtra("html");

		progressDialog = new ProgressDialog(NewPayActivity.this);
		progressDialog.setMessage("正在加载");
		progressDialog.setCancelable(false);
		// The dialog cannot be cancelled by the user. mHandler closes it in case 69, 70 or 1130.
		progressDialog.show();
		// Recharge pages send the goods price to the switch request. Any other page sends the
		// fixed amount "1".
		if(html.contains("pay/pay_h5")){//充值
			PaySwitchProcess process=new PaySwitchProcess();
			process.setPay_amount(ApiCallback.getMyPay().getGoodsPriceYuan());
			process.post(mHandler);
		}else{//其余接口
			PaySwitchProcess process=new PaySwitchProcess();
			process.setPay_amount("1");
			process.post(mHandler);
		}		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initView(String url) {
		//设置标题
		TextView tv=(TextView) findViewById(DialogUtil.getIdByName(getApplication(), "id", "tv_mch_header_title"));
		if (tv!=null) {
			tv.setText("支付");
		}
		//webview
		mwv = (WebView) findViewById(DialogUtil.getIdByName(getApplication(),"id","pay_web"));
		ImageView ib_header_back =(ImageView) findViewById(DialogUtil.getIdByName(getApplication(), "id", "iv_mch_header_back"));
		if (ib_header_back!=null) {
			ib_header_back.setVisibility(View.VISIBLE);
			ib_header_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// On the header back button, only share pages report result 0 to the pay
					// callback before closing.
					if (html.contains("2/share2")) {
						ApiCallback.getMyPay().getPck().callback(0);
					}					
					NewPayActivity.this.finish();
				}
			});
		}
		
		mwv.getSettings().setJavaScriptEnabled(true);
		// Exposes ContactPlugin to page scripts as window.contact. Its methods run on a WebView
		// background thread, not the UI thread.
		mwv.addJavascriptInterface(new ContactPlugin(), "contact");
		mwv.setWebViewClient(new MyWebViewClient());
		mwv.getSettings().setUseWideViewPort(true);
		mwv.getSettings().setLoadWithOverviewMode(true);
		mwv.getSettings().setDefaultTextEncodingName("UTF-8");
		mwv.loadUrl(url);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the activity opened by jpoShare returns on a recharge page, the order number goes
		// into MCHConstant before the verify request is posted. mHandler labels the reply as case
		// 65 (paid) or 66 (not completed).
		if (requestCode==CHECKNUM&&html.contains("pay/pay_h5")) {
			MCHConstant.getInstance().setEx_order_number(ApiCallback.getMyPay().getEx_no());
			new PayVerifyProcess().post(mHandler);
		}
		// Deposit pages reload on any returning result, whatever the request code.
		if (html.contains("pay/savings_deposite_h5")) {
			mwv.reload();
		}
	}
	private class ContactPlugin {
		@JavascriptInterface
		public void get_ordernum(String order_number){//获取订单号

		}
		@JavascriptInterface
		public void showToast(final String msg) {
			ToastUtil.showToast(NewPayActivity.this, msg);
			// Success is recognised only by the exact toast text the page sends. On recharge pages
			// it starts the same verify step as onActivityResult.
			if (msg.equals("支付成功")&&html.contains("pay/pay_h5")) {
				MCHConstant.getInstance().setEx_order_number(ApiCallback.getMyPay().getEx_no());
				new PayVerifyProcess().post(mHandler);
			}
		}
		@JavascriptInterface
		public void jsnShare(String url){
			Intent intent = new Intent(NewPayActivity.this, MCSaoMaActivity.class);
			intent.putExtra("maUrl",url);
			startActivity(intent);
			// Hands off to the scan activity and closes this one without calling the pay callback.
			finish();
		}
		@JavascriptInterface
		public void pdShare(){
			NewPayActivity.this.finish();
		}
		
		@JavascriptInterface
		public void jpoShare(String url){
			Intent intent = new Intent(NewPayActivity.this, WFTWebActivity.class);
			intent.putExtra("html",url);
			// Started for a result so that onActivityResult runs the verify or reload step when it
			// closes.
			startActivityForResult(intent, CHECKNUM);
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On a recharge page, any key-down reports result 0 to the pay callback, not just back.
		// The activity finishes only for the back key.
		if(event.getAction()==KeyEvent.ACTION_DOWN){	
			if (html.contains("pay/pay_h5")) {
				ApiCallback.getMyPay().getPck().callback(0);
			}
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();	
		}
		return super.onKeyDown(keyCode, event); 

	}
	class MyWebViewClient extends WebViewClient{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error replaces the page with the bundled asset error page.
			view.loadUrl("file:///android_asset/network_error.html");

		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,SslError error) {
			// On an SSL error the load is cancelled rather than continued.
			handler.cancel(); 
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// These three URL patterns go to the system as a VIEW intent instead of loading in the
			// page. If no app handles them, startActivity throws and a toast is shown. Returning
			// true keeps the WebView from loading the link in either case.
			if (url.contains("weixin://wap/pay?")||url.contains("WeixinQRCodePay")||url.contains("platformapi/startApp?") ) {
				Intent intent = new Intent();  
				intent.setAction("android.intent.action.VIEW");    
				intent.setData(Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
				} catch (Exception e) {
					ToastUtil.showToast(NewPayActivity.this, "未安装支付应用");
				}
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);			
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url); 
		}
	}

	/**
	 * Receives every process result. msg.what selects the step, and msg.obj carries that step's
	 * payload: a UserRegister, a String or a JSONObject.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// If MCHConstant rz is "1", identity must be verified first, so registerSuccess waits
			// in the field until case 132 or tryClick. Otherwise it runs now.
			case 3://注册     
				registerSuccess=(UserRegister) msg.obj;
				if (youkeRegisterDialog!=null) {
					youkeRegisterDialog.dismiss();
				}
				String isMandatory = MCHConstant.getInstance().getRz();
				if (!TextUtils.isEmpty(isMandatory)&&isMandatory.equals("1")) {
					showIdcardDialog();
				}else{
					registerSuccess(registerSuccess);	
				}
				break;
			case 4://注册错误
				String resultMessage= (String) msg.obj;
				if (TextUtils.isEmpty(resultMessage)) {
					resultMessage="注册失败";
				}
				ToastUtil.showToast(NewPayActivity.this, resultMessage);
				break;
			case 133://实名认证错误
				ToastUtil.showToast(NewPayActivity.this, (String)msg.obj);
				break;
			case 132:
				// Identity verified: closes the dialog, then finishes any pending registration.
				if (idcardDialog!=null) {
					idcardDialog.dismiss();
				}		
				//实名认证成功
				if (registerSuccess!=null) {
					registerSuccess(registerSuccess);
				}
				ToastUtil.showToast(NewPayActivity.this, (String)msg.obj);
				break;
			case 103://跳转到实名认证界面
				// Replaces this activity with the verification screen at the URL carried in
				// msg.obj.
				dialog.cancel();
				startActivity(new Intent(NewPayActivity.this, MCSMRZActivity.class).putExtra("html", (String) msg.obj));
				finish();
				break;
			case 65://支付成功
				// A verified payment reports 1 to the pay callback and closes.
				ApiCallback.getMyPay().getPck().callback(1);
				NewPayActivity.this.finish();
				break;
			case 66://充值失败
				ToastUtil.showToast(NewPayActivity.this, "未完成支付");
				break;

			case 69://获取支付开关成功
				// The switch reply only gates loading. A non-null payload loads html, while a null
				// one shows a toast and leaves the page empty.
				progressDialog.cancel();
				if (msg.obj!=null) {
					initView(html);
				}else{
					ToastUtil.showToast(NewPayActivity.this, "请求错误");
				}
				break;
			case 70://获取支付开关失败
				String errorMessage= (String) msg.obj;
				progressDialog.cancel();
				ToastUtil.showToast(NewPayActivity.this, errorMessage);
				NewPayActivity.this.finish();				
				break;
			// alert_tip picks the prompt. For example, "goup" shows showPayTip(alert_msg) and
			// "goverify" shows showRenZheng(alert_msg). "justtips" or any other value shows a
			// toast and finishes. With a null payload only the progress dialog closes, and the
			// case then falls through to default.
			case 1130:
				progressDialog.cancel();
				if (msg.obj!=null) {
					JSONObject json=(JSONObject) msg.obj;
					//是否弹窗
					String alertTip = json.optString("alert_tip");
					String alertMsg=json.optString("alert_msg");
					rz = true;
					if (alertTip.equals("goup")) {//升级				
						showPayTip(alertMsg);
					}else if (alertTip.equals("goverify")) {//实名认证
						showRenZheng(alertMsg);
					}else if(alertTip.equals("justtips")){//文字提示
						Toast.makeText(NewPayActivity.this, alertMsg, Toast.LENGTH_LONG).show();
						NewPayActivity.this.finish();
					}else{
						Toast.makeText(NewPayActivity.this, json.optString("return_msg"), Toast.LENGTH_SHORT).show();
						NewPayActivity.this.finish();
					}					
				}	
			default:
				break;
			}
		}
	};

	/**
	 * Closes the guest prompt and this activity. Nothing happens if the dialog was never built.
	 */
	View.OnClickListener mmNeedGoClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (zhifuYoukeDialog!=null) {
				zhifuYoukeDialog.dismiss();
				NewPayActivity.this.finish();
			}
		}
	};
	//显示支付提示
	private void showPayTip(String msg){

		mpayType = MCHConstant.getInstance().getYkpay();
		// Its go button leaves through mmNeedGoClick, and its register button opens guest
		// registration through youkeRegister.
		zhifuYoukeDialog = new PlatformZhifuYoukeDialog.Builder()
		.setMmGoClick(mmNeedGoClick)
		.setMmRegisterClick(youkeRegister)
		.show(this, msg, getFragmentManager());
	}
	//游客注册
	View.OnClickListener youkeRegister= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showYkRegister();
		}
	};
	//关闭游客注册
	View.OnClickListener dismissClick= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (youkeRegisterDialog!=null) {
				youkeRegisterDialog.dismiss();
			}
			NewPayActivity.this.finish();
		}
	};
	//显示游客注册
	private void showYkRegister(){
		// Back closes the dialog and this activity. The quick-register callback starts
		// registration, and the agreement link opens the registration protocol page.
		youkeRegisterDialog = new  PlatformYoukeRegisterDialog
				.Builder()
				.setBackdClick(dismissClick)
				.setQuickRegisterCallback(youkeCallback)
				.setMmXieyiClick(mXieyiClick)
				.show(this, getFragmentManager());
	
	}
	View.OnClickListener mXieyiClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(NewPayActivity.this,HfiveWebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("html", MCHConstant.getInstance().getReg_protocol());
			startActivity(intent);
			
		}
	};
	PlatformYoukeRegisterCallBack youkeCallback=new PlatformYoukeRegisterCallBack() {
		//极速注册
		@Override
		public void platformRegister(String account, String password,
				String sysid, String syspwd, String realname,String idcard) {
			// An empty account or password stops here with a toast. realname and idcard are passed
			// on, but startYoukeRegist does not set them on the request.
			if (TextUtils.isEmpty(account)||TextUtils.isEmpty(password)) {
				ToastUtil.showToast(NewPayActivity.this, "用户名和密码不能为空");
				return;
			}
			startYoukeRegist( account, password,sysid,syspwd,realname,idcard);
		}

	};
	private void startYoukeRegist( String account, String password,String sysid,String syspwd,String realname,String idcard){
		// The reply is handled in mHandler's registration cases, 3 and 4.
		RegisterProcess process=new RegisterProcess(this);
		process.setAccount(account);	
		process.setPassword(password);
		process.setSysid(sysid);
		process.setSyspwd(syspwd);
		process.setInviter("");
		process.post(mHandler);		
		// Clears the stored syspwd straight after posting, before the reply arrives.
		PersonalCenterModel.getInstance().channelAndGame.setSyspwd("");
	}
	private void showRenZheng(String msg){
		if (rz) {
			dialog = DialogUtil.mch_alert_renzheng(this, "提示", msg,
					getApplicationContext(), "立即前往", "取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Stored login code "youke" leads to the guest registration dialog.
							// Any other code posts verification way "2", and mHandler's case 103
							// opens the resulting page.
							String code = PreSharedManager.getString(LOGIN_CODE, NewPayActivity.this);
							if (code.equals("youke")) {
								showYkRegister();
							}else{				
								ShiMingProcess process=new ShiMingProcess();
								process.setWay("2");
								process.post(mHandler);
							}		

						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
							NewPayActivity.this.finish();
						}
					});
			dialog.show();
		}
	}
	private void showIdcardDialog(){
		// tryClick skips verification and finishes the pending registration. idcardCallback posts
		// an IdcardProcess, whose reply mHandler handles in case 132 or 133.
		idcardDialog=new PlatformIdcardDialog.Builder()
		.setBackdClick(tryClick)				
		.setIdcardCallback(idcardCallback)
		.show(this, getFragmentManager());					
	}
	View.OnClickListener tryClick  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (idcardDialog!=null) {
				idcardDialog.dismiss();
			}
			//注册成功
			if(registerSuccess!=null){
				registerSuccess(registerSuccess);
			}
		}
	};
	PlatformIdcardCallBack idcardCallback=new PlatformIdcardCallBack() {

		@Override
		public void platformIdcard(String realname, String idcard) {
			IdcardProcess process=new IdcardProcess();
			process.setRealname(realname);
			process.setCreditno(idcard);
			process.post(mHandler);

		}

		@Override
		public void startUserRegister(String account, String password,
				String inviter, String realname, String idcard) {

		}

		@Override
		public void startPhoneRegister(String account, String password,
				String code, String message, String inviter,
				String realname, String idcard) {

		}

	};
	private void registerSuccess(UserRegister data){
		// Status "1" with a non-empty name and password saves the credentials and logs out through
		// reLogin. Any other status shows the server text, and the literal "null" is shown as
		// "account already registered".
		if (data.getStatus().equals("1")) {//注册成功
			if(TextUtils.isEmpty(data.getUserName())||TextUtils.isEmpty(data.getPassword())){
				ToastUtil.showToast(this, "注册失败");
				return;
			}
			// reLogin then clears the in-memory fields and the "password" key. Only "account",
			// "ing_account", "ing_password" and the login code survive.
			saveUserInfoToPre(data.getUserName(), data.getPassword() , "");//仅仅是注册 不需要userId
			ToastUtil.showToast(this, "注册成功");		
			PreSharedManager.setString("ing_password", data.getPassword(), NewPayActivity.this);
			PreSharedManager.setString("ing_account", data.getUserName(), NewPayActivity.this);
			PreSharedManager.setString(LOGIN_CODE, "putong", NewPayActivity.this);
			reLogin();
		}else{//注册失败
			String failMessage = data.getRegisterResult();
			if (!TextUtils.isEmpty(failMessage)) {
				if ("null".equals(failMessage)) {
					ToastUtil.showToast(this, "账号已被注册");
				}else{
					ToastUtil.showToast(this, data.getRegisterResult());
				}
			}
			return;
		}		
	}
	private void saveUserInfoToPre(String sysid, String password, String userID) {
		PersonalCenterModel.getInstance().channelAndGame.setSysid(sysid);
		PersonalCenterModel.getInstance().channelAndGame.setPassword(password);
		PersonalCenterModel.getInstance().channelAndGame.setUserId(userID);

		PreSharedManager.setString("account",sysid, this);
		PreSharedManager.setString("password",password, this);
	}
	/**
	 * Wipes the in-memory account and the saved password and token keys, and drops the websocket.
	 * It then asks the host's relogin hook to act and finishes with no transition animation.
	 */
	private void reLogin(){

		PersonalCenterModel.getInstance().channelAndGame.setUserId("");
		PersonalCenterModel.getInstance().channelAndGame.setNikeName("");
		PersonalCenterModel.getInstance().channelAndGame.setFanli(0);
		PersonalCenterModel.getInstance().channelAndGame.setPhoneNumber("");
		PersonalCenterModel.getInstance().channelAndGame.setPassword("");
		PersonalCenterModel.getInstance().channelAndGame.setAccount("");
		PersonalCenterModel.getInstance().channelAndGame.setSysid("");
		PersonalCenterModel.getInstance().channelAndGame.setSyspwd("");
		PreSharedManager.setString("password", "", this);
		PreSharedManager.setString("ykpassword", "", this);
		PreSharedManager.setString("autologintoken", "", this);
		ToastUtil.showToast(this, "请重新登录");
		MyWebSocket.disConnect();
		MyWebSocket.webSocket = null;
		MCApiFactory.getMCApi().getRelogin().doClick();
		finish();
		overridePendingTransition(0, 0);
	}
}
