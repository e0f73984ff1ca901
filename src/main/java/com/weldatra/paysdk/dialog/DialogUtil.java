package com.weldatra.paysdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * <b>DialogUtil</b>
 * <p>
 * 按名称查找资源，以及实名认证提示框
 */
public class DialogUtil {

	/**
	 * 按名称取资源 id
	 *
	 * @param context 用其资源和包名查找
	 * @param type    "layout"、"id"、"style"、"drawable" 等
	 * @param name    资源名
	 * @return the id, or 0 when the context is null or no resource has that name
	 */
	public static int getIdByName(Context context, String type, String name) {
		// A dialog re-created by the system has no context; 0 then stands for "no resource", as
		// getIdentifier itself answers for an unknown name.
		if (context == null) {
			return 0;
		}
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * 实名认证提示框：标题、内容、两个按钮。只创建，不显示。
	 * <p>
	 * The buttons only run the listeners given; they do not close the dialog, so the caller
	 * cancels it (the cancel listener and the real-name reply do). The dialog is not cancelable:
	 * the back key and outside touches leave it open.
	 *
	 * @param activity   the window's owner
	 * @param title      title text
	 * @param msg        message text
	 * @param context    used to look up the layout, ids and style by name
	 * @param okText     text of the confirm button
	 * @param cancelText text of the cancel button
	 * @param okClick    confirm listener (may be null)
	 * @param cancelClick cancel listener (may be null)
	 * @return the dialog, not yet shown
	 */
	public static Dialog mch_alert_renzheng(Activity activity, String title, String msg, Context context,
			String okText, String cancelText, View.OnClickListener okClick, View.OnClickListener cancelClick) {
		Dialog dialog = new Dialog(activity, getIdByName(context, "style", "MCCustomDialog"));
		// The title feature must be dropped before the content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(getIdByName(context, "layout", "dialog_mch_alert_renzheng"));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		TextView tvTitle = (TextView) dialog.findViewById(getIdByName(context, "id", "mch_renzheng_title"));
		tvTitle.setText(title);
		TextView tvMsg = (TextView) dialog.findViewById(getIdByName(context, "id", "mch_renzheng_msg"));
		tvMsg.setText(msg);

		Button btnOk = (Button) dialog.findViewById(getIdByName(context, "id", "mch_renzheng_ok"));
		btnOk.setText(okText);
		btnOk.setOnClickListener(okClick);
		Button btnCancel = (Button) dialog.findViewById(getIdByName(context, "id", "mch_renzheng_cancel"));
		btnCancel.setText(cancelText);
		btnCancel.setOnClickListener(cancelClick);
		return dialog;
	}
}
