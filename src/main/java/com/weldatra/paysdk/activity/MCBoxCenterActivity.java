/*
 * Loads and shows the contents of a box from the server. onCreate inflates the layout, finds the
 * views and wires the back and close buttons, then initData shows a waiting dialog and starts
 * MyBoxProcess, which answers through boxHandler. The handler closes the dialog and either fills
 * the list, shows an empty-box message, or reports a failure and closes the screen. Back reopens
 * MCGiftsCenterActivity, while close returns result 1 with isClose="1" so the caller can finish
 * too.
 */
package com.weldatra.paysdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldatra.paysdk.adapter.MCMyBoxAdapter;
import com.weldatra.paysdk.dialog.MCTipDialog;
import com.weldatra.paysdk.entity.MyBoxInfo;
import com.weldatra.paysdk.http.process.MyBoxProcess;
import com.weldatra.paysdk.utils.MCHInflaterUtils;

public class MCBoxCenterActivity extends Activity {
	private Context context;
	private ImageView back;
	private ImageView close;
	private TextView error;
	private ListView listview;
	
	/**
	 * This value is 1 and hides Activity.RESULT_OK, which is -1; MCGiftsCenterActivity checks for
	 * 1 as well.
	 */
	private final int RESULT_OK = 1;
	
	private MCTipDialog infoTip;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
	 * the main thread, so handleMessage may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler boxHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The dialog is dismissed before the switch, so it closes on success, on failure and
			// on any unknown code.
			if (infoTip != null) {
				infoTip.dismiss();
			}
			switch(msg.what) {
			// Code 99 carries a MyBoxInfo; an empty list only changes the error text and leaves
			// the list hidden.
			case 99:
				
				MyBoxInfo info = (MyBoxInfo) msg.obj;
				if(info.getList().size() == 0) {
					error.setText("当前存号箱为空!");
					break;
				}
				MCMyBoxAdapter adapter = new MCMyBoxAdapter(context,info.getList());
				listview.setAdapter(adapter);
				listview.setVisibility(View.VISIBLE);
				error.setVisibility(View.GONE);
				break;
			// Code 100 carries the failure text; concatenating with "" shows "null" rather than
			// throwing when the text is null.
			case 100:
				String fail = (String) msg.obj;
				Toast.makeText(context, fail + "", Toast.LENGTH_SHORT).show();
				error.setText("请求存号箱失败!");
				finish();
				break;
			}
		}
	};
	
	private View.OnClickListener backOnClick;
	private View.OnClickListener closeOnClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(MCHInflaterUtils.getLayout(context, "dialog_mch_box"));
		// initView runs first so every view the handler touches exists before the request is sent.
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initData() {
		infoTip = new MCTipDialog.Builder().setMessage("获取存号箱中...").show(this,getFragmentManager());
		MyBoxProcess process = new MyBoxProcess();
		process.post(boxHandler);
	}

	private void initView() {
		back = (ImageView) findViewById(MCHInflaterUtils.getControl(context, "qw_chx_back"));
		close = (ImageView) findViewById(MCHInflaterUtils.getControl(context, "qw_chx_close"));
		listview = (ListView) findViewById(MCHInflaterUtils.getControl(context, "qw_chx_listview"));
		error = (TextView) findViewById(MCHInflaterUtils.getControl(context, "qw_box_error"));
		
		// initListener must come before setListener, otherwise the listener fields would still be
		// null and the buttons would get no listener.
		initListener();
		setListener();
	}
	
	private void setListener() {
		back.setOnClickListener(backOnClick);
		close.setOnClickListener(closeOnClick);
	}
	
	private void initListener() {
		backOnClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back starts a fresh gifts screen and closes this one instead of returning to an
				// earlier screen.
				Intent intent = new Intent(context,MCGiftsCenterActivity.class);
				startActivity(intent);
				finish();
			}
		};
		
		closeOnClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("isClose", "1");
				setResult(RESULT_OK,intent);
				finish();
			}
		};
		
	}
}
