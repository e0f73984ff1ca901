/*
 * Shows a dialog asking whether to quit the game. Only the positive button calls the observer's
 * logout with the stored context; the negative button just closes the dialog.
 */
package com.weldatra.paysdk.bean;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.weldatra.paysdk.OutObserver;

public class LogoutModel {

	public Context context;
	private OutObserver outObsv;
	
	public LogoutModel(Context context, OutObserver outObsv){
		this.context = context;
		this.outObsv = outObsv;
	}
	
	/**
	 * 显示退出dialog
	 */
	public void showdg() {
		// The stored context must be able to host a dialog window, such as an Activity.
		new AlertDialog.Builder(context)
		.setTitle("")
		.setMessage("是否退出游戏?")
		.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				outObsv.logout(context);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}
}
