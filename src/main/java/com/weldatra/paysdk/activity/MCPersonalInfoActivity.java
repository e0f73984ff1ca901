package com.weldatra.paysdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.callback.PlatformYoukeRegisterCallBack;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.dialog.PlatfromAccountSettingYouKeDialog;
import com.weldatra.paysdk.dialog.PlatformYouKePhoneRegisterDialog;
import com.weldatra.paysdk.dialog.PlatformYoukeRegisterDialog;
import com.weldatra.paysdk.entity.UserRegister;
import com.weldatra.paysdk.http.process.RegisterProcess;
import com.weldatra.paysdk.http.process.VerificationCodeProcess;
import com.weldatra.paysdk.http.process.YouKeRegisterPhoneProcess;
import com.weldatra.paysdk.socket.MyWebSocket;
import com.weldatra.paysdk.utils.LoginUtils;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.PreSharedManager;
import com.weldatra.paysdk.utils.ToastUtil;
import com.weldatra.paysdk.view.util.TimeFactory;

/**
 * Account settings, opened by MCPersonalCenterActivity's settings tile (request 15). Results, which
 * the centre reads by result code:
 * RESULT_LOGOUT (16) with extra "isLogout"=true: the user logged out, or a guest upgraded to a
 * formal account and has to log in with it (the centre clears the session and starts the relogin);
 * RESULT_CLOSE_ALL (1001): close the whole personal centre. The back arrow closes only this page.
 * A guest (pref "logincode" = "youke") sees the upgrade tip and two upgrade buttons: by account
 * (PlatformYoukeRegisterDialog -> RegisterProcess) and by phone (PlatformYouKePhoneRegisterDialog ->
 * VerificationCodeProcess / YouKeRegisterPhoneProcess).
 */
public class MCPersonalInfoActivity extends FragmentActivity {

	/** Result: logged out (with "isLogout"), read by MCPersonalCenterActivity as its constant ext. */
	public static final int RESULT_LOGOUT = 16;
	/** Result: close the personal centre as well. */
	public static final int RESULT_CLOSE_ALL = 1001;

	private static final String LOGIN_CODE = "logincode";
	private static final String ACCOUNT_REGEX = "^[a-zA-Z0-9]{6,15}$";

	/** Called by PlatfromAccountSettingYouKeDialog's register button. */
	public interface YouKeTiShiCallBack {
		void toUpDateAccount();
	}

	/** Called by PlatformYouKePhoneRegisterDialog: get-code button and register button. */
	public interface YouKePhoneRegisterCallback {
		void getPhoneYzm(String phone);

		void startRegister(String phone, String code, String password);
	}

