package com.weldatra.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.weldatra.paysdk.callback.SelectPTBTypeCallback;
import com.weldatra.paysdk.utils.MCLog;

/**
 * <b>SelectPTBTypeDialog</b>
 * <p>
 * 平台币（玩贝）支付确认：显示余额、应付金额、返利，确认后回调
 * <p>
 * The caller keeps no reference, so the dialog closes itself on confirm. It is cancelable: the
 * back key or an outside touch closes it without a callback.
 */
public class SelectPTBTypeDialog extends DialogFragment {

	/**
	 * Also the fragment tag used by Builder.show.
	 */
	private final static String TAG = "SelectPTBTypeDialog";

	protected final static String KEY_TITLE = "mc_title";
	protected final static String KEY_PTB = "mc_ptb";
	protected final static String KEY_PAY_PTB = "mc_pay_ptb";
	protected final static String KEY_FANLI = "mc_fanli";

	private Context con;

	private SelectPTBTypeCallback mSelectPTBTypeCallback;

	/**
	 * Leaves con null, so an instance built this way closes itself in onCreate.
	 */
	public SelectPTBTypeDialog() {
	}

	@SuppressLint("ValidFragment")
	public SelectPTBTypeDialog(Context context) {
		con = context;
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
	public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
		if (con == null) {
			return null;
		}
		View v = inflate.inflate(DialogUtil.getIdByName(con, "layout", "dialog_mch_select_ptb_type"), container,
				false);
		Bundle args = getArguments() == null ? new Bundle() : getArguments();

		// The title and the balance come with their wording ("玩贝余额:..."); the amount and the
		// rebate come as bare numbers and get a label here. A value not set shows as "".
		TextView tvTitle = (TextView) v.findViewById(DialogUtil.getIdByName(con, "id", "qw_ptb_title"));
		tvTitle.setText(args.getString(KEY_TITLE, ""));
		TextView tvPtb = (TextView) v.findViewById(DialogUtil.getIdByName(con, "id", "qw_ptb_balance"));
		tvPtb.setText(args.getString(KEY_PTB, ""));
		TextView tvPay = (TextView) v.findViewById(DialogUtil.getIdByName(con, "id", "qw_ptb_pay"));
		tvPay.setText("需支付:" + args.getString(KEY_PAY_PTB, ""));
		TextView tvFanli = (TextView) v.findViewById(DialogUtil.getIdByName(con, "id", "qw_ptb_fanli"));
		tvFanli.setText("返利:" + args.getString(KEY_FANLI, ""));

		Button btnConfirm = (Button) v.findViewById(DialogUtil.getIdByName(con, "id", "qw_ptb_confirm"));
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
				// The only choice offered is the platform currency, not a game-bound one, so
				// isGameType is false. The callback checks the balance itself.
				if (mSelectPTBTypeCallback != null) {
					mSelectPTBTypeCallback.selectPTBPayType(v, false);
				}
			}
		});
		return v;
	}

	public void setmSelectPTBTypeCallback(SelectPTBTypeCallback callback) {
		mSelectPTBTypeCallback = callback;
	}

	@Override
	public void onStart() {
		Window dialogWindow = getDialog().getWindow();
		WindowManager windowManager = dialogWindow.getWindowManager();

		Point point = new Point();
		windowManager.getDefaultDisplay().getSize(point);
		// Landscape or square screens get half the width, and portrait gets 80%.
		float percent = point.x >= point.y ? 0.5f : 0.8f;
		dialogWindow.getAttributes().width = (int) (point.x * percent);
		dialogWindow.getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setGravity(Gravity.CENTER);

		super.onStart();
	}

	public static class Builder {

		private Bundle mmBundle;
		private SelectPTBTypeCallback mmSelectPTBTypeCallback;

		public Builder() {
			mmBundle = new Bundle();
		}

		public Builder setTitle(String title) {
			mmBundle.putString(KEY_TITLE, title);
			return this;
		}

		/**
		 * 平台币余额（含文字）
		 */
		public Builder setPTB(String ptb) {
			mmBundle.putString(KEY_PTB, ptb);
			return this;
		}

		/**
		 * 应付金额
		 */
		public Builder setPayPTB(String payPTB) {
			mmBundle.putString(KEY_PAY_PTB, payPTB);
			return this;
		}

		/**
		 * 返利
		 */
		public Builder setFanli(String fanli) {
			mmBundle.putString(KEY_FANLI, fanli);
			return this;
		}

		public Builder setmmSelectPTBTypeCallback(SelectPTBTypeCallback callback) {
			mmSelectPTBTypeCallback = callback;
			return this;
		}

		private SelectPTBTypeDialog create(Context context) {
			SelectPTBTypeDialog dialog = new SelectPTBTypeDialog(context);
			dialog.setArguments(mmBundle);
			dialog.setmSelectPTBTypeCallback(mmSelectPTBTypeCallback);
			return dialog;
		}

		public SelectPTBTypeDialog show(Context con, FragmentManager manager) {
			// With no manager nothing is created. The caller gets null and must check for it.
			if (manager == null) {
				MCLog.e(TAG, "show error : fragment manager is null.");
				return null;
			}
			SelectPTBTypeDialog dialog = create(con);
			MCLog.d(TAG, "show SelectPTBTypeDialog.");
			dialog.show(manager, TAG);
			return dialog;
		}
	}
}
