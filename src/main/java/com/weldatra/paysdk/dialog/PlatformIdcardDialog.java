/*
 * Shows a real-name form in a centred dialog and, on submit, hands the entered name and ID number
 * to a PlatformIdcardCallBack. The isPhone value chooses among phone registration, account
 * registration or plain identity submission. The Builder copies its account fields, flags and
 * listeners onto a new instance, and onCreateView reads them to decide which rows and buttons
 * appear. When isShiMinged is set, the stored name and number replace the form and the submit
 * button only closes the dialog. The back key is always consumed and only forwarded to an optional
 * listener.
 */
package com.weldatra.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldatra.paysdk.callback.PlatformIdcardCallBack;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.MCLog;

@SuppressLint("ValidFragment")
public class PlatformIdcardDialog extends DialogFragment {

	private Context con;

	ImageView back;

	LinearLayout btnLl;
	private Button btnRegister;
	private Button btnTry;

	/**
	 * Registration details passed unchanged to the callback; the dialog reads them only in the
	 * button handlers.
	 */
	private String account;
	private String password;
	private String message;
	private String res;
	private String inviter;

	private String idName;

	private String idNum;
	private TextView name;
	private TextView idNumber;

	LinearLayout ll1;
	LinearLayout ll2;
	EditText txtName;
	EditText txtIdcard;

	EditText txtname;
	EditText txtid;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getRes() {
		return res;
	}

	public void setRes(String res) {
		this.res = res;
	}

	public String getInviter() {
		return inviter;
	}

	public void setInviter(String inviter) {
		this.inviter = inviter;
	}

	private boolean isShowBack = true;

	/**
	 * Selects the callback path: 1 means phone registration, 0 means account registration, and any
	 * other value, including the default -1, means identity submission alone.
	 */
	private int isPhone = -1;

	public PlatformIdcardDialog() {

	}

	public PlatformIdcardDialog(Context context) {
		this.con = context;
	}

	public boolean isShowBack() {
		return isShowBack;
	}

	public int isPhone() {
		return isPhone;
	}

	public void setPhone(int isPhone) {
		this.isPhone = isPhone;
	}

	public void setShowBack(boolean isShowBack) {
		this.isShowBack = isShowBack;
	}

	private boolean isShowShiWan = true;

	public boolean isShowShiWan() {
		return isShowShiWan;
	}

	public void setShowShiWan(boolean isShowShiWan) {
		this.isShowShiWan = isShowShiWan;
	}

	public String getIdName() {
		return idName;
	}

	public void setIdName(String idName) {
		this.idName = idName;
	}

	/**
	 * When true, idName and idNum are shown read-only in place of the input rows.
	 */
	private boolean isShiMinged;

	public boolean isShiMinged() {
		return isShiMinged;
	}

	public void setShiMinged(boolean isShiMinged) {
		this.isShiMinged = isShiMinged;
	}

	public TextView getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(TextView idNumber) {
		this.idNumber = idNumber;
	}

	public String getIdNum() {
		return idNum;
	}

