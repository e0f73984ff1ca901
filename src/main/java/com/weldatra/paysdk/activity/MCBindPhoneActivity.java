/*
 * Binds a phone number in two server round trips that both report to one main-thread Handler: a
 * code request, then the bind. Button states carry the progress: the code button is disabled while
 * a request is under way and while the shared countdown runs, and the bind button is disabled and
 * a non-cancelable tip is shown until the bind reply arrives. The screen registers as a countdown
 * watcher in onCreate and unregisters in onDestroy. Every way out (back image, back key, success)
 * ends in finish, and only a successful bind sets a result first.
 */
package com.weldatra.paysdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.dialog.MCTipDialog;
import com.weldatra.paysdk.http.process.ChangePhoneProcess;
import com.weldatra.paysdk.http.process.VerificationCodeProcess;
import com.weldatra.paysdk.observer.SecondsWatcher;
import com.weldatra.paysdk.utils.LoginUtils;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.ToastUtil;
import com.weldatra.paysdk.view.util.TimeFactory;

/**
 * Binds a phone number to the logged-in account (MCApiFactory.bindPhone, and the page call
 * contact.bindPhone() of HfiveWebActivity with request 10). The SMS code is requested with
 * VerificationCodeProcess (49 sent / 50 failure); binding goes through ChangePhoneProcess with the
 * current phone as old_phone ("" when none) and the new phone and its code (114 bound, obj = the new
 * phone / 115 or 4 failure text). The code button follows the shared countdown TimeFactory.creator(1).
 * On success the session's phone number is set (so
 * PersonalCenterModel.getPhone() is no longer empty), the result is RESULT_OK with extra "phone",
 * and the screen closes. Closed without binding: RESULT_CANCELED.
 */
public class MCBindPhoneActivity extends Activity implements SecondsWatcher {

	/**
	 * The Activity itself, used for resources, toasts, the tip dialog and the code request.
	 */
	private Context context;
	private ImageView back;
	private EditText edtPhone, edtCode;
	private Button getCode, bind;
	/**
	 * The "绑定中..." tip, non-null only while a bind request is waiting for its reply.
	 */
	private MCTipDialog bindTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(MCHInflaterUtils.getLayout(context, "activity_mch_bind_phone"));
		initView();
		// Paired with the removal in onDestroy, so the shared countdown stops updating this screen
		// once it is destroyed.
		TimeFactory.creator(1).getTimeChange().addWatcher(this);
	}

	@Override
	protected void onDestroy() {
		TimeFactory.creator(1).getTimeChange().removeWatcher(this);
		super.onDestroy();
	}

	private void initView() {
		back = (ImageView) findViewById(MCHInflaterUtils.getControl(context, "qw_bind_phone_back"));
		edtPhone = (EditText) findViewById(MCHInflaterUtils.getControl(context, "qw_bind_phone_et_phone"));
		edtCode = (EditText) findViewById(MCHInflaterUtils.getControl(context, "qw_bind_phone_et_yzm"));
		getCode = (Button) findViewById(MCHInflaterUtils.getControl(context, "qw_bind_phone_get_yzm"));
		bind = (Button) findViewById(MCHInflaterUtils.getControl(context, "qw_bind_phone_bind"));

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No result has been set on this path, so the caller gets RESULT_CANCELED,
				// Android's default.
				finish();
			}
		});
		getCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = edtPhone.getText().toString().trim();
				// An invalid number stops here and leaves the button enabled.
				if (!LoginUtils.checkPhone(context, phone)) {
					return;
				}
				edtCode.requestFocus();
				// Disabled until the reply: a failure enables it again, a success starts the countdown.
				getCode.setEnabled(false);
				VerificationCodeProcess process = new VerificationCodeProcess(context);
				process.setPhone(phone);
				process.post(mHandler);
			}
		});
		bind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = edtPhone.getText().toString().trim();
				String code = edtCode.getText().toString().trim();
				if (!LoginUtils.checkPhone(context, phone)) {
					return;
				}
				// Checks run in this order: phone, code, login; each failure toasts and leaves the
				// bind button enabled.
				if (TextUtils.isEmpty(code)) {
					ToastUtil.showToast(context, "验证码不能为空");
					return;
				}
				if (TextUtils.isEmpty(PersonalCenterModel.getInstance().getUserId())) {
					ToastUtil.showToast(context, "请登录");
					return;
				}
				// The current phone is read from the session and sent as the old phone, "" when
				// there is none; the old phone's code is always sent empty.
				String oldPhone = PersonalCenterModel.getInstance().getPhone();
				bind.setEnabled(false);
				bindTip = new MCTipDialog.Builder().setMessage("绑定中...").setCancelable(false)
						.show(context, getFragmentManager());
				ChangePhoneProcess process = new ChangePhoneProcess();
				process.setOld_phone(oldPhone == null ? "" : oldPhone);
				process.setOld_phone_code("");
				process.setNew_phone(phone);
				process.setNew_phone_code(code);
				process.post(mHandler);
			}
		});
	}

	@Override
	public void updateSeconds(String seconds) {
		// "0" ends the countdown and restores the button; any other value, e.g. "42", shows "42s"
		// and keeps the button disabled.
		if ("0".equals(seconds)) {
			getCode.setEnabled(true);
			getCode.setBackgroundResource(MCHInflaterUtils.getDrawable(context, "mc_login_reg_phone_num"));
			getCode.setText("获取验证码");
		} else {
			getCode.setEnabled(false);
			getCode.setBackgroundResource(MCHInflaterUtils.getDrawable(context, "mc_login_reg_phone_num_disable"));
			getCode.setText(seconds + "s");
		}
	}

	/**
	 * Does nothing when no tip is showing, and clearing the field makes a second call do nothing
	 * as well.
	 */
	private void dismissTip() {
		if (bindTip != null) {
			bindTip.dismiss();
			bindTip = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key behaves like the back image and returns RESULT_CANCELED unless a result was
		// set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 49: // 验证码已发送
				ToastUtil.showToast(context, "验证码发送成功　请注意查收");
				// The countdown starts only once the server confirms the code was sent; until it
				// reaches "0", updateSeconds keeps the button disabled.
				TimeFactory.creator(1).start();
				break;
			case 50: // 验证码发送失败
				// The button was disabled at the tap; a failed send enables it again at once, and
				// obj carries the reason.
				getCode.setEnabled(true);
				ToastUtil.showToast(context, (String) msg.obj);
				break;
			case 114: // 绑定成功
				dismissTip();
				String phone = (String) msg.obj;
				// The session's channel data may be absent; only then is the new phone not stored.
				if (PersonalCenterModel.getInstance().channelAndGame != null) {
					PersonalCenterModel.getInstance().channelAndGame.setPhoneNumber(phone);
				}
				ToastUtil.showToast(context, "绑定成功");
				Intent data = new Intent();
				data.putExtra("phone", phone);
				// Set before finish so the caller receives RESULT_OK with the new phone.
				setResult(RESULT_OK, data);
				finish();
				break;
			case 115: // 绑定失败
			// A parameter error is handled like a failed bind; an empty reason falls back to
			// "绑定失败".
			case 4: // 参数错误
				dismissTip();
				bind.setEnabled(true);
				String err = (String) msg.obj;
				ToastUtil.showToast(context, TextUtils.isEmpty(err) ? "绑定失败" : err);
				break;
			default:
				break;
			}
		}
	};
}
