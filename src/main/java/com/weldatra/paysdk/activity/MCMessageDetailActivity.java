/*
 * Displays one message whose title and body arrive as the intent extras "title" and "content".
 * onCreate drops the window title bar, inflates the layout by name, then runs initView before
 * initData. That order matters because initData writes into the TextView fields that initView
 * assigns.
 */
package com.weldatra.paysdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldatra.paysdk.utils.MCHInflaterUtils;

/**
 * 消息内容页面
 *
 */
public class MCMessageDetailActivity extends Activity {
	private Context context;
	private ImageView back;
	private OnClickListener backOnclick;
	private TextView title;
	private TextView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.context = this;
		this.setContentView(MCHInflaterUtils.getLayout(context, "activity_mch_message_detail"));
		this.initView();
		this.initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initData() {
		Intent intent = getIntent();
		// A missing extra comes back as null, and TextView.setText then shows an empty view
		// instead of failing.
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		this.title.setText(title);
		this.content.setText(content);
	}
	
	private void initView() {
		back = (ImageView) findViewById(MCHInflaterUtils.getControl(context,
				"qw_message_detail_close"));
		title = (TextView) findViewById(MCHInflaterUtils.getControl(context,
				"qw_message_detail_title"));
		content = (TextView) findViewById(MCHInflaterUtils.getControl(context,
				"qw_message_detail_content"));
		// initListener has to come first so that setListener hands a non-null backOnclick to the
		// back image.
		initListener();
		setListener();
	}

	private void setListener() {
		back.setOnClickListener(backOnclick);
	}

	/**
	 * Back only finishes without setting a result, so a caller using startActivityForResult
	 * receives RESULT_CANCELED.
	 */
	private void initListener() {
		backOnclick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
	}
}