	public void setIdNum(String idNum) {
		this.idNum = idNum;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// No view is built without a context, because every id below is resolved by name through
		// it.
		if (con == null) {
			return null;
		}
		View view = inflater.inflate(DialogUtil.getIdByName(con, "layout", "dialog_mch_platform_idcard"), container,
				false);
		txtname = (EditText) view.findViewById(DialogUtil.getIdByName(con, "id", "qw_idcard_name"));
		txtid = (EditText) view.findViewById(DialogUtil.getIdByName(con, "id", "qw_idcard_num"));
		btnLl = (LinearLayout) view.findViewById(DialogUtil.getIdByName(con, "id", "qw_idcard_btn"));

		ll1 = (LinearLayout) view.findViewById(DialogUtil.getIdByName(con, "id", "qw_idcard_ll1"));
		ll2 = (LinearLayout) view.findViewById(DialogUtil.getIdByName(con, "id", "qw_idcard_ll2"));
		back = (ImageView) view.findViewById(DialogUtil.getIdByName(con, "id", "qw_idcard_back"));

		name = (TextView) view.findViewById(DialogUtil.getIdByName(con, "id", "qw_idcard_idname"));
		idNumber = (TextView) view.findViewById(DialogUtil.getIdByName(con, "id", "qw_idcard_idnumber"));

		back.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		if (isShowBack) {
			back.setVisibility(View.VISIBLE);
		} else {
			back.setVisibility(View.GONE);
		}

		btnTry = (Button) view.findViewById(DialogUtil.getIdByName(con, "id", "qw_idcard_shiwan"));
		// The skip path sends empty strings for name and ID number. With isPhone outside 0 and 1,
		// it closes the dialog and hands the click to mBackClick instead.
		btnTry.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPhone == 1) {
					mIdcardCallback.startPhoneRegister(account, password, message, res, inviter, "", "");
				} else if (isPhone == 0) {
					mIdcardCallback.startUserRegister(account, password, inviter, "", "");
				} else {
					dismissAllowingStateLoss();
					mBackClick.onClick(v);
				}
			}
		});

		btnRegister = (Button) view.findViewById(DialogUtil.getIdByName(con, "id", "qw_idcard_tijiao"));
		btnRegister.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens when no callback is set. In both registration modes a blank
				// trimmed name is reported first, then a blank ID number, and the callback runs
				// only when both are filled; for example, a name of two spaces stops at the first
				// toast.
				if (mIdcardCallback != null) {
					if (isPhone == 1) {
						if (txtname.getText().toString().trim().equals("")) {
							Toast.makeText(con, "姓名不能为空！", Toast.LENGTH_SHORT).show();
						} else if (txtid.getText().toString().trim().equals("")) {
							Toast.makeText(con, "身份证号码不能为空！", Toast.LENGTH_SHORT).show();
						} else {
							mIdcardCallback.startPhoneRegister(account, password, message, res, inviter,
									txtname.getText().toString().trim(), txtid.getText().toString().trim());
						}

					} else if (isPhone == 0) {
						if (txtname.getText().toString().trim().equals("")) {
							Toast.makeText(con, "姓名不能为空！", Toast.LENGTH_SHORT).show();
						} else if (txtid.getText().toString().trim().equals("")) {
							Toast.makeText(con, "身份证号码不能为空！", Toast.LENGTH_SHORT).show();
						} else {
							mIdcardCallback.startUserRegister(account, password, inviter,
									txtname.getText().toString().trim(), txtid.getText().toString().trim());
						}

					} else {

						// This path passes the trimmed values as they are, with no empty check.
						mIdcardCallback.platformIdcard(txtname.getText().toString().trim(),
								txtid.getText().toString().trim());
					}
				}
			}
		});
		setCancelable(false);

		// Must run after btnTry and btnLl have been found, because it changes both.
		initPublicSwitch();

		// Returning true for the back key consumes it, so back never closes the dialog here and
		// mDialogKeyListener, if set, is only notified. Other keys return false and keep their
		// default handling.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mDialogKeyListener != null) {
						mDialogKeyListener.onKey(dialog, keyCode, event);
					}
					return true;
				}
				return false;
			}
		});

		// This branch replaces the submit listener set above, so in this state that button only
		// dismisses and never reaches the callback.
		if (isShiMinged) {
			name.setVisibility(View.VISIBLE);
			idNumber.setVisibility(View.VISIBLE);
			ll1.setVisibility(View.GONE);
			ll2.setVisibility(View.GONE);
			name.setText(idName);
			idNumber.setText(idNum);
			btnRegister.setText("确定");
			btnRegister.setTextColor(Color.parseColor("#999999"));
			btnRegister.setBackgroundResource(MCHInflaterUtils.getDrawable(con, "mch_button_color_selector_two"));
			btnRegister.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		} else {
			name.setVisibility(View.GONE);
			idNumber.setVisibility(View.GONE);
			ll1.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.VISIBLE);

			btnRegister.setText("确定");
		}

		return view;
	}

	/**
	 * The shared configuration goes first: unless its value is "1", btnTry is removed from btnLl.
	 * The isShowShiWan flag then sets visibility, but a button already removed from the row is not
	 * shown, so the flag can only hide it further.
	 */
	private void initPublicSwitch() {
		// 通过配置是否可以试玩
		if ("1".equals(MCHConstant.getInstance().getShiwan())) {
			// 试玩
			btnTry.setVisibility(View.VISIBLE);
		} else {
			btnLl.removeView(btnTry);
			btnTry.setVisibility(View.GONE);
		}

		// 通过判断页面是否可以试玩
		if (isShowShiWan) {
			btnTry.setVisibility(View.VISIBLE);
		} else {
			btnTry.setVisibility(View.GONE);
		}
	}

	// 键盘监听
	private DialogInterface.OnKeyListener mDialogKeyListener;

	public void setmDialogKeyListener(DialogInterface.OnKeyListener mDialogKeyListener) {
		this.mDialogKeyListener = mDialogKeyListener;
	}

	private PlatformIdcardCallBack mIdcardCallback;

	public void setmIdcardCallback(PlatformIdcardCallBack mIdcardCallback) {
		this.mIdcardCallback = mIdcardCallback;
	}

	private View.OnClickListener mBackClick;

	public void setmBackClick(View.OnClickListener mBackClick) {
		this.mBackClick = mBackClick;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A copy that the system restores has no context or listeners, so it closes itself.
		if (con == null) {
			dismissAllowingStateLoss();
		}
		// The style is looked up by name and must be set in onCreate, before the dialog exists, to
		// apply.
		setStyle(DialogFragment.STYLE_NO_FRAME, DialogUtil.getIdByName(con, "style", "qw_activity_style"));
	}

	@Override
	public void onStart() {
		// Width is 0.75 of the screen width when taller than wide, else 0.5; for example,
		// 1080x1920 gives 810 pixels and 1920x1080 gives 960.
		Window window = getDialog().getWindow();
		WindowManager wm = window.getWindowManager();
		Point size = new Point();
		Display display = wm.getDefaultDisplay();
		display.getSize(size);
		float scale = 0.75f;
		if (size.x >= size.y) {
			scale = 0.5f;
		}
		window.getAttributes().width = (int) (size.x * scale);
		window.getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setGravity(Gravity.CENTER);
		super.onStart();
	}

	/**
	 * The defaults match the dialog's own: back and skip buttons shown, not yet verified, isPhone
	 * -1. create copies every stored value onto a new instance.
	 */
	public static class Builder {

		private boolean isShowBack = true;
		private boolean isShowShiWan = true;
		private boolean isShiMinged = false;
		private int isPhone = -1;
		private String account;
		private String password;
		private String message;

		private String res;
		private String inviter;
		private String idName;
		private String idNum;

		private Bundle mmBundle;// 设置参数
		private DialogInterface.OnKeyListener mmDialogKeyListener;

		private PlatformIdcardCallBack mmIdcardCallback;

		private View.OnClickListener mmBackdClick;

		public Builder setAccount(String account) {
			this.account = account;
			return this;
		}

		public Builder setPassword(String password) {
			this.password = password;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setRes(String res) {
			this.res = res;
			return this;
		}

		public Builder setInviter(String inviter) {
			this.inviter = inviter;
			return this;
		}

		public Builder setIdName(String idName) {
			this.idName = idName;
			return this;
		}

		public Builder setIdNum(String idNum) {
			this.idNum = idNum;
			return this;
		}

		public Builder setIsPhone(int isPhone) {
			this.isPhone = isPhone;
			return this;
		}

		public Builder setShiMinged(boolean isShiMinged) {
			this.isShiMinged = isShiMinged;
			return this;
		}

		public Builder setShowBack(boolean isShowBack) {
			this.isShowBack = isShowBack;
			return this;
		}

		public Builder setShowShiWan(boolean isShowShiWan) {
			this.isShowShiWan = isShowShiWan;
			return this;
		}

		public Builder() {
			mmBundle = new Bundle();
		}

		public Builder setDialogKeyListener(DialogInterface.OnKeyListener listener) {
			this.mmDialogKeyListener = listener;
			return this;
		}

		public Builder setIdcardCallback(PlatformIdcardCallBack callback) {
			this.mmIdcardCallback = callback;
			return this;
		}

		public Builder setBackdClick(View.OnClickListener listener) {
			this.mmBackdClick = listener;
			return this;
		}

		private PlatformIdcardDialog create(Context ctx) {
			PlatformIdcardDialog dialog = new PlatformIdcardDialog(ctx);
			dialog.setArguments(mmBundle);
			dialog.setmDialogKeyListener(mmDialogKeyListener);
			dialog.setmIdcardCallback(mmIdcardCallback);
			dialog.setShowBack(isShowBack);
			dialog.setShowShiWan(isShowShiWan);
			dialog.setShiMinged(isShiMinged);
			dialog.setIdName(idName);
			dialog.setPhone(isPhone);
			dialog.setIdNum(idNum);

			dialog.setAccount(account);
			dialog.setPassword(password);
			dialog.setMessage(message);

			dialog.setRes(res);
			dialog.setInviter(inviter);
			dialog.setmBackClick(mmBackdClick);
			return dialog;
		}

		/**
		 * Returns null when manager is null. Otherwise it uses plain DialogFragment.show, whose
		 * normal commit throws IllegalStateException if the activity has already saved its state.
		 */
		public PlatformIdcardDialog show(Context ctx, FragmentManager manager) {

			if (manager == null) {
				MCLog.e(TAG, "show error : fragment manager is null.");
				return null;
			}

			PlatformIdcardDialog dialog = create(ctx);
			MCLog.d(TAG, "show SelectPTBTypeDialog.");
			dialog.show(manager, TAG);
			return dialog;
		}
	}

	/**
	 * Also used as the fragment tag when the Builder shows the dialog.
	 */
	private static final String TAG = "PlatformIdcardDialog";
}
