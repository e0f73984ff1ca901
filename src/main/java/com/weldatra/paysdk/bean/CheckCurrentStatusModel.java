/*
 * Runs a server status check behind a non-cancelable loading dialog and handles the reply on the
 * handler. Message 67 shows the server's text as a toast, or a fixed default when that text is
 * empty. Message 68 passes the text to showFinishDialog. CheckTheCurrentStatus must run before any
 * reply arrives, because both branches cancel the dialog it creates.
 */
package com.weldatra.paysdk.bean;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.weldatra.paysdk.callback.CheckCurrentStatusCallback;
import com.weldatra.paysdk.http.process.CheckCurrentStatusProcess;
import com.weldatra.paysdk.utils.ToastUtil;

public class CheckCurrentStatusModel {
	
	private Context mContext;
	@SuppressWarnings("unused")
	private CheckCurrentStatusCallback statusCallback;
	private ProgressDialog progressDialog;
	
	public CheckCurrentStatusModel(Context mContext,CheckCurrentStatusCallback statusCallback){
		this.mContext=mContext;
		this.statusCallback = statusCallback;
	}
	
	/**
	 * 检查当前状态
	 */
	public void CheckTheCurrentStatus(){
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("正在加载");
		progressDialog.setCancelable(false);
		progressDialog.show();
		new CheckCurrentStatusProcess().post(handler);
	}
	
	private void showFinishDialog(final Context context, final String data) {

	}
	
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs this model.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 67:
				ToastUtil.showToast(mContext, TextUtils.isEmpty((String)msg.obj)?"服务器检查正常":(String)msg.obj);
				progressDialog.cancel();
				break;
			case 68:
				progressDialog.cancel();
				showFinishDialog(mContext, (String)msg.obj);
				break;
			default:
				break;
			} 
		};
	}; 
}