	private Context context;
	private ImageView back, close;
	private TextView account;
	private Button logout, upgradeAccount, upgradePhone;
	private PlatformYoukeRegisterDialog youkeRegisterDialog;
	private PlatformYouKePhoneRegisterDialog youkePhoneRegisterDialog;
	private PlatfromAccountSettingYouKeDialog youkeTipDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(MCHInflaterUtils.getLayout(context, "activity_mch_personal_info"));
		initView();
		initData();
	}

	private void initView() {
		back = (ImageView) findViewById(MCHInflaterUtils.getControl(context, "qw_personal_info_back"));
		close = (ImageView) findViewById(MCHInflaterUtils.getControl(context, "qw_personal_info_close"));
		account = (TextView) findViewById(MCHInflaterUtils.getControl(context, "qw_personal_info_account"));
		logout = (Button) findViewById(MCHInflaterUtils.getControl(context, "qw_personal_info_logout"));
		upgradeAccount = (Button) findViewById(MCHInflaterUtils.getControl(context, "qw_personal_info_upgrade_account"));
		upgradePhone = (Button) findViewById(MCHInflaterUtils.getControl(context, "qw_personal_info_upgrade_phone"));

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CLOSE_ALL);
				finish();
				overridePendingTransition(0, 0);
			}
		});
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logoutAndRelogin();
			}
		});
		upgradeAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showYoukeRegister();
			}
		});
		upgradePhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showYoukePhoneRegister();
			}
		});
	}

	private void initData() {
		String shown = "";
		if (PersonalCenterModel.getInstance().channelAndGame != null) {
			shown = PersonalCenterModel.getInstance().channelAndGame.getAccount();
			if (TextUtils.isEmpty(shown)) {
				shown = PersonalCenterModel.getInstance().channelAndGame.getSysid();
			}
		}
		if (isYouke()) {
			account.setText("游客账号：" + (shown == null ? "" : shown));
			upgradeAccount.setVisibility(View.VISIBLE);
			upgradePhone.setVisibility(View.VISIBLE);
			// A guest is told once per visit that the account is only kept on this device.
			youkeTipDialog = new PlatfromAccountSettingYouKeDialog(context);
			youkeTipDialog.setYouKeTiShiCallBack(youKeTiShiCallBack);
			youkeTipDialog.show(getFragmentManager(), "youketishi");
		} else {
			account.setText("当前账号：" + (shown == null ? "" : shown));
			upgradeAccount.setVisibility(View.GONE);
			upgradePhone.setVisibility(View.GONE);
		}
	}

	private boolean isYouke() {
		return "youke".equals(PreSharedManager.getString(LOGIN_CODE, context));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Drops the push connection and hands "logged out" to the personal centre, which clears the
	 * session and prefs and calls the game's relogin.
	 */
	private void logoutAndRelogin() {
		MyWebSocket.disConnect();
		MyWebSocket.webSocket = null;
		Intent data = new Intent();
		data.putExtra("isLogout", true);
		setResult(RESULT_LOGOUT, data);
		finish();
		overridePendingTransition(0, 0);
	}

	View.OnClickListener mXieyiClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, HfiveWebActivity.class);
			intent.putExtra("html", MCHConstant.getInstance().getReg_protocol());
			startActivity(intent);
		}
	};

	View.OnClickListener dismissClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (youkeRegisterDialog != null) {
				youkeRegisterDialog.dismiss();
			}
		}
	};

	YouKeTiShiCallBack youKeTiShiCallBack = new YouKeTiShiCallBack() {
		@Override
		public void toUpDateAccount() {
			showYoukeRegister();
		}
	};

	private void showYoukeRegister() {
		youkeRegisterDialog = new PlatformYoukeRegisterDialog.Builder()
				.setBackdClick(dismissClick)
				.setQuickRegisterCallback(youkeCallback)
				.setMmXieyiClick(mXieyiClick)
				.show(context, getFragmentManager());
	}

	private void showYoukePhoneRegister() {
		youkePhoneRegisterDialog = new PlatformYouKePhoneRegisterDialog(context);
		youkePhoneRegisterDialog.setYouKePhoneRegisterCallback(youKePhoneRegisterCallback);
		youkePhoneRegisterDialog.setXieYiCallback(mXieyiClick);
		youkePhoneRegisterDialog.show(getFragmentManager(), "youkephoneregister");
	}

	/** The guest's own system password: the session's, else the stored "ykpassword". */
	private String sysPwd() {
		String syspwd = PersonalCenterModel.getInstance().channelAndGame.getSyspwd();
		if (TextUtils.isEmpty(syspwd)) {
			syspwd = PreSharedManager.getString("ykpassword", context);
		}
		return syspwd;
	}

	/** Upgrade by account: account and password, plus real name and ID number when the form has them. */
	PlatformYoukeRegisterCallBack youkeCallback = new PlatformYoukeRegisterCallBack() {
		@Override
		public void platformRegister(String account, String password, String sysid, String syspwd,
				String realname, String idcard) {
			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
				ToastUtil.showToast(context, "用户名和密码不能为空");
				return;
			}
			if (!account.matches(ACCOUNT_REGEX)) {
				ToastUtil.showToast(context, "账号格式不正确");
				return;
			}
			if (!password.matches(ACCOUNT_REGEX)) {
				ToastUtil.showToast(context, "密码格式不正确");
				return;
			}
			RegisterProcess process = new RegisterProcess(context);
			process.setAccount(account);
			process.setPassword(password);
			process.setSysid(sysid);
			process.setSyspwd(syspwd);
			process.setInviter("");
			process.setRealname(realname);
			process.setCreditno(idcard);
			process.post(mHandler);
		}
	};

	/** Upgrade by phone: the phone number becomes the account. */
	YouKePhoneRegisterCallback youKePhoneRegisterCallback = new YouKePhoneRegisterCallback() {
		@Override
		public void getPhoneYzm(String phone) {
			if (LoginUtils.checkPhone(context, phone)) {
				VerificationCodeProcess process = new VerificationCodeProcess(context);
				process.setPhone(phone);
				process.post(mHandler);
			}
		}

		@Override
		public void startRegister(String phone, String code, String password) {
			if (!LoginUtils.checkPhone(context, phone)) {
				return;
			}
			if (!password.matches(ACCOUNT_REGEX)) {
				ToastUtil.showToast(context, "密码格式不正确");
				return;
			}
			YouKeRegisterPhoneProcess process = new YouKeRegisterPhoneProcess(context);
			process.setAccount(phone);
			process.setPassword(password);
			process.setCode(code);
			process.setSys_id(PersonalCenterModel.getInstance().channelAndGame.getSysid());
			process.setSys_pwd(sysPwd());
			process.setInviter("");
			process.post(mHandler);
		}
	};

	/**
	 * A successful upgrade: the new credentials are stored for the next login, the guest login
	 * code is replaced, and the centre is told to log in again (RESULT_LOGOUT).
	 */
	private void registerSuccess(UserRegister register) {
		if (!"1".equals(register.getStatus())) {
			String result = register.getRegisterResult();
			if (TextUtils.isEmpty(result) || "null".equals(result)) {
				result = "账号已被注册";
			}
			ToastUtil.showToast(context, result);
			return;
		}
		String userName = register.getUserName();
		String password = register.getPassword();
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
			ToastUtil.showToast(context, "注册失败");
			return;
		}
		if (youkeRegisterDialog != null) {
			youkeRegisterDialog.dismissAllowingStateLoss();
		}
		if (youkePhoneRegisterDialog != null) {
			youkePhoneRegisterDialog.dismissAllowingStateLoss();
		}
		PersonalCenterModel.getInstance().channelAndGame.setSyspwd("");
		PreSharedManager.setString("account", userName, context);
		PreSharedManager.setString("password", password, context);
		PreSharedManager.setString("ing_account", userName, context);
		PreSharedManager.setString("ing_password", password, context);
		PreSharedManager.setString(LOGIN_CODE, "putong", context);
		PreSharedManager.setString("savepwd", "1", context);
		ToastUtil.showToast(context, "注册成功,请重新登录");
		logoutAndRelogin();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 49: // 验证码已发送
				ToastUtil.showToast(context, "验证码发送成功　请注意查收");
				TimeFactory.creator(1).start();
				break;
			case 50: // 验证码发送失败
				ToastUtil.showToast(context, (String) msg.obj);
				break;
			case 3: // 账号升级结果
			case 104: // 手机升级成功
				if (msg.obj instanceof UserRegister) {
					registerSuccess((UserRegister) msg.obj);
				}
				break;
			case 4: // 注册失败
				String err = (String) msg.obj;
				ToastUtil.showToast(context, TextUtils.isEmpty(err) ? "注册失败" : err);
				break;
			default:
				break;
			}
		}
	};
}
