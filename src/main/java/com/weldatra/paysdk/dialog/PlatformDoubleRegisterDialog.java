/*
 * A dialog fragment that registers a user either by phone number, verification code and password,
 * or by account name and password, switching between the two forms in place. The nested Builder
 * collects click listeners, two registration callbacks and the starting mode, passes them to a new
 * instance through setters, shows it, and adds it as a watcher of a shared countdown. Countdown
 * ticks arrive through updateSeconds and are posted to secondsHandler, which relabels and enables
 * or disables the code button. The register button reads the visible form and calls the phone
 * callback or the account callback according to isPhoneRg, and onDestroy cancels the countdown and
 * removes the watcher.
 */
package com.weldatra.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.bean.VerifyCode;
import com.weldatra.paysdk.callback.PlatformRegisterCallback;
import com.weldatra.paysdk.callback.RefreshVerifyCode;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.observer.SecondsWatcher;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.PreSharedManager;
import com.weldatra.paysdk.utils.ToastUtil;
import com.weldatra.paysdk.view.util.TimeFactory;

/**
 * The suppression covers lint's ValidFragment check, which these non-default constructors would
 * trip; the system recreates fragments only through the no-argument constructor, which leaves
 * context null.
 */
@SuppressLint("ValidFragment")
public class PlatformDoubleRegisterDialog extends DialogFragment implements SecondsWatcher {
	/**
	 * Set only by the one-argument constructor; every style, layout, drawable and control id below
	 * is resolved by name through it, so most methods need it non-null.
	 */
	private Context context;
	private static final String TAG = "PlatformDoubleRegisterDialog" ;

	PlatformIdcardDialog idcardDialog ;

	private View  view1, view2 ;

	private ImageView back ;
	/**
	 * Chooses which form showRsLayout shows and which callback the register button calls; the
	 * Builder sets it before showing, and the two tab listeners flip it afterwards.
	 */
	private boolean isPhoneRg = true  ;
	private TextView tv1, tv2 ,
	xieYi;
	private TextView title ;
	/**
	 * 账号注册
	 */
	private EditText accountEt,
			accountPwEt ;
	private CheckBox eye_account ;

	/**
	 * 手机注册
	 */
	private LinearLayout phoneRsLayout;
	private CheckBox eye_phone ;
	private EditText phoneEt , yzmEt , phonePwEt ;

	private CheckBox checkBox ;

	/**
	 * 点击事件
	 */
	private View.OnClickListener phoneRsOnclick, accountRsOnclick,
			eyeOnclick_phone,eyeOnclick_account, zcOnclick ,  backOnclick , mXieyiClick , getYzmOnclick;

	/**
	 * 注册回调
	 */
	private PlatformRegisterCallback quickregisterCallback , registerCallback ;

	/**
	 * Tab buttons; each is visible only while the other form is showing, so the visible tab always
	 * switches away from the current mode.
	 */
	private LinearLayout  phoneRs, accountRs ;

	private LinearLayout accountRsLayout ;

	/**
	 * 封装set方法
	 * @param isPhoneRg true:手机注册 false：账户注册
	 */
	public void setIsPhoneRg(boolean isPhoneRg) {
		this.isPhoneRg = isPhoneRg;
	}
	/**
	 * 设置注册回调
	 * @param quickregisterCallback
	 */
	public void setQuickregisterCallback(PlatformRegisterCallback quickregisterCallback) {
		this.quickregisterCallback = quickregisterCallback;
	}

	public void setRegisterCallback(PlatformRegisterCallback registerCallback) {
		this.registerCallback = registerCallback;
	}
	/**
	 * 封装set方法
	 *
	 * @param zcOnclick
	 */
	public void setZcOnclick(View.OnClickListener zcOnclick) {
		this.zcOnclick = zcOnclick;
	}
	/**
	 * 封装set方法
	 *
	 * @param backOnclick
	 */
	public void setBackOnclick(View.OnClickListener backOnclick) {
		this.backOnclick = backOnclick;
	}
	/**
	 * 封装set方法
	 *
	 * @param mXieyiClick
	 */
	public void setmXieyiClick(View.OnClickListener mXieyiClick) {
		this.mXieyiClick = mXieyiClick;
	}
	/**
	 * 封装set方法
	 *
	 * @param getYzmOnclick
	 */
	public void setGetYzmOnclick(View.OnClickListener getYzmOnclick) {
		this.getYzmOnclick = getYzmOnclick;
	}
	private Button zc;  //立即注册按钮
	private Button getYzm ;  //获取验证码


