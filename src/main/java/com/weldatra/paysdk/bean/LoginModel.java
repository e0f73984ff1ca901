/*
 * Drives the SDK's login, registration, visitor-account and password-recovery dialogs. Each user
 * action builds a request object and posts it with myHandler; the reply comes back as a Message
 * whose what code picks a handler branch. Those branches update shared preferences, the
 * PersonalCenterModel and MCHConstant singletons and the open dialogs, and report the outcome to
 * the IGPUserObsv. The constructor taking an observer loads the recent-account list, and
 * loginChoice is the entry point that picks between auto-login and a dialog. The preference key
 * LOGIN_CODE records the last login kind ("putong", "youke" or "ali") and selects the next
 * start-up path.
 */
package com.weldatra.paysdk.bean;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.weldatra.paysdk.GPUserResult;
import com.weldatra.paysdk.IGPUserObsv;
import com.weldatra.paysdk.MCApiFactory;
import com.weldatra.paysdk.activity.HfiveWebActivity;
import com.weldatra.paysdk.alilogin.AliLoginModel;
import com.weldatra.paysdk.callback.PlatformFindPwdCallback;
import com.weldatra.paysdk.callback.PlatformIdcardCallBack;
import com.weldatra.paysdk.callback.PlatformInfoCallback;
import com.weldatra.paysdk.callback.PlatformLoginCallback;
import com.weldatra.paysdk.callback.PlatformRegisterCallback;
import com.weldatra.paysdk.callback.PlatformYoukeRegisterCallBack;
import com.weldatra.paysdk.callback.RefreshVerifyCode;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.dialog.MCTipDialog;
import com.weldatra.paysdk.dialog.PlatformChooseDialog;
import com.weldatra.paysdk.dialog.PlatformDoubleRegisterDialog;
import com.weldatra.paysdk.dialog.PlatformFindPwdDialog;
import com.weldatra.paysdk.dialog.PlatformGongGaoDialog;
import com.weldatra.paysdk.dialog.PlatformIdcardDialog;
import com.weldatra.paysdk.dialog.PlatformLoginDialog;
import com.weldatra.paysdk.dialog.PlatformLoginYoukeDialog;
import com.weldatra.paysdk.dialog.PlatformYoukeRegisterDialog;
import com.weldatra.paysdk.entity.ChannelAndGameinfo;
import com.weldatra.paysdk.entity.UserLogin;
import com.weldatra.paysdk.entity.UserRegister;
import com.weldatra.paysdk.http.process.AccountIsRegisterProcess;
import com.weldatra.paysdk.http.process.AliLoginAutoProcess;
import com.weldatra.paysdk.http.process.AliLoginProcess;
import com.weldatra.paysdk.http.process.ForgmentPasswordProcess;
import com.weldatra.paysdk.http.process.GameGonggaoProcess;
import com.weldatra.paysdk.http.process.IdcardProcess;
import com.weldatra.paysdk.http.process.LoginProcess;
import com.weldatra.paysdk.http.process.PublicSwitchProcess;
import com.weldatra.paysdk.http.process.YouKeRegisterPhoneProcess;
import com.weldatra.paysdk.http.process.RegisterProcess;
import com.weldatra.paysdk.http.process.FindPwdUserInfoProcess;
import com.weldatra.paysdk.http.process.UserOnlineProcess;
import com.weldatra.paysdk.http.process.ValidatePhoneYzmCodeProcess;
import com.weldatra.paysdk.http.process.VerificationCodeProcess;
import com.weldatra.paysdk.http.process.VisitorLoginProcess;
import com.weldatra.paysdk.http.process.YZMLoginProcess;
import com.weldatra.paysdk.server.MCHLunXunService;
import com.weldatra.paysdk.socket.MyWebSocket;
import com.weldatra.paysdk.utils.CreateBitMap;
import com.weldatra.paysdk.utils.LoginUtils;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.OrderInfoUtils;
import com.weldatra.paysdk.utils.PaykeyUtil;
import com.weldatra.paysdk.utils.PreSharedManager;
import com.weldatra.paysdk.utils.TimeStampUtil;
import com.weldatra.paysdk.utils.ToastUtil;
import com.weldatra.paysdk.view.util.TimeFactory;
import com.reyun.tracking.sdk.Tracking;
import com.ss.android.common.lib.EventUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * Login model 
 */
@SuppressLint("NewApi")
public class LoginModel {
	// 登录标示
	private static final String LOGIN_CODE = "logincode";
	// 登录时间
	private static final String LOGIN_TIME = "lastlogintime";
	/**
	 * Preference flags read as "1" right after a registration; showGonggao rewrites them to "2" so
	 * that first login skips the announcement and visitor prompts.
	 */
	private static final String ISFIRST = "yk_is_first";
	private static final String PTISFIRST = "pt_is_first";
	private static final String content = "您的账号密码已经保存至系统相册，建议您尽快注册成为正式账号，以保证账号安全。";
	/**
	 * Must be an Activity: every dialog is shown by casting it to Activity to reach its
	 * FragmentManager.
	 */
	public Context context;
	/**
	 * Account and password resolved by showLoginDialog; PopupRunnable logs in with these two
	 * fields when its delay expires.
	 */
	private String account;
	private String pwd;
	/**
	 * The "recent login" popup built by showPopupWindow; the three auto-login runnables dismiss it
	 * before they log in.
	 */
	private PopupWindow mPopWindow;
	/**
	 * Kept after posting so the password-reset success branch (case 32) can read back the phone
	 * and new password it sent.
	 */
	private ForgmentPasswordProcess findPwdProcess;
	/**
	 * Read by registerSuccess: true logs in at once with the new credentials; false only cancels
	 * the countdown and shows a success toast.
	 */
	private boolean isQuickLogin;
	private PlatformDoubleRegisterDialog quickRegisterDialog;
	private PlatformDoubleRegisterDialog registerDialog;
	private PlatformChooseDialog chooseDialog;
	private PlatformLoginYoukeDialog loginYoukeDialog;
	private PlatformLoginDialog loginDialog;
	private PlatformFindPwdDialog findPwdDialog;
	private AliLoginModel aliLoginModel;
	private static final String TAG = "LoginModel";
	private PlatformYoukeRegisterDialog youkeRegisterDialog;
	private PlatformIdcardDialog idcardDialog;
	/**
	 * Copied into the "savepwd" preference by saveUserInfoToPre, and showLoginDialog pre-fills the
	 * stored password only when that preference is "1".
	 */
	private boolean isSavePassword;
	/**
	 * Records which registration result idcardSuc should replay: 1 for phone registration
	 * (phregisterSuccess), 2 for account registration (registerSuccess). Any other value makes it
	 * ask the user to register again.
	 */
	private int reWay;
	/**
	 * Kept after the name-availability check so case 150, tryClick, idcardCallback and
	 * startUserRegist can reuse its account, password, sysid and syspwd. Those paths assume it has
	 * already been built.
	 */
	private AccountIsRegisterProcess accountIsRegisterProcess;
	private UserRegister phregisterSuccess;
	private UserRegister registerSuccess;
	/**
	 * Set through the LoginMethod callback given to AliLoginModel; when true, showRegisterClick
	 * requests a token instead of opening the register dialog.
	 */
	boolean isAliLogin = false;
	/**
	 * Phone-code validation request, kept so case 151 and tryClick can reuse its account, password
	 * and code.
	 */
	private ValidatePhoneYzmCodeProcess vpycp;
	/**
	 * The "logging in" tip created by startUserLogin; the login-success branch dismisses it before
	 * handling the result.
	 */
	private MCTipDialog infoTip;
	private PlatformDoubleRegisterDialog platformDoubleRegisterDialog;
	private PlatformGongGaoDialog gongGaoDialog;
	/**
	 * 259200 minutes is 180 days (259200 / 60 / 24). It is compared with the minutes elapsed since
	 * "account_save_time".
	 */
	private final int timeValid = 259200; // 密码有效期，单位分钟
	/**
	 * Set to 1 by youkeCallback while a visitor account is being upgraded to a registered one, and
	 * cleared by reLogin. While it is 1, registration replies end in reLogin and idcardCallback
	 * registers with the visitor's sysid and syspwd.
	 */
	private int ykZhuCe = 0;
	/**
	 * Set to 1 by showYoukeLoginClick; the delayed task in mmNeedGoClick returns early when it
	 * equals 2.
	 */
	private int youkeFirst = 0;
	/**
	 * phoneVerify sends an SMS code only when this is 1; the user-info failure branch and
	 * phoneVerify reset it to 0.
	 */
	private int findpwd = 0;
	/**
	 * Selects the registration path that tryClick and case 150 resume: 1 for phone registration
	 * (vpycp), 0 for account registration (accountIsRegisterProcess).
	 */
	private int registerCode = 0;
	/**
	 * Up to five recent account names, oldest first, serialized to the private file "account.obj"
	 * by save and read back by init.
	 */
	private ArrayList<String> mList = new ArrayList<String>();
	/**
	 * Notice flag from the last successful login; mmNeedGoClick requests announcements only when
	 * it equals "1".
	 */
	private String notice = "";
	@SuppressLint("HandlerLeak")
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// Login succeeded: record the last login time and address for the popup, push the name
			// to the recent list, then let showGonggao close the dialogs and report the result.
			// The online-time report runs last.
			case 1:
				//登录成功
			          if(infoTip != null){
				          infoTip.dismissAllowingStateLoss();
				      }
				UserLogin loginSuccess = (UserLogin) msg.obj;
				notice = loginSuccess.getNotice();
				//热云sdk登录事件回调
				Tracking.setLoginSuccessBusiness(loginSuccess.getSys_id());
				PreSharedManager.setString(LOGIN_TIME, loginSuccess.getTime()+"  "+loginSuccess.getAddress(), context);
				save(loginSuccess.getUserName());
				// 执行公告弹出
				showGonggao(loginSuccess);
				//提交在线时长
				postOnlineTime();
				break;
			// Account registration succeeded. reWay = 2 lets idcardSuc replay this result, and
			// PTISFIRST = "1" makes the next showGonggao skip the announcement. isQuickLogin stays
			// true for a normal registration, so registerSuccess logs straight in; a visitor
			// upgrade sets it false and ends in reLogin.
			case 3:
				if(ykZhuCe!=1){
					isQuickLogin = true;
				}else{
					isQuickLogin = false;
				}
				reWay = 2;
				PreSharedManager.setString(LOGIN_CODE, "putong", context);
				PreSharedManager.setString(PTISFIRST, "1", context);
				registerSuccess = (UserRegister) msg.obj;
				//保存账号密码
				PreSharedManager.setString("ing_password", registerSuccess.getPassword(), context);
				//热云注册事件
				Tracking.setRegisterWithAccountID(registerSuccess.getQwid());
				registerEvent();
				String realNameSwitch = MCHConstant.getInstance().getRz();
				if(!TextUtils.isEmpty(realNameSwitch)&&realNameSwitch.equals("1")){
					if(ykZhuCe ==1){
						registerSuccess(registerSuccess);
					}else{
						registerSuccess(registerSuccess);	
					}
					if(idcardDialog!=null){
						idcardDialog.dismiss();
					}
					// Visitor upgrade: store the new credentials as the current slot so the login
					// dialog opened after reLogin can pre-fill them, then clear the session.
					if(ykZhuCe==1){
						PreSharedManager.setString("ing_account", registerSuccess.getUserName(), context);
					    PreSharedManager.setString("ing_password", registerSuccess.getPassword(), context);
					    reLogin();
					}
				}else{
					registerSuccess(registerSuccess);
					if(ykZhuCe==1){
						PreSharedManager.setString("ing_account", registerSuccess.getUserName(), context);
					    PreSharedManager.setString("ing_password", registerSuccess.getPassword(), context);
					    reLogin();
					}
				}
				break;
			// Registration failed; an empty message falls back to a generic failure text.
			case 4:
				String registerResult = (String) msg.obj;
				if(TextUtils.isEmpty(registerResult)) registerResult = "注册失败";
					ToastUtil.showToast(context, registerResult);
				break;
			// User info arrived (requested by handlerLoginResult): copy the profile into the
			// shared model, send an SMS code if a recovery is pending, act on the server alert,
			// then start the polling service and websocket.
			case 37:
				//获取用户信息成功
				ChannelAndGameinfo cgi = (ChannelAndGameinfo) msg.obj;
				//保存用户信息
				saveUserInfoToPre2(cgi);
				//手机绑定验证
				phoneVerify(cgi);
				showDialog(cgi);
				startLunXunService();
				break;
			// User info request failed; any pending password recovery is abandoned by resetting
			// findpwd.
			case 38:
				findpwd = 0;
				String result = (String) msg.obj;
				MCLog.e(TAG, "GET_USER_INFO_FAIL" + "+" + "UserInfoProcess"
						+ result);
				ToastUtil.showToast(context, "请填写正确的账号信息");
				break;
			// An SMS code was sent; getPhoneCodeSuccess starts the resend countdown.
			case 49:
				VerifyCode verifyCode = (VerifyCode) msg.obj;
				getPhoneCodeSuccess(verifyCode);
				break;
			case 50:
				String codeFailMsg = (String) msg.obj;
				ToastUtil.showToast(context, codeFailMsg);
				break;
			case 105:
				ToastUtil.showToast(context, "登录失败");
				break;
			// Both codes carry a ready-made failure message that is shown as is.
			case 2:
			case 133:
				String failMsg = (String) msg.obj;
				ToastUtil.showToast(context, failMsg);
				break;
			// Phone registration succeeded. reWay = 1 selects this result in idcardSuc.
			// isQuickLogin keeps the true set by startPhoneUserRegist, so registerSuccess logs in
			// automatically.
			case 104:
				LoginModel.this.reWay = 1;
			    
