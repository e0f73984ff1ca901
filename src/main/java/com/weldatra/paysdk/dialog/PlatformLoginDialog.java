/*
 * Shows the account-and-password login form as a DialogFragment that is always built by Builder,
 * which puts the prefill values in the arguments and copies the listeners into fields before
 * showing. onCreateView inflates the layout by resource name through DialogUtil, fills the fields
 * and wires the saved-account dropdown, the login button, five close-and-run buttons and the back
 * key. onStart sizes the window before the dialog appears. showAllowingStateLoss adds the fragment
 * with a commit that tolerates a saved host state.
 */
package com.weldatra.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.weldatra.paysdk.adapter.MCAccountAdapter;
import com.weldatra.paysdk.callback.PlatformLoginCallback;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.MCLog;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * <b>PlatformLoginDialog</b>
 * <p>
 * 用户名登录界面
 * <p>
 * The dialog checks no input: the login callback (LoginModel.checkLogin) does, with its own
 * toasts. Listeners live in fields, so only an instance built through Builder has them.
 */
public class PlatformLoginDialog extends DialogFragment {

	// jvm中的DialogFragment class
	private static final Class<DialogFragment> clz = DialogFragment.class;

	/**
	 * Also the fragment tag used by Builder.show.
	 */
	private final static String TAG = "PlatformLoginDialog";

	/**
	 * Builder writes these keys and onCreateView reads them, so both sides must keep using the
	 * same constants.
	 */
	protected final static String KEY_ACCOUNT = "mc_account";
	protected final static String KEY_PASSWORD = "mc_password";

	/**
	 * Context used to resolve every resource id by name; it is null only after the no-argument
	 * constructor, which is the case onCreate and onCreateView test for.
	 */
	private Context con;

	/**
	 * Set in onCreateView and read later by the click listeners, so they are null until the view
	 * exists.
	 */
	private EditText edtAccount;
	private EditText edtPassword;
	private CheckBox cbRemember;

	/**
	 * Any of these may stay null: each place that calls one checks for null first.
	 */
	private PlatformLoginCallback mLoginCallback;
	private DialogInterface.OnKeyListener mDialogKeyListener;
	private View.OnClickListener mForgmentPwdClick;
	private View.OnClickListener mRegisterClick;
	private View.OnClickListener mQuickRegisterClick;
	private View.OnClickListener mBackChooseClick;
	private View.OnClickListener mRegisterAccountClick;

	/**
	 * Leaves con null, so an instance built this way closes itself in onCreate.
	 */
	public PlatformLoginDialog() {
	}

	/**
	 * The annotation silences the lint rule against non-default fragment constructors; when the
	 * system recreates a fragment it uses the no-argument one instead.
	 */
	@SuppressLint("ValidFragment")
	public PlatformLoginDialog(Context context) {
		con = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A copy that the system restores has no context or listeners, so it closes itself.
		if (con == null) {
			dismissAllowingStateLoss();
		}
		// STYLE_NO_FRAME drops the platform frame so the custom style and layout alone decide the
		// look; setStyle has to run here, before the dialog is built.
		setStyle(DialogFragment.STYLE_NO_FRAME, DialogUtil.getIdByName(con, "style", "MCCustomDialog"));
	}

	@Override
	public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
		if (con == null) {
			// Returning no view pairs with the dismiss in onCreate, so nothing is drawn for a
			// restored copy.
			return null;
		}
		View v = inflate.inflate(DialogUtil.getIdByName(con, "layout", "dialog_mch_platform_login"), container,
				false);