	/**
	 * 更新验证码倒计时
	 */
	@Override
	public void updateSeconds(String seconds) {
		// The view is not touched here; the value is wrapped in a message with what 0 so the
		// handler applies it on the looper of the thread that built this dialog.
		Message msg = new Message() ;
		msg.what = 0 ;
		msg.obj = seconds ;
		secondsHandler.sendMessage(msg);
	}
	/**
	 * 根据倒计时刷新获取验证码按钮
	 */

	@SuppressLint("HandlerLeak")
	public Handler secondsHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg) ;
			// The string "0" restores the default label, re-enables the button and sets the normal
			// background; any other string, such as "59", becomes the label on a disabled button
			// with the disabled background.
			if (msg.what == 0) {
				// Ticks can arrive before onCreateView has found the button, and those are
				// dropped.
				if (getYzm == null) {
					return;
				}
				String seconds = (String) msg.obj;
				if ("0".equals(seconds)) {
					getYzm.setText("获取验证码");
					getYzm.setEnabled(true);
					getYzm.setBackgroundResource(DialogUtil.getIdByName(context, "drawable", "mc_login_reg_phone_num"));
				} else {
					getYzm.setEnabled(false);
					getYzm.setText(seconds);
					getYzm.setBackgroundResource(DialogUtil.getIdByName(context, "drawable", "mc_login_reg_phone_num_disable"));
				}
			}
		};
	};
	/**
	 * 验证码刷新回调
	 */
	RefreshVerifyCode refreshCode = new RefreshVerifyCode(){
		@Override
		public void showVerifyCode(VerifyCode verifyCode) {

		};
	};




	/**
	 * Used when the system recreates the fragment; context stays null, which onCreate detects.
	 */
	public PlatformDoubleRegisterDialog() {
	}

	/**
	 * The frameless style id is looked up by name through context, so a valid context must be
	 * passed here.
	 */
	public PlatformDoubleRegisterDialog(Context context) {
		super();
		this.context = context;
		//无标题
		setStyle(DialogFragment.STYLE_NO_FRAME, MCHInflaterUtils.getStyleId(context, "qw_activity_style"));
	}

	/**
	 * An instance made here has a null context and no style, so onCreate dismisses it at once.
	 */
	public PlatformDoubleRegisterDialog(Context context, int i) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A copy that the system restores has no context or listeners, so it closes itself.
		if (context == null) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Removes the dialog's title bar before the inflated view becomes its content.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		View view = inflater.inflate(DialogUtil.getIdByName(context, "layout", "dialog_mch_platform_register_double"), container, false);
		// initView must come before initData, because showRsLayout uses the views that initView
		// finds.
		initView(view) ;
		initData();
		return view;
	}

	private void initData() {
		showRsLayout();
		// The back key and outside touches cannot dismiss the dialog; the back image is the way
		// out.
		this.setCancelable(false);
	}

	/**
	 * Finds each control by name and wires the buttons; the tab and eye listener fields are
	 * created by initListener only at the end, and setListener must follow it or null listeners
	 * would be attached.
	 */
	private void initView(View view) {
		back = (ImageView) view.findViewById(MCHInflaterUtils.getControl(this.context, "qw_register_back"));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes only when a back listener was supplied: that listener runs
				// first, then the shared countdown is cancelled, and dismissAllowingStateLoss
				// closes it even after the host's state has been saved.
				if (backOnclick != null){
					backOnclick.onClick(v);
					TimeFactory.creator(1).cancel();
					PlatformDoubleRegisterDialog.this.dismissAllowingStateLoss();
				}
			}
		});
		phoneRs = (LinearLayout) view.findViewById(MCHInflaterUtils.getControl(context, "qw_register_sjzc"));
		accountRs = (LinearLayout) view.findViewById(MCHInflaterUtils.getControl(context, "qw_register_zhzc"));
		view1 = view.findViewById(MCHInflaterUtils.getControl(context, "view1"));
		view2 = view.findViewById(MCHInflaterUtils.getControl(context, "view2"));
		title = (TextView) view.findViewById(MCHInflaterUtils.getControl(context, "qw_register_title"));
		tv1 = (TextView) view.findViewById(MCHInflaterUtils.getControl(context, "tv1"));
		tv2 = (TextView) view.findViewById(MCHInflaterUtils.getControl(context, "tv2"));

		/**
		 * 手机号注册
		 */
		phoneRsLayout = (LinearLayout) view.findViewById(MCHInflaterUtils.getControl(context, "qw_register_phone_rs"));
		phoneEt = (EditText) view.findViewById(MCHInflaterUtils.getControl(context, "qw_phone_rg_et_phone"));
		yzmEt = (EditText) view.findViewById(MCHInflaterUtils.getControl(context, "qw_phone_rg_et_yzm"));
		getYzm = (Button) view.findViewById(MCHInflaterUtils.getControl(context, "qw_phone_rg_get_yzm"));
		getYzm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The external listener runs first; if a phone callback exists, focus moves to the
				// code field once a number is typed, and the button, trimmed number and
				// refreshCode go to the callback.
				if (getYzmOnclick != null){
					getYzmOnclick.onClick(v);
				}
				if (registerCallback != null){
					if (!TextUtils.isEmpty(phoneEt.getText())){
						yzmEt.requestFocus() ;
					}
					registerCallback.getPhoneValidateMessage(getYzm,
							phoneEt.getText().toString().trim(), refreshCode);
				}
			}

		});
		phonePwEt = (EditText) view.findViewById(MCHInflaterUtils.getControl(context, "qw_phone_rg_et_pw"));
		eye_phone = (CheckBox) view.findViewById(MCHInflaterUtils.getControl(context, "qw_show_password_register_phone"));
		/**
		 * 账号注册
		 */
		accountRsLayout = (LinearLayout) view.findViewById(MCHInflaterUtils.getControl(context, "qw_register_account_rs"));
		accountEt = (EditText) view.findViewById(MCHInflaterUtils.getControl(context, "qw_account_rg_et_account"));
		accountPwEt = (EditText) view.findViewById(MCHInflaterUtils.getControl(context, "qw_account_rg_et_pw"));
		eye_account = (CheckBox) view.findViewById(MCHInflaterUtils.getControl(context, "qw_show_password_register_account"));

		checkBox = (CheckBox) view.findViewById(MCHInflaterUtils.getControl(context, "mch_xieyi_check_quick")) ;
		// The box starts checked, so when initXieyi hides it the register button's agreement check
		// still passes.
		checkBox.setChecked(true);
		xieYi = (TextView) view.findViewById(MCHInflaterUtils.getControl(context, "mch_xieyi_tv_quick"));
		initXieyi();
		// Adds the underline flag to the agreement text so it reads as a link.
		xieYi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  //下划线文字
		xieYi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mXieyiClick != null){
					mXieyiClick.onClick(v);
				}
			}
		});
		zc = (Button) view.findViewById(MCHInflaterUtils.getControl(this.context, "qw_register_zc"));
		zc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The external register listener fires before any check, so it runs even when the
				// agreement box is unchecked or fields are empty.
				if (zcOnclick != null){
					zcOnclick.onClick(v);
				}
				if (!checkBox.isChecked()){
					Toast.makeText(context, "请阅读并勾选用户协议！", Toast.LENGTH_SHORT).show();
					return ;
				}

				// Phone mode sends trimmed phone, password and code plus four empty strings with
				// no local check; account mode first requires a non-empty account and password.
				if (isPhoneRg){
					String phone =  phoneEt.getText().toString().trim(); //手机号
					String phonePw =  phonePwEt.getText().toString().trim() ;
					String yzm = yzmEt.getText().toString().trim() ;
					registerCallback.platformRegister(phone, phonePw, yzm, "" , "" , "" , "");
				}else{
					String account = accountEt.getText().toString().trim() ;
					String accountPw = accountPwEt.getText().toString().trim() ;
					// The system id comes from the shared channel-and-game model; the system
					// password falls back to the value stored under "ykpassword" when the model's
					// value is null or empty.
					String sysid = PersonalCenterModel.getInstance().channelAndGame.getSysid(); //系统id
					String syspwd = !TextUtils.isEmpty(PersonalCenterModel.getInstance().channelAndGame.getSyspwd())? PersonalCenterModel.getInstance().channelAndGame.getSyspwd() : PreSharedManager.getString("ykpassword" , context);
					if (TextUtils.isEmpty(account) || TextUtils.isEmpty(accountPw)){
						ToastUtil.showToast(context, "用户名和密码不能为空");
						return ;
					}
					quickregisterCallback.platformRegister(account, accountPw, sysid, syspwd , "" , "" , "");
				}

			}

		});

		initListener();
		setListener();

	}

	/**
	 * 根据配置显示或隐藏用户协议
	 */
	private void initXieyi(){
		// Agreement text and box are shown only when the configured value equals "1"; any other
		// value hides both.
		if (MCHConstant.getInstance().getXieyi().equals("1")){
			xieYi.setVisibility(View.VISIBLE);
			checkBox.setVisibility(View.VISIBLE);
		}else{
			xieYi.setVisibility(View.GONE);
			checkBox.setVisibility(View.GONE);
		}
	}


	/**
	 * 设置点击事件
	 */
	private void setListener() {
		phoneRs.setOnClickListener(phoneRsOnclick);
		accountRs.setOnClickListener(accountRsOnclick);
		eye_account.setOnClickListener(eyeOnclick_account);
		eye_phone.setOnClickListener(eyeOnclick_phone);
	}

	private void initListener() {
		// Switching tabs only changes the mode and redraws; text already typed in either form is
		// kept.
		phoneRsOnclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPhoneRg = true ;
				showRsLayout() ;
			}
		};
		accountRsOnclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPhoneRg = false ;
				showRsLayout() ;
			}
		};

		eyeOnclick_phone = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked shows the password as plain text; unchecked restores the password
				// variation, which masks it again.
				if (eye_phone.isChecked()){
					phonePwEt.setInputType(InputType.TYPE_CLASS_TEXT);
				}else{
					phonePwEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		};

		eyeOnclick_account = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (eye_account.isChecked()){
					accountPwEt.setInputType(InputType.TYPE_CLASS_TEXT);
				}else{
					accountPwEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		};

	}

	/**
	 * Phone mode shows the phone form and the account tab under the phone title; account mode
	 * shows the reverse, and each switch unchecks the show-password box of the form it reveals.
	 */
	private void showRsLayout() {
		//手机注册
		if (isPhoneRg){
			accountRs.setVisibility(View.VISIBLE);
			title.setText("手机号注册");
			phoneRs.setVisibility(View.GONE);
			phoneRsLayout.setVisibility(View.VISIBLE);
			accountRsLayout.setVisibility(View.GONE);
			eye_phone.setChecked(false);
		} else {
			accountRs.setVisibility(View.GONE);
			phoneRs.setVisibility(View.VISIBLE);
			/**
			 * 账号注册
			 */
			title.setText("用户名注册");
			phoneRsLayout.setVisibility(View.GONE);
			accountRsLayout.setVisibility(View.VISIBLE);
			eye_account.setChecked(false);
		}
	}

	@Override
	public void onDestroy() {
		// Stops the countdown when the dialog is destroyed, and its ticks stop reaching it.
		TimeFactory.creator(1).cancel();
		TimeFactory.creator(1).getTimeChange().removeWatcher(this);
		super.onDestroy();
	}
	@Override
	public void onStart() {
		// Sizes the window from the display: a landscape or square screen gives half the width, a
		// portrait one 80 percent; 1920x1080 gives 960 pixels and 1080x1920 gives 864, with height
		// wrapping the content.
		Window window = getDialog().getWindow();
		WindowManager windowManager = window.getWindowManager();
		Point point = new Point();
		windowManager.getDefaultDisplay().getSize(point);
		float factor = ( point.x >= point.y ) ? 0.5f : 0.8f ;
		window.getAttributes().width = (int) (point.x * factor);
		window.getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setGravity(Gravity.CENTER);
		super.onStart();
	}

	/**
	 * 创建本dialog
	 *
	 */
	public static class Builder {
		/**
		 * Given to the dialog as its arguments; nothing is put into it here.
		 */
		private Bundle mmBundle = new Bundle();
		private View.OnClickListener zcOnclick ;  //立即注册的点击事件
		private View.OnClickListener backOnclick ;   //返回按钮的点击事件
		private View.OnClickListener xieYiOnclick ; //协议的点击事件
		private View.OnClickListener yzmOnclick ; //获取验证码的点击事件
		/**
		 * Registration starts in phone mode unless setIsPhoneRegister changes it.
		 */
		private boolean isPhoneRg = true ;  //是否为手机注册
		private PlatformRegisterCallback quickregisterCallback ;  //账号注册
		private PlatformRegisterCallback registerCallback ;  //手机注册

		/**
		 * 设置返回按钮的点击事件
		 * @param backOnclick
		 * @return
		 */
		public Builder setBackClick(View.OnClickListener backOnclick) {
			this.backOnclick = backOnclick ;
			return this ;
		}
		/**
		 * 设置用户协议的点击事件
		 * @param xieYiOnclick
		 * @return
		 */
		public Builder setMmXieyiClick(View.OnClickListener xieYiOnclick) {
			this.xieYiOnclick = xieYiOnclick ;
			return this ;
		}
		/**
		 * 是否为手机注册
		 * @param isPhoneRg
		 * @return
		 */
		public Builder setIsPhoneRegister(boolean isPhoneRg) {
			this.isPhoneRg = isPhoneRg ;
			return this ;
		}
		public Builder setZcOnClick(View.OnClickListener zcOnclick) {
			this.zcOnclick = zcOnclick ;
			return this ;
		}
		public Builder setYzmOnClick(View.OnClickListener yzmOnclick) {
			this.yzmOnclick = yzmOnclick ;
			return this ;
		}
		/**
		 * 手机注册回调
		 * @param registerCallback
		 * @return
		 */
		public Builder setPhoneZcCallBack(PlatformRegisterCallback registerCallback) {
			this.registerCallback = registerCallback ;
			return this ;
		}

		/**
		 * 账号注册回调
		 * @param quickregisterCallback
		 * @return
		 */
		public Builder setAccountZcCallBack(PlatformRegisterCallback quickregisterCallback) {
			this.quickregisterCallback = quickregisterCallback ;
			return this ;
		}

		/**
		 * 创建
		 *
		 * @return PlatformDoubleRegisterDialog
		 */
		private PlatformDoubleRegisterDialog create(Context context) {
			// Each stored value is copied onto the new dialog through plain setters; they live
			// only in fields, not in the arguments bundle.
			PlatformDoubleRegisterDialog dialog = new PlatformDoubleRegisterDialog(context);
			dialog.setArguments(mmBundle);
			dialog.setBackOnclick(backOnclick);
			dialog.setmXieyiClick(xieYiOnclick);
			dialog.setZcOnclick(zcOnclick);
			dialog.setGetYzmOnclick(yzmOnclick);
			dialog.setRegisterCallback(registerCallback);
			dialog.setQuickregisterCallback(quickregisterCallback);
			dialog.setIsPhoneRg(isPhoneRg);
			return dialog;
		}

		public PlatformDoubleRegisterDialog show(Context context,
				FragmentManager fm) {
			// With no fragment manager nothing is shown and null is returned, so callers must
			// handle null.
			if (fm == null) {
				MCLog.e(TAG, "show error : fragment manager is null.");
				return null;
			}
			PlatformDoubleRegisterDialog dialog = create(context);
			MCLog.d(TAG, "show SelectPTBTypeDialog.");
			// The dialog is added as a countdown watcher right after show is requested, so ticks
			// reach it from then on; the handler's null check drops any that come before its view
			// exists.
			dialog.show(fm, TAG);
			//注册倒计时监听
			TimeFactory.creator(1).getTimeChange().addWatcher(dialog);
			return dialog;
		}
	}
}