			    phregisterSuccess = (UserRegister) msg.obj;
			    //热云注册事件
			    Tracking.setRegisterWithAccountID(phregisterSuccess.getQwid());
			    registerEvent();
			    PreSharedManager.setString(LOGIN_CODE, "putong", context);
			    String phoneRealNameSwitch = MCHConstant.getInstance().getRz();
			    if(!TextUtils.isEmpty(phoneRealNameSwitch)&&phoneRealNameSwitch.equals("1")){
			    	registerSuccess(phregisterSuccess);
				}else{
					registerSuccess(phregisterSuccess);	
				}
				break;
			case 149:
				String accountExistsMsg = (String) msg.obj;
				Toast.makeText(context, accountExistsMsg, Toast.LENGTH_SHORT).show();
				break;
			// Public switch string arrived (requested by loginChoice); initPublicSwitch decodes it
			// into MCHConstant.
			case 73:
				String switches = (String) msg.obj;
				initPublicSwitch(switches);
				break;
			// The reply is a JSON text whose "key" field is stored; on a parse failure the stack
			// trace is printed and the stored key is left unchanged.
			case 89:
				 String data = (String) msg.obj;
				  try {
					JSONObject obj = new JSONObject(data);
					String key = obj.optString("key");
					MCHConstant.getInstance().setQqkey(key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 96:
				 String qqGroupFailMsg = (String) msg.obj;
				 Toast.makeText(context, ""+qqGroupFailMsg, Toast.LENGTH_SHORT).show();
				 break;
			// Result of an SMS-code login goes straight to handlerLoginResult, bypassing the
			// announcement and recent-list handling of case 1.
			case 83:
				UserLogin yzmLogin = (UserLogin) msg.obj;
				handlerLoginResult(yzmLogin);
				break;
			// The ali login reply gives an account and login time. The auto-login token is the MD5
			// of account + login_time + MCH_MD5KEY. All three are saved with LOGIN_CODE "ali" so
			// loginChoice can auto-login at the next start through aliPopupRunnable, then an
			// auto-login is made at once.
			case 167:
				JSONObject json = (JSONObject) msg.obj;
			    String account =  json.optString("account");
			    String login_time =  json.optString("login_time");
			    String auto_login_token = PaykeyUtil.stringToMD5(account+login_time+OrderInfoUtils.MCH_MD5KEY);
			    PreSharedManager.setString("aliaccount", account, context);
			    PreSharedManager.setString("logintime", login_time, context);
			    PreSharedManager.setString("autologintoken", auto_login_token, context);
			    PreSharedManager.setString(LOGIN_CODE, "ali", context);
			    aliAutoLogin(account, login_time, auto_login_token);
			    break;
			// A token was obtained from aliLoginModel; exchange it for a login.
			case 166:
				String alitoken = (String) msg.obj;
				startAliLogin(alitoken);
				break;
			// Auto-login failed: when aliLoginModel exists, request a fresh token (its reply
			// returns to case 166); otherwise fall back to the register dialog.
			case 169:
				 String autoLoginFailMsg = (String) msg.obj;
				 ToastUtil.showToast(context,autoLoginFailMsg);
				 if(aliLoginModel!=null){
					 aliLoginModel.getToken(myHandler);
				 }else{
					 showDoubleRegisterDialog(true);
				 }
				break;
			// Sets the sysid in the shared model first, because mGoClick checks that sysid and
			// then schedules youkePopupRunnable, which logs in with sysid and syspwd.
			case 1690:
				ToastUtil.showToast(context, "登录成功");
				Tracking.setRegisterWithAccountID(((UserLogin)msg.obj).getSys_id());
				PersonalCenterModel.getInstance().channelAndGame.setSysid(((UserLogin)msg.obj).getSys_id());
				mGoClick.onClick(null);
				break;
			// Announcement text is shown only when it is non-empty and the announcement switch
			// (position 7 of the public switch string) is "1".
			case 117:
				String gonggao = (String) msg.obj;
				String sw = MCHConstant.getInstance().getGg();
				if(!TextUtils.isEmpty(gonggao)&&sw.equals("1")){
					gonggaoDialog(gonggao);
				}
				break;
			case 118:
				String gonggaoFailMsg = (String) msg.obj;
				MCLog.e(TAG, "GONGGAO_FAIL" + gonggaoFailMsg);
				break;
			// Token request failed: show the message if there is one, then offer the register
			// dialog instead.
			case 165:
				String tokenFailMsg = (String) msg.obj;
				if(!TextUtils.isEmpty(tokenFailMsg)){
					Toast.makeText(context, tokenFailMsg, Toast.LENGTH_SHORT).show();
				}
				showDoubleRegisterDialog(true);
				break;
			// Reply to the name-availability check. "用户不存在" (user does not exist) means the name
			// is free. Registration then goes through the ID-card dialog when the real-name switch
			// is "1", or straight to startUserRegist with empty real-name fields. Any other
			// message is shown to the user.
			case 150:
				String accountCheckMsg = (String)msg.obj;
				if(accountCheckMsg.equals("用户不存在")){
					String rz = MCHConstant.getInstance().getRz();
				    if(!TextUtils.isEmpty(rz)&&rz.equals("1")){
				    	if(platformDoubleRegisterDialog!=null){
							platformDoubleRegisterDialog.dismiss();
						}
				    	showIdcardDialog(registerCode, accountIsRegisterProcess.getAccount(), accountIsRegisterProcess.getPassword(), accountIsRegisterProcess.getMessage(), accountIsRegisterProcess.getRes(), accountIsRegisterProcess.getInviter());
				    }else{
				    	if(platformDoubleRegisterDialog!=null){
							platformDoubleRegisterDialog.dismiss();
						}
				    	startUserRegist(accountIsRegisterProcess.getAccount(), accountIsRegisterProcess.getPassword(), accountIsRegisterProcess.getInviter(), "", "");	
				    }
				}else{
					Toast.makeText(context, ""+accountCheckMsg, Toast.LENGTH_SHORT).show();
				}
				break;
			// Phone code validated on the real-name path; open the ID-card dialog in phone mode
			// (1) with the retained phone, password and code.
			case 151:
				if(platformDoubleRegisterDialog!=null){
					platformDoubleRegisterDialog.dismiss();
				}
				showIdcardDialog(1, vpycp.getAccount(), vpycp.getPassword(), vpycp.getCode(), "", "");
				break;
			case 152:
				String validateFailMsg = (String) msg.obj;
				Toast.makeText(context, validateFailMsg, Toast.LENGTH_SHORT).show();
				break;
			// During a visitor upgrade this reply also clears the session via reLogin before its
			// message is shown.
			case 132:
				if(ykZhuCe == 1){
					reLogin();
				}
				ToastUtil.showToast(context,(String) msg.obj);
				break;
			// Reopens the login dialog with the account last resolved by showLoginDialog and an
			// empty password, but only if no login dialog was built before; the message is shown
			// either way.
			case 168:
					  if(loginDialog==null){
					  loginDialog = new PlatformLoginDialog.Builder()
							.setAccount(LoginModel.this.account).setPassword("")
							.setLoginCallback(mLoginCallback)
							.setForgmentPwdClick(forgmentClick)
							.setRegisterClick(showRegisterClick)
							.setQuickRegisterClick(showQuickRegisterClick)
							.setDialogKeyListener(backKeyListener)
							.setMmBackChoose(backToChooseClick)
							.setRegisterAccountClick(registerAccountOnclick)
							.show(context,
									((Activity) context).getFragmentManager());
					  }
				      ToastUtil.showToast(context,(String) msg.obj);
					break;
			// Password reset succeeded. The phone becomes the account and the current slot, the
			// new password becomes the current-slot password, and the saved and previous-slot
			// passwords are cleared. step_succes then reopens the login dialog, which pre-fills
			// the new password unless "account_save_time" shows it has expired.
			case 32:
				PreSharedManager.setString("account", findPwdProcess.getPhone(), context);
				PreSharedManager.setString("ing_account", findPwdProcess.getPhone(), context);
				PreSharedManager.setString("password", "", context);
				PreSharedManager.setString("ing_password", findPwdProcess.getNewPassword(), context);
				PreSharedManager.setString("ago_password", "", context);
				step_succes();
				ToastUtil.showToast(context,"您的密码修改成功");
				break;
			// Reset failed: show the message and still return to the login dialog.
			case 33:
				String findPwdFailMsg = (String) msg.obj;
				ToastUtil.showToast(context,findPwdFailMsg);
				step_succes();
				break;
			}
		}