		edtAccount = (EditText) v.findViewById(DialogUtil.getIdByName(con, "id", "qw_login_account"));
		edtPassword = (EditText) v.findViewById(DialogUtil.getIdByName(con, "id", "qw_login_password"));
		cbRemember = (CheckBox) v.findViewById(DialogUtil.getIdByName(con, "id", "qw_login_remember"));
		// Prefilled from the Builder; a null value leaves the field empty.
		Bundle args = getArguments();
		if (args != null) {
			CharSequence account = args.getCharSequence(KEY_ACCOUNT);
			if (account != null) {
				edtAccount.setText(account);
			}
			CharSequence password = args.getCharSequence(KEY_PASSWORD);
			if (password != null) {
				edtPassword.setText(password);
			}
		}
		// 已保存的账号（最多五个）：下拉按钮显示或收起列表，点一个填入账号并清空密码，行内删除由 MCAccountAdapter 完成
		final ListView lvAccounts = (ListView) v.findViewById(DialogUtil.getIdByName(con, "id", "qw_login_accounts"));
		// onItemClick and the dropdown button both read this list directly.
		final ArrayList<String> accounts = MCHConstant.getInstance().getListAccount();
		lvAccounts.setAdapter(new MCAccountAdapter(con, accounts));
		lvAccounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				edtAccount.setText(accounts.get(position));
				// Clearing the password keeps one typed for another account from being sent with
				// the chosen one.
				edtPassword.setText("");
				lvAccounts.setVisibility(View.GONE);
			}
		});
		v.findViewById(DialogUtil.getIdByName(con, "id", "qw_login_dropdown")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Example: with three saved accounts and the list hidden, show is true; a second
				// tap hides it again; with no saved accounts the list stays hidden.
				boolean show = !accounts.isEmpty() && lvAccounts.getVisibility() != View.VISIBLE;
				lvAccounts.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
		// Remembering starts on, as LoginModel.showLoginDialog assumes (isSavePassword = true).
		cbRemember.setChecked(true);

		Button btnLogin = (Button) v.findViewById(DialogUtil.getIdByName(con, "id", "qw_login_button"));
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog stays open: the caller closes it once the login succeeds.
				if (mLoginCallback != null) {
					// Both values are trimmed, so leading or trailing spaces in a password are
					// dropped before the callback sees it.
					mLoginCallback.platformLogin(edtAccount.getText().toString().trim(),
							edtPassword.getText().toString().trim(), cbRemember.isChecked());
				}
			}
		});

		// Each of the other buttons closes the dialog and then runs its listener, if one is set.
		bindClose(v, "qw_login_forget", mForgmentPwdClick);
		bindClose(v, "qw_login_register", mRegisterClick);
		bindClose(v, "qw_login_quick_register", mQuickRegisterClick);
		bindClose(v, "qw_login_register_account", mRegisterAccountClick);
		bindClose(v, "qw_login_back", mBackChooseClick);

		// Not cancelable means the system ignores back and outside touches; back is handled by the
		// key listener below, so it can also run the caller's listener.
		setCancelable(false);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// The caller's listener runs after the dismiss and its return value is
					// ignored; returning true marks the back key as consumed.
					dismissAllowingStateLoss();
					if (mDialogKeyListener != null) {
						mDialogKeyListener.onKey(dialog, keyCode, event);
					}
					return true;
				}
				return false;
			}
		});

		return v;
	}

	/**
	 * Wires one button. With a null listener the click does nothing at all, so the dialog stays
	 * open instead of closing.
	 */
	private void bindClose(View root, String idName, final View.OnClickListener listener) {
		Button btn = (Button) root.findViewById(DialogUtil.getIdByName(con, "id", idName));
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					dismissAllowingStateLoss();
					listener.onClick(v);
				}
			}
		});
	}

	public void setmLoginCallback(PlatformLoginCallback loginCallback) {
		mLoginCallback = loginCallback;
	}

	public void setmDialogKeyListener(DialogInterface.OnKeyListener listener) {
		mDialogKeyListener = listener;
	}

	/**
	 * The click setters only take effect before onCreateView, which passes their current values to
	 * bindClose; mLoginCallback and mDialogKeyListener are read at each event, so changing them
	 * later still works.
	 */
	public void setmForgmentPwdClick(View.OnClickListener forgmentPwdClick) {
		mForgmentPwdClick = forgmentPwdClick;
	}

	public void setmRegisterClick(View.OnClickListener registerClick) {
		mRegisterClick = registerClick;
	}

	public void setmQuickRegisterClick(View.OnClickListener quickRegisterClick) {
		mQuickRegisterClick = quickRegisterClick;
	}

	public void setmBackChooseClick(View.OnClickListener backChooseClick) {
		mBackChooseClick = backChooseClick;
	}

	public void setmRegisterAccountClick(View.OnClickListener registerAccountClick) {
		mRegisterAccountClick = registerAccountClick;
	}

	@Override
	public void onStart() {
		// The attributes are changed before super.onStart, which shows the dialog, so it first
		// appears at its final size.
		Window dialogWindow = getDialog().getWindow();
		WindowManager windowManager = dialogWindow.getWindowManager();

		Point point = new Point();
		windowManager.getDefaultDisplay().getSize(point);
		// Landscape or square screens get half the width, and portrait gets 80%.
		float percent = point.x >= point.y ? 0.5f : 0.8f;
		// Example: a 1920x1080 landscape display gives 960 px; a 1080x1920 portrait one gives 1080
		// * 0.8 = 864 px; the cast truncates any fraction.
		dialogWindow.getAttributes().width = (int) (point.x * percent);
		dialogWindow.getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setGravity(Gravity.CENTER);

		super.onStart();
	}

	/**
	 * 在 onCreate， onStart， onResume 等生命周期方法中触发的 dialog 需要使用此方法 <br>
	 * 详见： {@link DialogFragment#show(FragmentManager, String)}
	 */
	public void showAllowingStateLoss(FragmentManager manager, String tag) {
		// The two fields are set as show() sets them. If a lookup fails, only a stack trace is
		// printed and the fragment is still added.
		try {
			// getDeclaredField searches only the named class, which is why clz is used and not
			// getClass(), whose subclass does not declare these fields.
			Field dismissed = clz.getDeclaredField("mDismissed");
			dismissed.setAccessible(true);
			dismissed.set(this, false);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		try {
			Field shown = clz.getDeclaredField("mShownByMe");
			shown.setAccessible(true);
			shown.set(this, true);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		FragmentTransaction ft = manager.beginTransaction();
		// Added with no container id, so the fragment shows only as a dialog window, never inside
		// a layout.
		ft.add(this, tag);
		// Unlike commit, this does not throw once the host activity has saved its state; in that
		// case the transaction can be lost if the activity is later restored.
		ft.commitAllowingStateLoss();
	}

	public static class Builder {

		private Bundle mmBundle;
		private PlatformLoginCallback mmLoginCallback;
		private DialogInterface.OnKeyListener mmDialogKeyListener;
		private View.OnClickListener mmForgmentPwdClick;
		private View.OnClickListener mmRegisterClick;
		private View.OnClickListener mmQuickRegisterClick;
		private View.OnClickListener mmBackChoose;
		private View.OnClickListener mmRegisterAccountClick;

		public Builder() {
			mmBundle = new Bundle();
		}

		public Builder setAccount(CharSequence account) {
			mmBundle.putCharSequence(KEY_ACCOUNT, account);
			return this;
		}

		public Builder setPassword(CharSequence password) {
			mmBundle.putCharSequence(KEY_PASSWORD, password);
			return this;
		}

		/**
		 * 登录按钮回调
		 */
		public Builder setLoginCallback(PlatformLoginCallback loginCallback) {
			mmLoginCallback = loginCallback;
			return this;
		}

		/**
		 * 忘记密码
		 */
		public Builder setForgmentPwdClick(View.OnClickListener forgmentPwdClick) {
			mmForgmentPwdClick = forgmentPwdClick;
			return this;
		}

		/**
		 * 手机注册
		 */
		public Builder setRegisterClick(View.OnClickListener registerClick) {
			mmRegisterClick = registerClick;
			return this;
		}

		/**
		 * 快速（用户名）注册
		 */
		public Builder setQuickRegisterClick(View.OnClickListener quickRegisterClick) {
			mmQuickRegisterClick = quickRegisterClick;
			return this;
		}

		public Builder setDialogKeyListener(DialogInterface.OnKeyListener listener) {
			mmDialogKeyListener = listener;
			return this;
		}

		/**
		 * 返回选择登录方式
		 */
		public Builder setMmBackChoose(View.OnClickListener backChoose) {
			mmBackChoose = backChoose;
			return this;
		}

		/**
		 * 注册账号
		 */
		public Builder setRegisterAccountClick(View.OnClickListener registerAccountClick) {
			mmRegisterAccountClick = registerAccountClick;
			return this;
		}

		/**
		 * The listeners are copied into the dialog here, so setter calls on the Builder after show
		 * do not reach a dialog that is already shown.
		 */
		private PlatformLoginDialog create(Context context) {
			PlatformLoginDialog dialog = new PlatformLoginDialog(context);
			dialog.setArguments(mmBundle);
			dialog.setmLoginCallback(mmLoginCallback);
			dialog.setmDialogKeyListener(mmDialogKeyListener);
			dialog.setmForgmentPwdClick(mmForgmentPwdClick);
			dialog.setmRegisterClick(mmRegisterClick);
			dialog.setmQuickRegisterClick(mmQuickRegisterClick);
			dialog.setmBackChooseClick(mmBackChoose);
			dialog.setmRegisterAccountClick(mmRegisterAccountClick);
			return dialog;
		}

		/**
		 * con must not be null, or the dialog dismisses itself in onCreate and shows nothing.
		 * Returns null only when manager is null; otherwise the caller keeps the dialog to close
		 * it after a successful login.
		 */
		public PlatformLoginDialog show(Context con, FragmentManager manager) {
			if (manager == null) {
				MCLog.e(TAG, "show error : fragment manager is null.");
				return null;
			}
			PlatformLoginDialog dialog = create(con);
			MCLog.d(TAG, "show PlatformLoginDialog.");
			dialog.showAllowingStateLoss(manager, TAG);
			return dialog;
		}
	}
}
