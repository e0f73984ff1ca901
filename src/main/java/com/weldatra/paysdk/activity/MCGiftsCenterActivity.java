/*
 * Loads and shows a list of gifts from the server, with a button that leads to the box screen.
 * onCreate finds the views, wires the listeners, then initData shows a waiting dialog and starts
 * GiftsProcess, which answers through gifsHandler. Code 97 brings either the marker "0" or a
 * GiftsInfo, and code 98 brings a failure text. The box screen is opened with request code 1, and
 * onActivityResult either finishes on isClose="1" or requests the list again.
 */
package com.weldatra.paysdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldatra.paysdk.adapter.MCMyGiftsAdapter;
import com.weldatra.paysdk.dialog.MCTipDialog;
import com.weldatra.paysdk.entity.GiftsInfo;
import com.weldatra.paysdk.http.process.GiftsProcess;
import com.weldatra.paysdk.utils.MCHInflaterUtils;

public class MCGiftsCenterActivity extends Activity {
	private Context context;
	private ImageView back;
	/**
	 * The value 1 serves as the request code for the box screen, as the result code expected back,
	 * and as an argument to the adapter.
	 */
	private final int RESULT_OK = 1;
	private Button chx; // 存号箱
	private TextView errorTv;
	private ListView listview;
	
	private GiftsInfo info;
	
	private MCTipDialog infoTip;
	@SuppressLint("HandlerLeak")
	private Handler gifsHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (infoTip != null) {
				infoTip.dismiss();
			}
			switch(msg.what) {
			case 97:
				// == compares identity, so this branch runs only when the sender posts the
				// interned literal "0" itself; any other object is cast to GiftsInfo.
				if(msg.obj == "0") {
					listview.setVisibility(View.GONE);
					errorTv.setText("当前无礼包!");
					errorTv.setVisibility(View.VISIBLE);
				}else {
					info = (GiftsInfo) msg.obj;
					// Empty data changes the text only, without touching the visibility of the
					// list or the error view.
					if(info.getData().size() == 0) {
						errorTv.setText("当前无礼包!");
						break;
					}
					MCMyGiftsAdapter adapter = new MCMyGiftsAdapter(context,info.getData(),MCGiftsCenterActivity.this,RESULT_OK);
					listview.setVisibility(View.VISIBLE);
					listview.setAdapter(adapter);
					errorTv.setVisibility(View.GONE);
				}
				
				break;
			// Unlike the box screen, a failure here keeps the screen open and only shows a toast
			// and a message.
			case 98:
				String fail = (String) msg.obj;
				Toast.makeText(context, "" + fail, Toast.LENGTH_SHORT).show();
				errorTv.setText("礼包获取失败");
				break;
			}
		}
	};
	
	private View.OnClickListener chxOnClick;
	private View.OnClickListener backOnclick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(MCHInflaterUtils.getLayout(context, "dialog_mch_gifs"));
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initData() {
		infoTip = new MCTipDialog.Builder().setMessage("获取礼包中...").show(this,getFragmentManager());
		GiftsProcess process = new GiftsProcess();
		process.post(gifsHandler);
	}

	private void initListener() {
		backOnclick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		
		chxOnClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the box screen with request code 1 and closes this screen; the box
				// screen's back button starts a new gifts screen.
				Intent intent = new Intent(context,MCBoxCenterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityForResult(intent, RESULT_OK);
				finish();
			}
		};
	}
	
	private void setListener() {
		back.setOnClickListener(backOnclick);
		chx.setOnClickListener(chxOnClick);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			// A non-null data must carry isClose, because getStringExtra returns null when the
			// extra is missing; the close button in MCBoxCenterActivity sets it to "1".
			if(data != null && data.getStringExtra("isClose").equals("1")) {
				finish();
			}
			// Any result of 1 whose isClose is not "1" fetches the list again into the same
			// handler.
			GiftsProcess process = new GiftsProcess();
			process.post(gifsHandler);
		}
	}

	private void initView() {
		back = (ImageView) findViewById(MCHInflaterUtils.getControl(context, "qw_gifs_close"));
		chx = (Button) findViewById(MCHInflaterUtils.getControl(context, "qw_gifs_chx"));
		listview = (ListView) findViewById(MCHInflaterUtils.getControl(context, "qw_gifs_listview"));
		errorTv = (TextView) findViewById(MCHInflaterUtils.getControl(context, "qw_error"));
		
		// Both views must be found before the listeners are attached, and the listeners must exist
		// before setListener assigns them.
		initListener();
		setListener();
	}
}
