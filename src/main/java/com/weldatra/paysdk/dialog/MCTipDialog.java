package com.weldatra.paysdk.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldatra.paysdk.utils.MCLog;

import java.lang.reflect.Field;

/**
 * <b>MCTipDialog</b>
 * <p>
 * 进度提示（"登录中"、"正在交易.." 等），请求返回后由调用者关闭
 */
public class MCTipDialog extends DialogFragment {

	// jvm中的DialogFragment class
	private static final Class<DialogFragment> clz = DialogFragment.class;

	/**
	 * Also the fragment tag, so a lookup by tag finds the tip.
	 */
	private final static String TAG = "MCTipDialog";

	protected final static String KEY_MESSAGE = "mc_message";

	private Context con;

	/**
	 * Leaves con null, so an instance built this way closes itself in onCreate.
	 */
	public MCTipDialog() {
	}

	public MCTipDialog(Context context) {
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
		View v = inflate.inflate(DialogUtil.getIdByName(con, "layout", "dialog_mch_tip"), container, false);
		TextView tvMessage = (TextView) v.findViewById(DialogUtil.getIdByName(con, "id", "mch_tip_message"));
		// A Builder without setMessage leaves the layout's own text.
		CharSequence message = getArguments() == null ? null : getArguments().getCharSequence(KEY_MESSAGE);
		if (message != null) {
			tvMessage.setText(message);
		}
		return v;
	}

	/**
	 * 在 onCreate， onStart， onResume 等生命周期方法中触发的 dialog 需要使用此方法 <br>
	 * 详见： {@link DialogFragment#show(FragmentManager, String)}
	 */
	public void showAllowingStateLoss(FragmentManager manager, String tag) {
		// The two fields are set as show() sets them. If a lookup fails, only a stack trace is
		// printed and the fragment is still added.
		try {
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
		// Tips are shown from request callbacks, which may come after the host saved its state.
		ft.commitAllowingStateLoss();
	}

	public static class Builder {

		private Bundle mmBundle;
		/**
		 * Cancelable unless a caller says otherwise, as a DialogFragment is by default.
		 */
		private boolean mmCancelable = true;

		public Builder() {
			mmBundle = new Bundle();
		}

		public Builder setMessage(String message) {
			mmBundle.putCharSequence(KEY_MESSAGE, message);
			return this;
		}

		/**
		 * @param cancelable false: the back key and outside touches leave the tip open
		 */
		public Builder setCancelable(boolean cancelable) {
			mmCancelable = cancelable;
			return this;
		}

		private MCTipDialog create(Context context) {
			MCTipDialog dialog = new MCTipDialog(context);
			dialog.setArguments(mmBundle);
			dialog.setCancelable(mmCancelable);
			return dialog;
		}

		public MCTipDialog show(Context con, FragmentManager manager) {
			// With no manager nothing is created. The caller gets null and must check for it.
			if (manager == null) {
				MCLog.e(TAG, "show error : fragment manager is null.");
				return null;
			}
			MCTipDialog dialog = create(con);
			MCLog.d(TAG, "show MCTipDialog.");
			dialog.showAllowingStateLoss(manager, TAG);
			return dialog;
		}
	}
}
