/*
 * Shows a centered, non-cancelable chooser with four clickable entries (ids qw_toregister_choose,
 * qw_phone_register, qw_tologin_choose, qw_toyouke_choose), and forwards each click to a listener
 * set before display. Callers go through Builder, which sets the context, arguments and listeners
 * and then adds the fragment with a commit that tolerates saved state. While its view is being
 * built, the dialog requests the public switch string. When the reply reaches mhandler, each
 * character is copied into MCHConstant and the qw_toyouke_choose entry is shown or hidden
 * according to the ykUi flag.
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
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.weldatra.paysdk.MCApiFactory;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.process.PublicSwitchProcess;
import com.weldatra.paysdk.utils.MCLog;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>PlatformChooseDialog</b>
 * <p>
 * 快速注册用户用此选择界面
 */
public class PlatformChooseDialog extends DialogFragment {

	// jvm中的DialogFragment class
	private static final Class<DialogFragment> clz = DialogFragment.class;

	/**
	 * Also used as the fragment tag when Builder.show adds the dialog.
	 */
	private final static String TAG = "PlatformChooseDialog";

	/**
	 * Argument keys that Builder.setAccount and setPassword write into the arguments bundle.
	 */
	protected final static String KEY_ACCOUNT = "mc_account";
	protected final static String KEY_PASSWORD = "mc_password";

	private Context con;
	@SuppressLint("HandlerLeak")
	public Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 开关配置
			case 73:

				// Switch reply, posted after onCreateView has started the PublicSwitchProcess
				// request. By then choose holds the qw_toyouke_choose view, so only that entry's
				// visibility changes. Any ykUi value other than "0" or "1" leaves it as it is.
				String codeSwitch = (String) msg.obj;
				initPublicSwitch(codeSwitch);
				if (MCHConstant.getInstance().getYkUi().equals("0")) {
					choose.setVisibility(View.GONE);
				} else if (MCHConstant.getInstance().getYkUi().equals("1")) {
					choose.setVisibility(View.VISIBLE);
				}
				break;
			case 96 :
				String message = (String) msg.obj;
				// Appending "" turns a null message into the text "null" instead of passing null
				// to makeText.
				Toast.makeText(con, message + "", Toast.LENGTH_SHORT).show();
				break;
			// QQ key
			case 89 :
				String codeqqkey = (String) msg.obj;
				JSONObject qqkey = null;
				try {
					// On a parse failure, key keeps its previous value and MCHConstant is not
					// updated. optString yields "" when "key" is absent.
					qqkey = new JSONObject(codeqqkey);
					key = qqkey.optString("key");
					MCHConstant.getInstance().setQqkey(key);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
		}
	};
	/**
	 * Last QQ key parsed from a message with what 89.
	 */
	String key;

	// 每一位字符对应一个开关，"1" 为开启
	private void initPublicSwitch(String codeSwitch) {
		// An empty or null string changes nothing. Otherwise only the first 12 characters count,
		// and each position becomes "1" in MCHConstant only when it is the character '1'.
		if (!TextUtils.isEmpty(codeSwitch)) {
			codeSwitch = codeSwitch.substring(0, 12);
			// Position 1 has no stored flag: any character other than '1' stops the floating view.
			// For example, "101000000000" sets sw "1", stops floating, sets zc "1" and sets every
			// later flag to "0".
			if (!"1".equals(codeSwitch.substring(1, 2))) {
				MCApiFactory.getMCApi().stopFloating(con);
			}
			if ("1".equals(codeSwitch.substring(0, 1))) {
				MCHConstant.getInstance().setSw("1");
			} else {
				MCHConstant.getInstance().setSw("0");
			}
			if ("1".equals(codeSwitch.substring(2, 3))) {
				MCHConstant.getInstance().setZc("1");
			} else {
				MCHConstant.getInstance().setZc("0");
			}
			if ("1".equals(codeSwitch.substring(3, 4))) {
				MCHConstant.getInstance().setZx("1");
			} else {
				MCHConstant.getInstance().setZx("0");
			}
			if ("1".equals(codeSwitch.substring(4, 5))) {
				MCHConstant.getInstance().setFl("1");
			} else {
				MCHConstant.getInstance().setFl("0");
			}
			if ("1".equals(codeSwitch.substring(5, 6))) {
				MCHConstant.getInstance().setYkUi("1");
			} else {
				MCHConstant.getInstance().setYkUi("0");
			}
			if ("1".equals(codeSwitch.substring(6, 7))) {
				MCHConstant.getInstance().setToutiao("1");
			} else {
				MCHConstant.getInstance().setToutiao("0");
			}
			if ("1".equals(codeSwitch.substring(7, 8))) {
				MCHConstant.getInstance().setGg("1");
			} else {
				MCHConstant.getInstance().setGg("0");
			}
			if ("1".equals(codeSwitch.substring(8, 9))) {
				MCHConstant.getInstance().setRz("1");
			} else {
				MCHConstant.getInstance().setRz("0");
			}
			if ("1".equals(codeSwitch.substring(9, 10))) {
				MCHConstant.getInstance().setShiwan("1");
			} else {
				MCHConstant.getInstance().setShiwan("0");
			}
			if ("1".equals(codeSwitch.substring(10, 11))) {
				MCHConstant.getInstance().setYkpay("1");
			} else {
				MCHConstant.getInstance().setYkpay("0");
			}
			// After the truncation above, this is the single character at index 11.
			if ("1".equals(codeSwitch.substring(11))) {
				MCHConstant.getInstance().setXieyi("1");
			} else {
				MCHConstant.getInstance().setXieyi("0");
			}
		}

	}

	/**
	 * Reassigned in onCreateView. It ends up referring to the qw_toyouke_choose view, which the
	 * handler later toggles.
	 */
	private ImageView choose;

	/**
	 * Constructor the system uses when it restores the fragment. con stays null, so onCreate
	 * dismisses the dialog and onCreateView returns no view.
	 */
	public PlatformChooseDialog() {
	}

	public PlatformChooseDialog(Context context) {
		con = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
		// Without a context no resources can be resolved, so the dialog shows no content.
		if (con == null) {
			return null;
		}
		// The answer arrives asynchronously as message 73. The visibility set below uses whatever
		// ykUi value MCHConstant holds before that answer.
		new PublicSwitchProcess(con).post(mhandler);
		View v = inflate.inflate(DialogUtil.getIdByName(con, "layout", "dialog_mch_platform_login_choose"), container,
				false);
		Button btn = (Button) v.findViewById(DialogUtil.getIdByName(con, "id", "qw_toregister_choose"));

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, the click neither dismisses the dialog nor does anything
				// else. The same holds for the other three entries.
				if (mQuickRegisterClick != null) {
					dismissAllowingStateLoss();
					mQuickRegisterClick.onClick(v);
				}
			}
		});

		btn = (Button) v.findViewById(DialogUtil.getIdByName(con, "id", "qw_phone_register"));

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mRegisterClick != null) {
					dismissAllowingStateLoss();
					mRegisterClick.onClick(v);
				}
			}
		});

		choose = (ImageView) v.findViewById(DialogUtil.getIdByName(con, "id", "qw_tologin_choose"));
		choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mLoginListener != null) {
					dismissAllowingStateLoss();
					mLoginListener.onClick(v);
				}
			}
		});

		choose = (ImageView) v.findViewById(DialogUtil.getIdByName(con, "id", "qw_toyouke_choose"));

		if (MCHConstant.getInstance().getYkUi().equals("0")) {
			choose.setVisibility(View.GONE);
		} else if (MCHConstant.getInstance().getYkUi().equals("1")) {
			choose.setVisibility(View.VISIBLE);
		}

		choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mYoukeLoginListener != null) {
					dismissAllowingStateLoss();
					mYoukeLoginListener.onClick(view);
				}
			}
		});

		// Touching outside or the default back handling no longer closes the dialog. Back is
		// handled only by the key listener below.
		setCancelable(false);// 设置弹窗的背景图是否能够点击，
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				// Back dismisses the dialog, then hands the key to mDialogKeyListener if one is
				// set. Returning true stops any further back handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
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

	private DialogInterface.OnKeyListener mDialogKeyListener;

	private View.OnClickListener mLoginListener;
	private View.OnClickListener mRegisterClick;
	private View.OnClickListener mQuickRegisterClick;
	private View.OnClickListener mYoukeLoginListener;

	public void setmDialogKeyListener(DialogInterface.OnKeyListener listener) {
		mDialogKeyListener = listener;
	}

	public void setmToLoginCallback(View.OnClickListener login) {
		mLoginListener = login;
	}

	public void setmRegisterClick(View.OnClickListener registerClick) {
		mRegisterClick = registerClick;
	}

	public void setmQuickRegisterClick(View.OnClickListener quickRegisterClick) {
		mQuickRegisterClick = quickRegisterClick;
	}

	public void setmYoukeLoginListener(View.OnClickListener youkelistener) {
		mYoukeLoginListener = youkelistener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A copy that the system restores has no context or listeners, so it closes itself.
		if (con == null) {
			dismissAllowingStateLoss();
		}
		setStyle(DialogFragment.STYLE_NO_FRAME, DialogUtil.getIdByName(con, "style", "MCCustomDialog"));
	}

	@Override
	public void onStart() {

		Window dialogWindow = getDialog().getWindow();
		WindowManager windowManager = dialogWindow.getWindowManager();

		Point point = new Point();
		windowManager.getDefaultDisplay().getSize(point);
		// The width is half the screen width in landscape or square displays and 80% in portrait.
		// For example, 1920x1080 gives 960 px and 1080x1920 gives 864 px. The height wraps the
		// content.
		float percent = point.x >= point.y ? 0.5f : 0.8f;
		dialogWindow.getAttributes().width = (int) (point.x * percent);
		dialogWindow.getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setGravity(Gravity.CENTER);

		// Called after the attributes are changed, so the base onStart shows the window with the
		// new size.
		super.onStart();
	}

	/**
	 * 在 onCreate， onStart， onResume 等生命周期方法中触发的 dialog 需要使用此方法 <br>
	 * 详见： {@link DialogFragment#show(FragmentManager, String)}
	 */
	public void showAllowingStateLoss(FragmentManager manager, String tag) {
		try {
			// Sets the same DialogFragment bookkeeping that show() sets before adding the
			// fragment. A failed lookup is only logged, and the transaction still proceeds.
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
		ft.add(this, tag);

		// Unlike commit, this does not throw when the manager's state is already saved, so it can
		// run from lifecycle callbacks.
		ft.commitAllowingStateLoss();
	}

	public static class Builder {

		/**
		 * Becomes the dialog's arguments. The listeners are kept apart because a Bundle cannot
		 * hold them.
		 */
		private Bundle mmBundle;
		private DialogInterface.OnKeyListener mmDialogKeyListener;
		private View.OnClickListener mmLoginCallback;
		private View.OnClickListener mmRegisterClick;
		private View.OnClickListener mmYoukeLoginClick;
		private View.OnClickListener mmQuickRegisterClick;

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

		public Builder setDialogKeyListener(DialogInterface.OnKeyListener listener) {
			mmDialogKeyListener = listener;
			return this;
		}

		public Builder setToLoginCallback(View.OnClickListener login) {
			mmLoginCallback = login;
			return this;
		}

		public Builder setRegisterClick(View.OnClickListener registerClick) {
			mmRegisterClick = registerClick;
			return this;
		}

		public Builder setMmYoukeLoginClick(View.OnClickListener youkeLoginClick) {
			mmYoukeLoginClick = youkeLoginClick;
			return this;
		}

		public Builder setQuickRegisterClick(View.OnClickListener quickRegisterClick) {
			mmQuickRegisterClick = quickRegisterClick;
			return this;
		}
		/**
		 * Every listener is copied even when null. A null listener leaves its entry inert.
		 */
		private PlatformChooseDialog create(Context context) {
			PlatformChooseDialog dialog = new PlatformChooseDialog(context);
			dialog.setArguments(mmBundle);
			dialog.setmDialogKeyListener(mmDialogKeyListener);
			dialog.setmToLoginCallback(mmLoginCallback);
			dialog.setmRegisterClick(mmRegisterClick);
			dialog.setmQuickRegisterClick(mmQuickRegisterClick);
			dialog.setmYoukeLoginListener(mmYoukeLoginClick);
			return dialog;
		}

		public PlatformChooseDialog show(Context con, FragmentManager manager) {
			// With no manager, nothing is created and null is returned, so callers must check the
			// result.
			if (manager == null) {
				MCLog.e(TAG, "show error : fragment manager is null.");
				return null;
			}
			PlatformChooseDialog dialog = create(con);
			MCLog.d(TAG, "show SelectPTBTypeDialog.");
			dialog.showAllowingStateLoss(manager, TAG);

			return dialog;

		}
	}

}