		// Reports an online session only when both "timeup" and "timedown" are set and up < down,
		// e.g. up "1000", down "1600" is posted, while up "1600", down "1000" is not. Either way
		// "timeup" is then reset to now. Both values are parsed with Integer.parseInt, so they
		// must be decimal numbers within int range.
		private void postOnlineTime() {
			String time_up = PreSharedManager.getString("timeup", context);
			String time_down = PreSharedManager.getString("timedown", context);
			if(!TextUtils.isEmpty(time_up)&&!TextUtils.isEmpty(time_down)&&Integer.parseInt(time_up)<Integer.parseInt(time_down)){
				UserOnlineProcess mOnlineProcess = new UserOnlineProcess();
		        mOnlineProcess.setTime_up(time_up);
		        mOnlineProcess.setTime_down(time_down);
		        mOnlineProcess.post(myHandler);
			}
			PreSharedManager.setString("timeup", TimeStampUtil.getTimeStamp(), context);
		}
	};
	/**
	 * Runs 3 seconds after showLoginDialog shows the popup, unless the popup's icon cancels it
	 * first; logs in with the account and pwd fields.
	 */
	private Runnable PopupRunnable = new Runnable() {
		@Override
		public void run() {
			mPopWindow.dismiss();
			startUserLogin(account, pwd);
		}
	};
	/**
	 * Prefers the sysid and syspwd in the shared model and stores them as "ykaccount"/"ykpassword"
	 * for the next start. If either is empty it falls back to the stored pair; startUserLogin
	 * reopens the login dialog when that pair is empty too.
	 */
	private Runnable youkePopupRunnable = new Runnable() {
		@Override
		public void run() {
			if(mPopWindow!=null){
				mPopWindow.dismiss();
			}
			if(!TextUtils.isEmpty(PersonalCenterModel.getInstance().channelAndGame.getSysid())&&!TextUtils.isEmpty(PersonalCenterModel.getInstance().channelAndGame.getSyspwd())){
				PreSharedManager.setString("ykaccount", PersonalCenterModel.getInstance().channelAndGame.getSysid(), context);
				PreSharedManager.setString("ykpassword", PersonalCenterModel.getInstance().channelAndGame.getSyspwd(), context);
				startUserLogin(PersonalCenterModel.getInstance().channelAndGame.getSysid(), PersonalCenterModel.getInstance().channelAndGame.getSyspwd());
			}else{
				String sysid = PreSharedManager.getString("ykaccount", context);
				String syspwd = PreSharedManager.getString("ykpassword", context);
				startUserLogin(sysid, syspwd);
			}
		}
	};
	/**
	 * Replays the auto-login with the three values saved by case 167.
	 */
	private Runnable aliPopupRunnable = new Runnable() {
		@Override
		public void run() {
			if(mPopWindow!=null){
			  mPopWindow.dismiss();
			}
		    String account = PreSharedManager.getString("aliaccount", context);
		    String login_time = PreSharedManager.getString("logintime", context);
		    String auto_login_token = PreSharedManager.getString("autologintoken", context);
			aliAutoLogin(account,login_time,auto_login_token);
		}
	};
	
	/**
	 * Posts an auto-login with the saved account, login time and token; its reply comes back
	 * through myHandler.
	 */
	private void aliAutoLogin(String account,String login_time,String auto_login_token) {
		AliLoginAutoProcess mProcess = new AliLoginAutoProcess();
		 mProcess.setAccount(account);
		 mProcess.setLogin_time(login_time);
		 mProcess.setAuto_login_token(auto_login_token);
		 mProcess.post(myHandler);
	}

	/**
	 * Maps the server's alert_tip to a websocket action (upgrade, real-name verification, logout
	 * or plain message). A missing alert_msg or an unlisted tip does nothing.
	 */
	protected void showDialog(ChannelAndGameinfo cgi) {
		String alert_tip = cgi.getAlert_tip();
		switch(alert_tip){
		case "goup":
			if(cgi.getAlert_msg()!=null){
			   MyWebSocket.toShengJi(cgi.getAlert_msg());
			}
			break;
		case "goverify":
			if(cgi.getAlert_msg()!=null){
			    MyWebSocket.toShiMing(cgi.getAlert_msg());
			}
			break;
		case "logout":
			if(cgi.getAlert_msg()!=null){
			    MyWebSocket.logout(cgi.getAlert_msg());
			}
			break;
		case "justtips":
			if(cgi.getAlert_msg()!=null){
				MyWebSocket.message(cgi.getAlert_msg());
			}
			break;
		}
	}

	/**
	 * Reads the switch string by position: 0 sw, 1 floating control, 2 zc, 3 zx, 4 fl, 5 ykUi, 6
	 * the following setter, 7 gg (announcements), 8 rz (real-name), 9 shiwan, 10 ykpay, 11 xieyi.
	 * For example "110" pads to "110000000000": sw and zc become "1", the floating control stays,
	 * and every later flag becomes "0". Characters past the twelfth are ignored, and an empty
	 * string leaves every flag untouched.
	 */
	private void initPublicSwitch(String switches) {
		if(!TextUtils.isEmpty(switches)){
			// A string shorter than 12 characters is padded with "0": the flags it lacks read as off.
			String significant = (switches + "000000000000").substring(0, 12);
			// Position 1 stores no flag: any value other than "1" stops the floating control.
			if(!"1".equals(significant.substring(1, 2))){
			    MCApiFactory.getMCApi().stopFloating(context);
			}
			if("1".equals(significant.substring(0, 1))){
				MCHConstant.getInstance().setSw("1");
			}else{
				MCHConstant.getInstance().setSw("0");
			}
			if("1".equals(significant.substring(2, 3))){
				MCHConstant.getInstance().setZc("1");
			}else{
				MCHConstant.getInstance().setZc("0");
			}
			if("1".equals(significant.substring(3, 4))){
				MCHConstant.getInstance().setZx("1");
			}else{
				MCHConstant.getInstance().setZx("0");
			}
			if("1".equals(significant.substring(4, 5))){
				MCHConstant.getInstance().setFl("1");
			}else{
				MCHConstant.getInstance().setFl("0");
			}
			if("1".equals(significant.substring(5, 6))){
				MCHConstant.getInstance().setYkUi("1");
			}else{
				MCHConstant.getInstance().setYkUi("0");
			}
			if("1".equals(significant.substring(6, 7))){
				MCHConstant.getInstance().setToutiao("1");
			}else{
				MCHConstant.getInstance().setToutiao("0");
			}
			if("1".equals(significant.substring(7, 8))){
				MCHConstant.getInstance().setGg("1");
			}else{
				MCHConstant.getInstance().setGg("0");
			}
			if("1".equals(significant.substring(8, 9))){
				MCHConstant.getInstance().setRz("1");
			}else{
				MCHConstant.getInstance().setRz("0");
			}
			if("1".equals(significant.substring(9, 10))){
				MCHConstant.getInstance().setShiwan("1");
			}else{
				MCHConstant.getInstance().setShiwan("0");
			}
			if("1".equals(significant.substring(10, 11))){
				MCHConstant.getInstance().setYkpay("1");
			}else{
				MCHConstant.getInstance().setYkpay("0");
			}
			// With exactly 12 characters, substring(11) is just the last one.
			if("1".equals(significant.substring(11))){
				MCHConstant.getInstance().setXieyi("1");
			}else{
				MCHConstant.getInstance().setXieyi("0");
			}
		}
	}

	/**
	 * After ID-card verification, replays the registration result picked by reWay and then forces
	 * a fresh login. It does nothing unless an ID-card dialog has been created.
	 */
	private void idcardSuc() {
		if(idcardDialog!=null){
			idcardDialog.dismiss();
			if(reWay==1){
				registerSuccess(phregisterSuccess);
				reLogin();
			}else if(reWay==2){
				registerSuccess(registerSuccess);
				reLogin();
			}else{
				ToastUtil.showToast(context, "请重新注册");
			}
		}
	}

	/**
	 * Runs only during a password recovery (findpwd == 1): sends a type "1" SMS code to the bound
	 * phone and clears the flag, or reports that no phone is bound.
	 */
	private void phoneVerify(ChannelAndGameinfo cgi) {
		if(findpwd == 1){
			if(TextUtils.isEmpty(cgi.getPhoneNumber())){
				ToastUtil.showToast(context, "该账号没有绑定手机号");
			}else{
				VerificationCodeProcess process = new VerificationCodeProcess(context);
				process.setPhone(cgi.getPhoneNumber());
				process.setType("1");
				process.post(myHandler);
				findpwd = 0;
			}
		}
	}

	/**
	 * Sets the polling service's static context before anything can start it, then loads the
	 * recent-account list.
	 */
	public LoginModel(Context context, IGPUserObsv mUserObsv) {
		
		this.context = context;
		MCHLunXunService.context = context;
		this.mUserObsv = mUserObsv;
		init();
	}
	/**
	 * This constructor skips init and leaves mUserObsv null: the recent-account list starts empty
	 * and login results reach no observer.
	 */
	public LoginModel(Context context) {
		this.context = context;
	}

	/**
	 * Shared end of both password-reset replies: close the recovery dialog and return to the login
	 * dialog.
	 */
	private void step_succes() {
		if (findPwdDialog != null) {
			findPwdDialog.dismiss();
		}
		showLoginDialog();
	}

	private void gonggaoDialog(String data) {
		gongGaoDialog = new PlatformGongGaoDialog.Builder()
				.setBackdClick(gonggaoDismissClick)
				.setDialogKeyListener(backKeyListener)
				.show(context, data,
						((Activity) context).getFragmentManager());
	}
	/**
	 * Back button of the announcement dialog.
	 */
	View.OnClickListener gonggaoDismissClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (gongGaoDialog != null) {
				gongGaoDialog.dismiss();
			}
		}
	};
	
	/**
	 * Back button of the ID-card dialog: registers without real-name data (empty realname and
	 * creditno). It resumes the path chosen by registerCode from the request retained for that
	 * path.
	 */
	View.OnClickListener tryClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(registerCode == 1){
				startPhoneUserRegist(vpycp.getAccount(), vpycp.getPassword(), vpycp.getCode(), "", "", "", "");
			}else{
				startRegist(accountIsRegisterProcess.getAccount(), accountIsRegisterProcess.getPassword(),accountIsRegisterProcess.getInviter(), "", "",accountIsRegisterProcess.getSysid(),accountIsRegisterProcess.getSyspwd());
			}
		}
	};

	/**
	 * Closes every registration dialog before opening the ID-card dialog. The isphone flag tells
	 * the dialog whether to call startPhoneRegister or startUserRegister when it finishes.
	 */
	private void showIdcardDialog(int isphone,String account,String pwd,String message,String res,String inviter) {
		if(registerDialog!=null){
			registerDialog.dismiss();
		}
		if(quickRegisterDialog != null){
			quickRegisterDialog.dismiss();
		}
		if(youkeRegisterDialog != null){
			youkeRegisterDialog.dismiss();
		}
		if(platformDoubleRegisterDialog != null){
			platformDoubleRegisterDialog.dismiss();
		}
		idcardDialog = new PlatformIdcardDialog.Builder().setShowBack(false).setBackdClick(tryClick)
				    .setDialogKeyListener(backKeyListener)
				    .setIdcardCallback(idcardCallback)
				    .setIsPhone(isphone)
				    .setAccount(account)
				    .setPassword(pwd)
				    .setMessage(message)
				    .setRes(res)
				    .setInviter(inviter)
				    .show(context,
						((Activity) context).getFragmentManager());
	}
	/**
	 * Callbacks from the ID-card dialog that carry the real name and ID number into the chosen
	 * registration request.
	 */
	PlatformIdcardCallBack idcardCallback = new PlatformIdcardCallBack() {
		@Override
		public void platformIdcard(String realname, String creditno) {
			IdcardProcess process = new IdcardProcess();
			process.setRealname(realname);
			process.setCreditno(creditno);
			process.post(myHandler);
		}

		@Override
		public void startUserRegister(String account, String password,
				String inviter, String realname, String creditno) {
			// A visitor upgrade must send the visitor's sysid and syspwd, taken from the earlier
			// availability check.
			if(ykZhuCe==1){
			   startRegist(account, password,inviter, realname, creditno,accountIsRegisterProcess.getSysid(),accountIsRegisterProcess.getSyspwd());
			}else{
			   startUserRegist(account, password, inviter, realname, creditno);
			}
		}

		@Override
		public void startPhoneRegister(String account, String password,
				String code, String message, String inviter, String realname,
				String creditno) {
			startPhoneUserRegist(account, password, code, message, inviter, realname, creditno);
		}
	};
	
	/**
	 * Phone-registration dialog callbacks. With real-name on, the SMS code is validated first
	 * (reply 151 opens the ID-card dialog); otherwise registration is posted directly.
	 */
	PlatformRegisterCallback registerCallback = new PlatformRegisterCallback() {

		@Override
		public void platformRegister(String account, String password,
				String code, String message, String inviter, String realname,
				String creditno) {
			if(checkRegister(account, password, code)){
				String realNameSwitch = MCHConstant.getInstance().getRz();
			    if(!TextUtils.isEmpty(realNameSwitch)&&realNameSwitch.equals("1")){
				    	//调用手机号判断
				    registerCode = 1;
					vpycp = new ValidatePhoneYzmCodeProcess();
					vpycp.setAccount(account);
					vpycp.setPassword(password);
					vpycp.setCode(code);
					vpycp.post(myHandler);
				}else{
					startPhoneUserRegist(account, password, code, message, inviter, realname, creditno);
				}
			}
		}

		@Override
		public void getPhoneValidateMessage(View tv, String phone, RefreshVerifyCode refreshVC) {
			// The SMS code is requested only after the phone passes the 11-digit format check.
			if (checkRegister_getPhoneValidateMessage(phone)) {
				VerificationCodeProcess process = new VerificationCodeProcess(context);
				process.setPhone(phone);
				process.post(myHandler);
			}			
		}
		@Override
		public void startRegister(String account, String password,
				String code, String message, String inviter, String realname,
				String creditno) {
			startPhoneUserRegist(account, password, code, message, inviter, realname, creditno);
		}
	};

	/**
	 * 显示找回密码对话框
	 */
	private void showFindPwdDialog() {
		// Step 1 of recovery; InfoCallback (step 2) sends the SMS code and mmFindCallback (step 3)
		// posts the new password.
		findPwdDialog = new PlatformFindPwdDialog.Builder()
				.setBackdClick(toLoginClick)
				.setDialogKeyListener(backKeyListener)
				.setFindCallback(mmFindCallback)
				.setMmBackToChooseClick(backToChooseClick)
				.setQuickRegisterClick(showQuickRegisterClick)
				.setMmInfoCallback(InfoCallback)
				.show(context,
						((Activity) context).getFragmentManager());
	}
	/**
	 * 选择登录弹窗
	 */
	public void loginChoice() {
		// Entry point. Builds the ali login helper and requests the public switches (reply 73),
		// then picks a start-up path from LOGIN_CODE: "putong" opens the login dialog; "youke"
		// auto-logs in through the popup when a visitor password is stored, otherwise opens the
		// login dialog; "ali" auto-logs in when a token is stored. Any other case shows the choose
		// dialog when ykUi is "1", else the login dialog.
		aliLoginModel = new AliLoginModel((Activity) context, new LoginMethod(){

			@Override
			public void setAliLogin(boolean login) {
				isAliLogin = login;
			}});
		aliLoginModel.aliInit();
		PublicSwitchProcess mProcess = new PublicSwitchProcess(context);
		mProcess.post(myHandler);
		if (PreSharedManager.getString(LOGIN_CODE, context).equals("putong")) {
			showLoginDialog();
		} else if (PreSharedManager.getString(LOGIN_CODE, context).equals("youke")) {
			
			String  password = PreSharedManager.getString("ykpassword", context);
			if(TextUtils.isEmpty(password)){
			String account = PreSharedManager.getString("account",context);
			if(account==null){
				account = PreSharedManager.getString("ykaccount",context);
			}
			// The password is pre-filled only when the account equals the current ("ing") slot.
			String pwd, ing_account = PreSharedManager.getString("ing_account", context);
			if (account.equals(ing_account)) {
				pwd = PreSharedManager.getString("ing_password", context);
			} else {
				pwd = "";
			}
			loginDialog = new PlatformLoginDialog.Builder()
					.setAccount(account).setPassword(pwd)
					.setLoginCallback(mLoginCallback)
					.setForgmentPwdClick(forgmentClick)
					.setRegisterClick(showRegisterClick)
					.setQuickRegisterClick(showQuickRegisterClick)
					.setDialogKeyListener(backKeyListener)
					.setMmBackChoose(backToChooseClick)
					.setRegisterAccountClick(registerAccountOnclick)
					.show(context,
							((Activity) context).getFragmentManager());
			}else{
			    // The 3-second delay gives the user time to tap the popup icon, which cancels the
			    // auto-login.
			    showPopupWindow();
			    myHandler.postDelayed(youkePopupRunnable, 3000);
			}
		} else if(PreSharedManager.getString(LOGIN_CODE, context).equals("ali")){
			if(!TextUtils.isEmpty(PreSharedManager.getString("autologintoken", context))){
			    showPopupWindow();
			    myHandler.postDelayed(aliPopupRunnable, 3000);
			}else{
				if(MCHConstant.getInstance().getYkUi().equals("1")){
				   showChooseDialog();
				}else{
				   showLoginDialog();
				}
			}
		}else if(MCHConstant.getInstance().getYkUi().equals("1")){
			showChooseDialog();
		}else{
			showLoginDialog();
		}
	}

	/**
	 * 公告弹窗
	 * @param loginSuccess
	 */
	public void showGonggao(UserLogin loginSuccess) {
		
		// Closes every login and registration dialog, then branches. An empty account with
		// "logintip" not "no" marks a visitor login: the visitor password is kept in the shared
		// model and, on status "1", saved locally.
		if (loginDialog != null) {
			loginDialog.dismiss();
		}
		if (quickRegisterDialog != null) {
			quickRegisterDialog.dismiss();
		}
		if (registerDialog != null) {
			registerDialog.dismiss();
		}
		if (chooseDialog != null) {
			chooseDialog.dismiss();
		}
		if (youkeRegisterDialog != null) {
			youkeRegisterDialog.dismiss();
		}
		if (platformDoubleRegisterDialog != null) {
			platformDoubleRegisterDialog.dismiss();
		}
		if(loginSuccess.getAccount().isEmpty()&&!PreSharedManager.getString("logintip", context).equals("no")){
			//游客登录，持久化游客登录账号密码
			PersonalCenterModel.getInstance().channelAndGame.setSyspwd(loginSuccess.getPassword());
			if("1".equals(loginSuccess.getLoginStatus())){
			   saveUserInfoToPre(loginSuccess.getUserName(), loginSuccess.getPassword(), loginSuccess.getAccountUserId());
			}
			// First visitor login after a registration: switch the flag to "2" and report the
			// result without the visitor prompt. Otherwise mark LOGIN_CODE "youke" and show the
			// prompt suggesting registration.
			if(PreSharedManager.getString(ISFIRST, context).equals("1")){
				if (youkeRegisterDialog != null) {
					youkeRegisterDialog.dismiss();
				}
				PreSharedManager.setString(ISFIRST, "2", context);
				handlerLoginResult(loginSuccess);
			}else{
				PreSharedManager.setString(LOGIN_CODE, "youke", context);
			    loginYoukeDialog = new PlatformLoginYoukeDialog.Builder().setMmGoClick(mmNeedGoClick).setMmRegisterClick(youkeRegister).setMmDialogKeyListener(backKeyListener)
					.show(LoginModel.this.context, "您还是试玩账号，建议您尽快注册成为正式账号，以保证账号安全。", ((Activity)LoginModel.this.context).getFragmentManager());
			    handlerLoginResult(loginSuccess);
			}
		}else{
			// Normal login: a first login after registration clears both flags and reports at
			// once. Otherwise, after 1 second, announcements are requested when the notice flag is
			// "1" and the result is reported.
			String pt_is_first = PreSharedManager.getString(PTISFIRST, context);
			String yk_is_first = PreSharedManager.getString(ISFIRST, context);
			if(pt_is_first.equals("1")||yk_is_first.equals("1")){
				PreSharedManager.setString(PTISFIRST, "2", context);
				PreSharedManager.setString(ISFIRST, "2", context);
				handlerLoginResult(loginSuccess);
			}else{
			    myHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
				if(loginSuccess.getNotice().equals("1")){
					GameGonggaoProcess mProcess = new GameGonggaoProcess();
					mProcess.post(myHandler);
				}
				handlerLoginResult(loginSuccess);
			}},1000);
			}
		}
	}

	/**
	 * 显示弹窗 选择登录 正式登录 游客登录 页面
	 */
	public void showChooseDialog() {
		
		// Start page offering account login, visitor login, registration and quick registration.
		chooseDialog = new PlatformChooseDialog.Builder()
				.setDialogKeyListener(backKeyListener)
				.setQuickRegisterClick(showQuickRegisterClick)
				.setRegisterClick(showRegisterClick)
				.setToLoginCallback(toLoginClick)
				.setMmYoukeLoginClick(showYoukeLoginClick)
				.show(context,
						((Activity) context).getFragmentManager());
	}

	/**
	 * 显示弹窗 用户名登录界面
	 */
	public void showLoginDialog() {
		// Requires the game info to be loaded. The stored password counts only when "savepwd" is
		// "1" and the last login was not a visitor one. A non-empty password triggers the popup
		// and auto-login after 3 seconds; otherwise the password comes from the current slot (if
		// not expired) or the previous slot, and the login dialog opens pre-filled.
		if(MCHConstant.getInstance().haveReadGameInfo()){
		   account = PreSharedManager.getString("account", context);
		   pwd = PreSharedManager.getString("password", context);
		   if(!"1".equals(PreSharedManager.getString("savepwd", context))){
			   pwd = "";
		   }
		   if (PreSharedManager.getString("logincode", context).equals("youke")) {
			   pwd = "";
		   }
		   isQuickLogin = false;
           isSavePassword = true;
       if (pwd != null && !pwd.equals("") ) {
			showPopupWindow();
			myHandler.postDelayed(PopupRunnable, 3000);
	    }else{
		   String ing_account = PreSharedManager.getString("ing_account", context);
		   if (account.equals(ing_account)) {
			   Long time = System.currentTimeMillis();
   			   String account_save_time = PreSharedManager.getString("account_save_time", context);
   			   // With no save time recorded, the password stays empty.
   			   if(!account_save_time.equals("")){
   				  Long timesaved = Long.parseLong(account_save_time);
   			   // Example: saved 181 days ago gives 260640 elapsed minutes, which is over 259200,
   			   // so the password is dropped as expired.
   			   if (((time - timesaved) / 1000 / 60) > timeValid) {
   				   pwd = "";
   				   Toast.makeText(context, "密码已经过期", Toast.LENGTH_SHORT).show();
   			   } else {
   				   pwd = PreSharedManager.getString("ing_password", context);
   			   }
   				}
			} else if(account.equals(PreSharedManager.getString("ago_account", context))){
				pwd = PreSharedManager.getString("ago_password", context);
			}
		   loginDialog = new PlatformLoginDialog.Builder()
		   				.setAccount(account).setPassword(pwd)
		   				.setLoginCallback(mLoginCallback)
		   				.setForgmentPwdClick(forgmentClick)
		   				.setRegisterClick(showRegisterClick)
		   				.setQuickRegisterClick(showQuickRegisterClick)
		   				.setDialogKeyListener(backKeyListener)
		   				.setMmBackChoose(backToChooseClick)
		   				.setRegisterAccountClick(registerAccountOnclick)
		   				.show(context,
		   						((Activity) context).getFragmentManager());
	    }
		}else{
			Toast.makeText(context, "获取渠道信息异常", Toast.LENGTH_SHORT)
			.show();
		}
	}
	/**
	 * 显示弹窗 最近登录窗口
	 */
	private void showPopupWindow() {
		// Shows the account, or the visitor account when none is stored, and the last login time.
		// Tapping its icon cancels all three pending auto-logins and clears the stored password
		// and LOGIN_CODE, so the showLoginDialog call that follows cannot schedule another
		// auto-login.
		View popupView = LayoutInflater.from(context).inflate(
				MCHInflaterUtils.getLayout(context, "dialog_mch_popup"), null);
		// 创建 弹出式窗口 -- 设置 宽 高 及其他参数
		
		TextView mmUserId = (TextView) popupView.findViewById(MCHInflaterUtils
				.getControl(context, "mch_login_uid"));
		TextView mLoginTime = (TextView) popupView
				.findViewById(MCHInflaterUtils.getControl(context,
						"mch_login_time"));
		//获取登录时间
		String login_time = PreSharedManager.getString(LOGIN_TIME, context).trim();
		//获取账号名称
		String account = PreSharedManager.getString("account", context).trim();
		if(!TextUtils.isEmpty(login_time)){
			mLoginTime.setText("上次登录: " + login_time);
		}
		if(!TextUtils.isEmpty(account)){
			mmUserId.setText(account);
		}else{
			String ykaccount = PreSharedManager.getString("ykaccount", context).trim();
			mmUserId.setText(ykaccount);
		}
		// The popup is focusable (last argument true) and ignores outside touches, so it stays
		// until the auto-login or its icon dismisses it.
		mPopWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		mPopWindow.setOutsideTouchable(false);
		mPopWindow.setContentView(popupView);
		ImageView dialog_xuanfu = (ImageView) popupView
				.findViewById(MCHInflaterUtils.getControl(context,
						"mch_xuanfu_tv"));
		dialog_xuanfu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 取消自动登录，改为显示登录弹窗
				if (mPopWindow != null) {
					mPopWindow.dismiss();
				}
				if(PopupRunnable!=null){
					myHandler.removeCallbacks(PopupRunnable);
				}
				if(youkePopupRunnable!=null){
				    myHandler.removeCallbacks(youkePopupRunnable);
				}
				if(aliPopupRunnable!=null){
					myHandler.removeCallbacks(aliPopupRunnable);
				}
				PreSharedManager.setString("password", "", context);
				PreSharedManager.setString(LOGIN_CODE, "", context);
				pwd = "";
				showLoginDialog();
			}
		});
		View backView = LayoutInflater.from(context).inflate(MCHInflaterUtils.getLayout(context, "transback"), null);
		mPopWindow.showAsDropDown(backView, 0, 80);
		
	}
	/**
	 * 判断中文长度
	 * @param str
	 * @return
	 */
	public boolean isChineseStr(String str) {

		// 判断长度
		if (str.length() < 2 || str.length() > 5) {
			return false;
		}

		// True only for 2 to 5 characters that are all in U+4E00..U+9FA5: a two-character name in
		// that range passes, while a mix of one such character and "a" fails at the second
		// character.
		Pattern chinesePattern = Pattern.compile("[\u4E00-\u9FA5]");
		char[] sigleChar = str.toCharArray();

		for (int i = 0; i < sigleChar.length; i++) {
			// 判断单个字符是否为中文
			Matcher matcher = chinesePattern.matcher(String.valueOf(sigleChar[i]));
			if (!matcher.matches()) {
				// 单个不是中文 返回 false
				return false;
			}
		}
		return true;
	}
	/**
	 * 开启轮询服务 
	 */
	private void startLunXunService(){
		// Starts the polling service and opens the websocket; called once user info arrives after
		// a login.
		Intent service = new Intent(context, MCHLunXunService.class);
		MCHLunXunService.context = context;
		//启动服务
         context.startService(service);
         MyWebSocket.creatConnect(context);
	}
	/**
	 * Accepts 18 characters (17 digits plus a digit, X or x) or exactly 15 digits; there is no
	 * checksum test.
	 */
	public boolean isIDCard(String cardNum){
		return Pattern.matches("(^\\d{17}[\\dXx]$)|(^\\d{15}$)", cardNum);
	}
	/**
	 * 创建或打开账号保存文件
	 */
	private void init(){

         // Loads the serialized recent-account list. A missing or unreadable file is only logged,
         // leaving mList as the empty list it starts with and the MCHConstant list unset. Closing
         // the ObjectInputStream also closes the file stream beneath it, so only one close is
         // needed.
         ObjectInputStream in = null;
         FileInputStream fis = null;
         try {
             fis = context.openFileInput("account.obj");
             in = new ObjectInputStream(fis);
             mList = (ArrayList<String>)in.readObject();
             MCHConstant.getInstance().setListAccount(mList);
         } catch (Exception e) {
             e.printStackTrace();
         } finally{
             if(in != null){
                 try {
                     in.close();
                 } catch (IOException e) {
                     e.printStackTrace();
                 }
             } else if (fis != null) {
                 try {
                     fis.close();
                 } catch (IOException e) {
                     e.printStackTrace();
                 }
             }
         }

         
     
    }

	/**
	 * The flag is passed to setIsPhoneRegister: the register buttons pass true and quick
	 * registration passes false.
	 */
	protected void showDoubleRegisterDialog(boolean cancel) {

		platformDoubleRegisterDialog = new PlatformDoubleRegisterDialog.Builder()
        .setBackClick(toLoginClick).setMmXieyiClick(mXieyiClick)
        .setPhoneZcCallBack(registerCallback)
        .setAccountZcCallBack(quickregisterCallback)
		.setIsPhoneRegister(cancel)
        .show(
        		context, ((Activity)context).getFragmentManager());
	}
	
	/**
	 * Moves the name to the end, dropping an older copy, and keeps at most five by removing the
	 * oldest. For example [a,b,c,d,e] plus "f" gives [b,c,d,e,f], and plus "b" gives [a,c,d,e,b].
	 * A failed file write is ignored, but the in-memory list has already changed.
	 */
	private void save(String account){
		 mList.remove(account);
         mList.add(account);
         if(mList.size()>5){
        	 mList.remove(0);
         }
         ObjectOutputStream out = null;
         try {
             FileOutputStream fos = context.openFileOutput("account.obj", Activity.MODE_PRIVATE);
             out = new ObjectOutputStream(fos);
             out.writeObject(mList);
         } catch (Exception e) {
         }finally{
             if(out != null){
                 try {
                     out.close();
                 } catch (IOException e) {
                     e.printStackTrace();
                 }
             }
         }
	}
	
	/**
	 * Visitor login request with a random password from LoginUtils.
	 */
	private void youkeProcess() {
		VisitorLoginProcess process = new VisitorLoginProcess();
		String rand = String.valueOf(LoginUtils.random());
		process.setPassword(rand);
		process.post(myHandler);
	}
	
	/**
	 * Visitor-login button of the choose dialog; it also marks youkeFirst.
	 */
	View.OnClickListener showYoukeLoginClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			youkeProcess();
			youkeFirst = 1;
		}
	};
	
	/**
	 * Register button of the visitor prompt: opens the visitor upgrade dialog, whose result goes
	 * to youkeCallback.
	 */
	View.OnClickListener youkeRegister = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			youkeRegisterDialog = new PlatformYoukeRegisterDialog.Builder()
            .setBackdClick(dismissClick)
            .setDialogKeyListener(backKeyListener)
            .setQuickRegisterCallback(youkeCallback)
			.setMmXieyiClick(mXieyiClick)
            .show(context, ((Activity)context).getFragmentManager());
		}
	};
	
	/**
	 * Opens the registration agreement page; NEW_TASK lets startActivity work from any context.
	 */
	View.OnClickListener mXieyiClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent(context, HfiveWebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("html", MCHConstant.getInstance().getReg_protocol());
			context.startActivity(intent);	             
		}
	};
	View.OnClickListener dismissClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(youkeRegisterDialog!=null){
				youkeRegisterDialog.dismiss();
			}
		}
	};
	
	/**
	 * 退出当前控件
	 */
	private void exitThisActivity() {

		// Back-key exit: reports error code 0 with an empty account to the observer.
		if (mUserObsv != null) {
			GPUserResult mGPUserResult = new GPUserResult();
			mGPUserResult.setmErrCode(0);
			mGPUserResult.setAccountNo("");
			mUserObsv.onFinish(mGPUserResult);
		}
	}

	/**
	 * 手机注册-检验信息
	 */
	protected boolean checkRegister_getPhoneValidateMessage(String phone) {
		// A phone must be 11 digits starting with 1 and then 3-9, so "13800000000" passes and
		// "12800000000" fails.
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast(context, "手机号不能为空");
			return false;
		} else {
			String phoneRegex = "^1[3-9]\\d{9}$";
			if (phone.matches(phoneRegex)) {
				return true;
			} else {
				ToastUtil.showToast(context, "请输入正确的手机号码");
				return false;
			}
		}
	}
	
	/**
	 * 判断短信验证码登录信息
	 * @param phone
	 * @param code
	 * @return
	 */
	public Boolean checkYzmLogin(String phone,String code)
	{
		// Same phone rule as above, checked after both fields are non-empty; each failure shows
		// one toast and returns false.
		if(TextUtils.isEmpty(phone)){
			ToastUtil.showToast(context, "手机号不能为空");
		}else if(TextUtils.isEmpty(code)){
			ToastUtil.showToast(context, "验证码不能为空");
		}
		else {
			String phoneRegex = "^1[3-9]\\d{9}$";
			Pattern phonePattern = Pattern.compile(phoneRegex);
			Matcher phoneMatcher = phonePattern.matcher(phone);
			if(phoneMatcher.matches()){
			   return true;
			}else{
			   ToastUtil.showToast(context, "请输入手机号码");
			}
		}
		return false;
	}

	/**
	 * 检测登录信息
	 * @param account
	 * @param pwd
	 * @return
	 */
	public Boolean checkLogin(String account, String pwd){
		// Account and password must each be 1 to 15 ASCII letters or digits; the first failing
		// check's toast is shown.
		if (TextUtils.isEmpty(account)) {
			ToastUtil.showToast(context, "用户名不能为空");
		} else if (TextUtils.isEmpty(pwd)) {
			ToastUtil.showToast(context, "密码不能为空");
		} else {
			String accountRegex = "^[a-zA-Z0-9]{1,15}$";
			String pwdRegex = "^[a-zA-Z0-9]{1,15}$";

			Pattern accountPattern = Pattern.compile(accountRegex);
			Pattern pwdPattern = Pattern.compile(pwdRegex);

			Matcher pwdMatcher = pwdPattern.matcher(pwd);
			Matcher accountMatcher = accountPattern.matcher(account);

			boolean accountMatches = accountMatcher.matches();
			boolean pwdMatches = pwdMatcher.matches();
			if(!accountMatches){
				ToastUtil.showToast(context, "用户名输入不合法");
			}
			else if (!pwdMatches) {
				ToastUtil.showToast(context, "密码格式不正确");
			} else {

				return true;

			}
		}
		return false;
	}
	// 检测注册信息
	public Boolean checkRegister(String account, String pwd,String phoneCode) {
		// The account is only checked for being non-empty; the password needs 6 to 15 letters or
		// digits and the code must be present.
		if (TextUtils.isEmpty(account)) {
			ToastUtil.showToast(context, "用户名不能为空");
		} else	if (TextUtils.isEmpty(pwd)) {
			ToastUtil.showToast(context, "密码不能为空");
		} else if(TextUtils.isEmpty(phoneCode)){
			ToastUtil.showToast(context, "验证码不能为空");
		}else {
			String pwdRegex = "^[a-zA-Z0-9]{6,15}$";

			Pattern pwdPattern = Pattern.compile(pwdRegex);
			Matcher pwdMatcher = pwdPattern.matcher(pwd);
			
			boolean pwdMatches = pwdMatcher.matches();
			if(!pwdMatches){
				ToastUtil.showToast(context, "密码格式不正确");
			}else{
              return true;
			}
		}
		return false;
	}

	/**
	 * 检测快速注册的信息
	 */
	public Boolean checkQuickRegister(String account, String pwd) {
		// Both account and password need 6 to 15 ASCII letters or digits.
		if (TextUtils.isEmpty(account)) {
			ToastUtil.showToast(context, "用户名不能为空");
		} else if (TextUtils.isEmpty(pwd)) {
			ToastUtil.showToast(context, "密码不能为空");
		} else {
			String accountRegex = "^[a-zA-Z0-9]{6,15}$";
			String pwdRegex = "^[a-zA-Z0-9]{6,15}$";

			Pattern pwdPattern = Pattern.compile(pwdRegex);
			Pattern accountPattern = Pattern.compile(accountRegex);

			Matcher pwdMatcher = pwdPattern.matcher(pwd);
			Matcher accountMatcher = accountPattern.matcher(account);

			boolean accountMatches = accountMatcher.matches();

			if (!accountMatches) {
			ToastUtil.showToast(context, "账号格式不正确");
			}else	if (pwdMatcher.matches()) {
				return true;
			}else{
				ToastUtil.showToast(context, "密码格式不正确");
			}
		}
		return false;
	}

	/**
	 * 用户在账号登录界面 准备开始注册 ~ 请求开始
	 */
	private void startUserRegist(String userName, String password,String inviter,String realname,String creditno) {
		// Takes sysid and syspwd from the retained availability check, so that check must have
		// been posted first. isQuickLogin = true makes a successful registration log straight in.
		isQuickLogin = true;
		RegisterProcess mProcess = new RegisterProcess(context);
		mProcess.setAccount(userName);
		mProcess.setPassword(password);
		mProcess.setSysid(accountIsRegisterProcess.getSysid());
		mProcess.setSyspwd(accountIsRegisterProcess.getSyspwd());
		mProcess.setInviter(inviter);
		mProcess.setRealname(realname);
		mProcess.setCreditno(creditno);
		mProcess.post(myHandler);
	}
	/**
	 * Same request, but with the sysid and syspwd given explicitly, as a visitor upgrade needs.
	 */
	private void startRegist(String userName, String password,String inviter,String realname,String creditno,String sysid,String syspwd) {
		isQuickLogin = true;
		RegisterProcess mProcess = new RegisterProcess(context);
		mProcess.setAccount(userName);
		mProcess.setPassword(password);
		mProcess.setSysid(sysid);
		mProcess.setSyspwd(syspwd);
		mProcess.setInviter(inviter);
		mProcess.setRealname(realname);
		mProcess.setCreditno(creditno);
		mProcess.post(myHandler);
	}
	/**
	 * 请求游客注册
	 */
	private void startYoukeRegist(String userName,String password,String sysid,String syspwd,String realname,String idcard){
		 // Checks the format, then posts a name-availability check (type "1") whose reply (case
		 // 150) continues the registration. A format failure clears syspwd in the shared model.
		 isQuickLogin = true;
		if (checkQuickRegister(userName, password)) {
			registerCode = 0;
			accountIsRegisterProcess=new AccountIsRegisterProcess();
			accountIsRegisterProcess.setType("1");
			accountIsRegisterProcess.setAccount(userName);
			accountIsRegisterProcess.setPassword(password);
			accountIsRegisterProcess.setSysid(sysid);
			accountIsRegisterProcess.setSyspwd(syspwd);
			accountIsRegisterProcess.setMessage("");
			accountIsRegisterProcess.setRes("");
			accountIsRegisterProcess.setInviter("");
			accountIsRegisterProcess.post(myHandler);
		}else{
			PersonalCenterModel.getInstance().channelAndGame.setSyspwd("");
	    }
	}
	/**
	 * 手机注册
	 * @param userName
	 * @param pwd
	 * @param code
	 * @param message
	 * @param inviter
	 * @param realname
	 * @param creditno
	 */
	private void startPhoneUserRegist(String userName, String pwd,
			 String code,String message,String inviter,String realname,String creditno) {
		// Posts the phone registration; isQuickLogin = true makes success log straight in.
		isQuickLogin = true;
		YouKeRegisterPhoneProcess mProcess = new YouKeRegisterPhoneProcess(context);
		mProcess.setAccount(userName);
		mProcess.setPassword(pwd);
		mProcess.setCode(code);
		mProcess.setInviter(inviter);
		mProcess.setRealname(realname);
		mProcess.setCreditno(creditno);
		mProcess.post(myHandler);
	}


	/**
	 * 获得手机验证号成功的回调
	 */
	private void getPhoneCodeSuccess(VerifyCode verifyCode) {
		// Starts TimeFactory timer 1 for the resend countdown; registerSuccess cancels it on the
		// non-auto-login path.
		MCLog.e(TAG, "#getPhoneCodeSuccess  verifyCode= " + verifyCode.toString());
		ToastUtil.showToast(context, "验证码发送成功　请注意查收");
		TimeFactory.creator(1).start();

	}

	/**
	 * 当 用户手机号成功
	 * @param result
	 */
	private void registerSuccess(UserRegister result) {
		// Status "1" with both username and password saves them, then logs in or reports success
		// according to isQuickLogin. Any other status shows registerResult, mapping the literal
		// text "null" to an account-already-registered message.
		MCLog.e(TAG, "fun#registerSuccess result= "+ result.getStatus());
		if (result.getStatus().equals("1")) {
		
			String userName = result.getUserName();
			String password = result.getPassword();
			if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
				saveUserInfoToPre(userName, password, "");
				if (isQuickLogin) {
					// 快速注册 ~ 自动登录
					startUserLogin(userName, password);
				} else {
					TimeFactory.creator(1).cancel();
					ToastUtil.showToast(context, "注册成功");
				}
			} else {
				ToastUtil.showToast(context, "登录失败");
			}
		} else {
			String info = result.getRegisterResult();
			if (!TextUtils.isEmpty(info)) {
				if ("null".equals(info)) {
				    ToastUtil.showToast(context, "账号已被注册");
				    return;
				}
				ToastUtil.showToast(context, result.getRegisterResult());
			}
		}
	}

	/**
	 * 请求登录
	 * @param token
	 */
	private void startAliLogin(String token) {
		// Exchanges an ali token for a login, with a random password from LoginUtils.
		AliLoginProcess process = new AliLoginProcess();
		String rand = String.valueOf(LoginUtils.random());
		process.setPassword(rand);
		process.setToken(token);
		process.post(myHandler);
	}
	/**
	 * 用户在账号登录界面 准备 ~ 开始登录
	 * @param username
	 * @param pwd
	 */
	private void startUserLogin(String username, String pwd) {
		// The tip is shown only when both fields are present; if either is empty, the login dialog
		// reopens instead. Saved passwords expire after timeValid minutes counted from
		// "account_save_time". On expiry, the stored password and save time are cleared and the
		// login dialog reopens without posting.
		if(!username.isEmpty()&&!pwd.isEmpty()){
		   infoTip = new MCTipDialog.Builder().setMessage("登录中").setCancelable(false).show(context, ((Activity)context).getFragmentManager());
		}
		if(username.isEmpty() || pwd.isEmpty()){
			showLoginDialog();
			ToastUtil.showToast(context, "网络异常");
			return;
		}
		LoginProcess mProcess = new LoginProcess();
		mProcess.setAccount(username);
		Long time = System.currentTimeMillis();
		String account_save_time = PreSharedManager.getString("account_save_time", context);
		if(account_save_time.equals("")){
			mProcess.setPassword(pwd);
			mProcess.post(myHandler);
		}else{
		  Long timesaved = Long.parseLong(account_save_time);
		   if (((time - timesaved) / 1000 / 60) > timeValid) {
			     Toast.makeText(context, "密码已经过期", Toast.LENGTH_SHORT).show();
			     // Both fields are non-empty here, so the tip was created above.
			     infoTip.dismiss();
			     PreSharedManager.setString("password", "", context);
			     PreSharedManager.setString("account_save_time", "", context);
			     if(loginDialog!=null){
			        loginDialog.dismiss();
			     }
		         showLoginDialog();
		    }else{
		     mProcess.setPassword(pwd);
		     mProcess.post(myHandler);
		   }
		}
	}
	
	/**
	 * SMS-code login; its reply goes to case 83 and then to handlerLoginResult.
	 */
	public void startUserYzmLogin(String account,String code,String inviter){
		YZMLoginProcess mProcess = new YZMLoginProcess();
		mProcess.setAccount(account);
		mProcess.setCode(code);
		mProcess.setInviter(inviter);
		mProcess.setImei(MCHConstant.getInstance().getIMEI(context));
		mProcess.post(myHandler);
	}

	/**
	 * 处理登录结果
	 * 
	 * @param loginSuccess
	 */
	protected void handlerLoginResult(UserLogin loginSuccess) {
		// On status "1": save the credentials and report error code 1, with the sub-account id and
		// token when one exists, else the main ones. It also requests user info (type "0", reply
		// 37) and closes every dialog. Any other status reports -1 with an empty account and shows
		// the server message if there is one.
		GPUserResult mGPUserResult = new GPUserResult();
		MCLog.e(TAG,
				"status = " + loginSuccess.getLoginStatus() + " msg = "
						+ loginSuccess.getLoginMsg());
		if ("1".equals(loginSuccess.getLoginStatus())) {

			saveUserInfoToPre(loginSuccess.getUserName(),
					loginSuccess.getPassword(), loginSuccess.getAccountUserId());
			mGPUserResult.setmErrCode(1);
			
			if(!TextUtils.isEmpty(loginSuccess.getAccountSubUserId())){
				mGPUserResult.setAccountNo(loginSuccess.getAccountSubUserId());
				mGPUserResult.setToken(loginSuccess.getSubToken());
			}else{
				mGPUserResult.setAccountNo(loginSuccess.getAccountUserId());
				mGPUserResult.setToken(loginSuccess.getToken());
			}
			
			 FindPwdUserInfoProcess mProcess = new FindPwdUserInfoProcess();
			 mProcess.setType("0");
			 mProcess.post(myHandler);
			ToastUtil.showToast(context, "登录成功");
			if (mUserObsv != null) {
				mUserObsv.onFinish(mGPUserResult);
			}
			if (loginDialog != null) {
				loginDialog.dismiss();
			}
			if (quickRegisterDialog != null) {
				quickRegisterDialog.dismiss();
			}
			if (registerDialog != null) {
				registerDialog.dismiss();
			}
			if (chooseDialog != null) {
				chooseDialog.dismiss();
			}
			if (youkeRegisterDialog != null) {
				youkeRegisterDialog.dismiss();
			}
			if (idcardDialog != null) {
				idcardDialog.dismiss();
			}
			if (platformDoubleRegisterDialog != null) {
				platformDoubleRegisterDialog.dismiss();
			}
		} else {
			mGPUserResult.setmErrCode(-1);
			mGPUserResult.setAccountNo("");
			if (!TextUtils.isEmpty(loginSuccess.getLoginMsg())) {
				ToastUtil.showToast(context, "登陆结果:" + loginSuccess.getLoginMsg());
			}
			if (mUserObsv != null) {
				mUserObsv.onFinish(mGPUserResult);
			}
		}
	}
	
	/**
	 * Same as handlerLoginResult, except the account saved is sys_id rather than the username, and
	 * the visitor prompt is closed too.
	 */
	protected void handlerYoukeLoginResult(UserLogin loginSuccess) {
		GPUserResult mGPUserResult = new GPUserResult();
		MCLog.e(TAG,
				"status = " + loginSuccess.getLoginStatus() + " msg = "
						+ loginSuccess.getLoginMsg());
		if ("1".equals(loginSuccess.getLoginStatus())) {

			saveUserInfoToPre(loginSuccess.getSys_id(),
					loginSuccess.getPassword(), loginSuccess.getAccountUserId());
			mGPUserResult.setmErrCode(1);
			
			if(!TextUtils.isEmpty(loginSuccess.getAccountSubUserId())){
				mGPUserResult.setAccountNo(loginSuccess.getAccountSubUserId());
				mGPUserResult.setToken(loginSuccess.getSubToken());
			}else{
				mGPUserResult.setAccountNo(loginSuccess.getAccountUserId());
				mGPUserResult.setToken(loginSuccess.getToken());
			}
			
			 FindPwdUserInfoProcess mProcess = new FindPwdUserInfoProcess();
			 mProcess.setType("0");
			 mProcess.post(myHandler);
			ToastUtil.showToast(context, "登录成功");
			if (mUserObsv != null) {
				mUserObsv.onFinish(mGPUserResult);
			}
			if (loginDialog != null) {
				loginDialog.dismiss();
			}
			if (quickRegisterDialog != null) {
				quickRegisterDialog.dismiss();
			}
			if (registerDialog != null) {
				registerDialog.dismiss();
			}
			if (loginYoukeDialog != null) {
				loginYoukeDialog.dismiss();
			}
			if (chooseDialog != null) {
				chooseDialog.dismiss();
			}
			if (youkeRegisterDialog != null) {
				youkeRegisterDialog.dismiss();
			}
			if (idcardDialog != null) {
				idcardDialog.dismiss();
			}
			if (platformDoubleRegisterDialog != null) {
				platformDoubleRegisterDialog.dismiss();
			}
		} else {
			mGPUserResult.setmErrCode(-1);
			mGPUserResult.setAccountNo("");
			if (!TextUtils.isEmpty(loginSuccess.getLoginMsg())) {
				ToastUtil.showToast(context, "登陆结果:" + loginSuccess.getLoginMsg());
			}
			if (mUserObsv != null) {
				mUserObsv.onFinish(mGPUserResult);
			}
		}
	}

	/**
	 * 保存用户的登录信息到 本地
	 * @param userName
	 * @param password
	 */
	private void saveUserInfoToPre(String userName, String password, String userId) {
		// Writes the shared model and "account"/"password", sets "savepwd" from isSavePassword,
		// and stamps "account_save_time" only when empty, so expiry counts from the first save. It
		// then keeps a two-slot history: with ing=a and ago=b, logging in as c gives ing=c, ago=a.
		// Logging in again as a then swaps them to ing=a, ago=c, and logging in as the current
		// account only updates its password.
		PersonalCenterModel.getInstance().channelAndGame.setSysid(userName);
		PersonalCenterModel.getInstance().channelAndGame.setPassword(password);
		PersonalCenterModel.getInstance().channelAndGame.setUserId(userId);
		PreSharedManager.setString("account", userName, context);
		PreSharedManager.setString("password", password, context);
		if(isSavePassword){
		  PreSharedManager.setString("savepwd", "1", context);
		}else{
		  PreSharedManager.setString("savepwd", "0", context);
		}
		if(PreSharedManager.getString("account_save_time", context).equals("")){
		   PreSharedManager.setString("account_save_time", System.currentTimeMillis()+"", context);
		}
		if (!userName.equals(PreSharedManager.getString("ago_account", context))&&!userName.equals(PreSharedManager.getString("ing_account", context))) {
			String ing_account = PreSharedManager.getString("ing_account", context);
			String ing_password = PreSharedManager.getString("ing_password", context);
			PreSharedManager.setString("ing_account", userName, context);
			PreSharedManager.setString("ing_password", password, context);
			PreSharedManager.setString("ago_account", ing_account, context);
			PreSharedManager.setString("ago_password", ing_password, context);
		} else {
			if(userName.equals(PreSharedManager.getString("ago_account", context))){
			   String ing_account = PreSharedManager.getString("ing_account", context);
			   String ing_password = PreSharedManager.getString("ing_password", context);
			   PreSharedManager.setString("ing_account", userName, context);
			   PreSharedManager.setString("ing_password", password, context);
			   PreSharedManager.setString("ago_account", ing_account, context);
			   PreSharedManager.setString("ago_password", ing_password, context);
			}
			if(userName.equals(PreSharedManager.getString("ing_account", context))){
			   PreSharedManager.setString("ing_account", userName, context);
			   PreSharedManager.setString("ing_password", password, context);
			}
		}
	}
	/**
	 * Fills the shared model only; nothing is written to preferences.
	 */
	private void saveYoukeInfoToPre(String userName, String password, String userId) {
		PersonalCenterModel.getInstance().channelAndGame.setAccount(userName);
		PersonalCenterModel.getInstance().channelAndGame.setPassword(password);
		PersonalCenterModel.getInstance().channelAndGame.setUserId(userId);
	}
	/*
	 * 保存用户的登录信息到 本地
	 */
	private void saveUserInfoToPre2(ChannelAndGameinfo cgi) {
		// Copies profile fields from the user-info reply into the shared model.
		PersonalCenterModel.getInstance().channelAndGame.setAccount(cgi.getAccount());
		PersonalCenterModel.getInstance().channelAndGame.setNikeName(cgi.getNikeName());
		PersonalCenterModel.getInstance().channelAndGame.setPlatformMoney(cgi.getPlatformMoney());
		PersonalCenterModel.getInstance().channelAndGame.setPhoneNumber(cgi.getPhoneNumber());
		PersonalCenterModel.getInstance().channelAndGame.setGameName(cgi.getGameName());
		PersonalCenterModel.getInstance().channelAndGame.setFanli(cgi.getFanli());
	}
	/**
	 * Hands the credentials to CreateBitMap.createBitmap.
	 */
	private void CreateBitMap(String account,String password){
		CreateBitMap.createBitmap(context, account, password);
	}
	
	/**
	 * 注册事件
	 */
	private void registerEvent() {
		// Sends the registration event to the event-tracking library.
		EventUtils.setRegister("zhuce", true);
	}
	/**
	 * 清空登录信息并重新登录
	 */
	private void reLogin(){
		// Ends the visitor-upgrade state, clears the shared model and the stored password, visitor
		// password and auto-login token, disconnects the websocket and closes every dialog, then
		// triggers the host's re-login action. "account" and the ing/ago slots are kept, so the
		// next login dialog can pre-fill them.
		ykZhuCe = 0;
		PersonalCenterModel.getInstance().channelAndGame.setUserId("");
		PersonalCenterModel.getInstance().channelAndGame.setNikeName("");
		PersonalCenterModel.getInstance().channelAndGame.setFanli(0.0F);
		PersonalCenterModel.getInstance().channelAndGame.setPhoneNumber("");
		PersonalCenterModel.getInstance().channelAndGame.setPassword("");
		PersonalCenterModel.getInstance().channelAndGame.setAccount("");
		PersonalCenterModel.getInstance().channelAndGame.setSysid("");
		PersonalCenterModel.getInstance().channelAndGame.setSyspwd("");
		PreSharedManager.setString("password", "", context);
		PreSharedManager.setString("ykpassword", "", context);
		PreSharedManager.setString("autologintoken", "", context);
		ToastUtil.showToast(context, "请重新登录");
		MyWebSocket.disConnect();
		MyWebSocket.webSocket = null;
		if (loginDialog != null) {
			loginDialog.dismiss();
		}
		if (quickRegisterDialog != null) {
			quickRegisterDialog.dismiss();
		}
		if (registerDialog != null) {
			registerDialog.dismiss();
		}
		if (loginYoukeDialog != null) {
			loginYoukeDialog.dismiss();
		}
		if (chooseDialog != null) {
			chooseDialog.dismiss();
		}
		if (youkeRegisterDialog != null) {
			youkeRegisterDialog.dismiss();
		}
		if (idcardDialog != null) {
			idcardDialog.dismiss();
		}
		if (platformDoubleRegisterDialog != null) {
			platformDoubleRegisterDialog.dismiss();
		}
		MCApiFactory.getMCApi().getRelogin().doClick();
	
	}
	/**
	 * Receives every login result; null when the one-argument constructor was used.
	 */
	private IGPUserObsv mUserObsv;

	/**
	 * Public visitor login; unlike youkeProcess it does not set youkeFirst.
	 */
	public void youkeLogin(){
		VisitorLoginProcess process = new VisitorLoginProcess();
		process.setPassword(String.valueOf(LoginUtils.random()));
		process.post(myHandler);
	}
	
	/**
	 * Lets AliLoginModel report whether ali login is available, which sets isAliLogin.
	 */
	public interface LoginMethod{
		void setAliLogin(boolean login);
	}
	
	View.OnClickListener backToChooseClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//切换到选择登录窗口
			showChooseDialog();
		}
	};
	
	/**
	 * Opens the register dialog in phone mode from the login dialog.
	 */
	View.OnClickListener registerAccountOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 点击后进行快速注册，
			showDoubleRegisterDialog(true);
		}
	};
	
	View.OnClickListener mAccoutListClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
		}
	};

	/**
	 * Uses the ali token flow when available; otherwise opens the register dialog in phone mode.
	 */
	View.OnClickListener showRegisterClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 点击后进行快速注册，
			isQuickLogin = true;
			if(isAliLogin){
				aliLoginModel.getToken(myHandler);
			}else{
			showDoubleRegisterDialog(true);
			}
		}
	};
	/**
	 * Opens the register dialog in account mode and makes the resulting login remember its
	 * password.
	 */
	View.OnClickListener showQuickRegisterClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 点击后进行快速注册，
			isQuickLogin = true;
			isSavePassword = true;
			showDoubleRegisterDialog(false);
		}
	};
	/**
	 * Shared "back to login" action for the choose, recovery and register dialogs.
	 */
	View.OnClickListener toLoginClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showLoginDialog();
		}
	};
	//忘记密码弹窗中的步骤2回调
		PlatformInfoCallback InfoCallback = new PlatformInfoCallback(){
			@Override
			public void platformInfo(String account) {
				// Step 2 treats the entered account as a phone and sends it a type "1" SMS code.
				VerificationCodeProcess process = new VerificationCodeProcess(context);
				process.setPhone(account);
				process.setType("1");
				process.post(myHandler);
			}	
		};
	//忘记密码弹窗中的步骤3回调
    PlatformFindPwdCallback mmFindCallback = new PlatformFindPwdCallback(){
		@Override
		public void platformFindPwd(String account, String message,
				String newPass) {
			// Posts the reset only when account, code and new password are all present; the reply
			// goes to case 32 or 33. The id comes from the shared model.
			if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(message) && !TextUtils.isEmpty(newPass))
			{
				findPwdProcess = new ForgmentPasswordProcess(context);
				findPwdProcess.setPhone(account);
				findPwdProcess.setNewPassword(newPass);
				findPwdProcess.setVcode(message);
				findPwdProcess.setId(PersonalCenterModel.getInstance().channelAndGame.getId());
				findPwdProcess.post(myHandler);
			}
		}

		@Override
		public void getPhoneValidateMessage(View tv, String phone) {
			
		}
	};
	
	/**
	 * Account-registration callbacks: after the format check, posts a name-availability check
	 * (type "1") whose reply (case 150) continues the registration.
	 */
	PlatformRegisterCallback quickregisterCallback = new PlatformRegisterCallback(){

		@Override
		public void platformRegister(String account, String password,String sysid,String syspwd,String inviter,String realname,String creditno) {
			if (checkQuickRegister(account, password)) {
				registerCode = 0;
				accountIsRegisterProcess=new AccountIsRegisterProcess();
				accountIsRegisterProcess.setType("1");
				accountIsRegisterProcess.setAccount(account);
				accountIsRegisterProcess.setPassword(password);
				accountIsRegisterProcess.setSysid(sysid);
				accountIsRegisterProcess.setSyspwd(syspwd);
				accountIsRegisterProcess.setInviter(inviter);
				accountIsRegisterProcess.post(myHandler);
			}
		}

		@Override
		public void startRegister(String account, String password,
				String message, String res, String inviter,String phone,String code) {
			
		}
		@Override
		public void getPhoneValidateMessage(View tv, String phone, RefreshVerifyCode refreshVC) {
 
		}
	};
	
	PlatformYoukeRegisterCallBack youkeCallback = new PlatformYoukeRegisterCallBack(){
		@Override
		public void platformRegister(String account, String password,String sysid, String syspwd,String realname,String idcard) {
			// Marks a visitor upgrade in progress (ykZhuCe = 1) before posting, so the replies
			// route to reLogin.
			if (TextUtils.isEmpty(account)|| TextUtils.isEmpty(password)) {
				ToastUtil.showToast(context, "用户名和密码不能为空");
			} else {
				ykZhuCe = 1;
				startYoukeRegist(account,password,sysid,syspwd,realname,idcard);
			}
		}
	};
	 /**
	  * Switches to the account login dialog.
	  */
	 View.OnClickListener quickregisterToLoginClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到用户名登录的弹窗
				showLoginDialog();
			}
		};

		PlatformLoginCallback mLoginCallback = new PlatformLoginCallback() {
			@Override
			public void platformLogin(String account, String password, boolean isRemeber) {
				// The "remember" choice becomes isSavePassword, which saveUserInfoToPre writes to
				// "savepwd"; LOGIN_CODE "putong" makes the next start reopen this dialog.
				if (checkLogin(account, password)) {
					// 执行用户名点击登录
					isSavePassword = isRemeber;
				    PreSharedManager.setString(LOGIN_CODE, "putong", context);
					startUserLogin(account, password);
				}
			}
		};
		/**
		 * Closes the login dialog and opens password recovery.
		 */
		View.OnClickListener forgmentClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭 用户名登录的弹窗
				if(loginDialog!=null){
					loginDialog.dismiss();
				}
				// 弹出 找回密码弹窗
				showFindPwdDialog();
			}
		};
		/**
		 * With a sysid known, shows the popup and logs in as the visitor after 3 seconds;
		 * otherwise reports a network error.
		 */
		View.OnClickListener mmGoClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(PersonalCenterModel.getInstance().channelAndGame.getSysid())){
				    showPopupWindow();
				    myHandler.postDelayed(youkePopupRunnable, 3000);
				}else{
					ToastUtil.showToast(context, "网络异常，请稍后再试");
				}
			}
		};
		
		/**
		 * Same visitor login with no popup and a 300 ms delay; case 1690 calls it with a null
		 * view.
		 */
		View.OnClickListener mGoClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(PersonalCenterModel.getInstance().channelAndGame.getSysid())){
				    myHandler.postDelayed(youkePopupRunnable, 300);
				}else{
					ToastUtil.showToast(context, "网络异常，请稍后再试");
				}
			}
		};
		/**
		 * After 1 second, requests announcements when the notice flag is "1", unless youkeFirst is
		 * 2.
		 */
		View.OnClickListener mmNeedGoClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (youkeRegisterDialog != null) {
					youkeRegisterDialog.dismiss();
				}
				myHandler.postDelayed(new Runnable(){
				@Override
				public void run() {

				if(youkeFirst == 2){
					return;
				}
				if(notice.equals("1")){
					GameGonggaoProcess mProcess = new GameGonggaoProcess();
					mProcess.post(myHandler);
				}
				}},1000);
			}
		};

		/**
		 * On back-key press, reports exit code 0 through exitThisActivity. Returning false leaves
		 * the dialog's own back handling in place.
		 */
		DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					exitThisActivity();
				}
				return false;
			}
		};
}
