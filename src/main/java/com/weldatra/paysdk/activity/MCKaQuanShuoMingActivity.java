/*
 * Shows a fixed set of card-voucher usage rules and closes when the close image is tapped.
 * onCreate inflates the layout by its resource name, then initView looks up the views, fills the
 * text and attaches the listener.
 */
package com.weldatra.paysdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldatra.paysdk.utils.MCHInflaterUtils;

/**
 * 卡券说明页面
 *
 */
public class MCKaQuanShuoMingActivity extends Activity {
	private Context context;
	private TextView shuoMingContent;
	private ImageView close;
	private OnClickListener closeOnclick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		this.setContentView(MCHInflaterUtils.getLayout(context,
				"dialog_mch_kaquan_shuoming"));
		this.initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		close = (ImageView) findViewById(MCHInflaterUtils.getControl(context,
				"qw_kaquan_shuoming_close"));
		shuoMingContent = (TextView) findViewById(MCHInflaterUtils.getControl(
				context, "qw_kaquan_shuoming"));
		// The four rules are hard-coded and joined with blank lines; nothing is read from the
		// intent or resources.
		shuoMingContent.setText("1.本券仅限使用期限前单次使用有效，不可叠加使用，使用后作废。" + "\n\n"
						+ "2.使用方法：游戏内购买满足优惠条件的商品时可在支付界面选择使用。" + "\n\n"
						+ "3.适用范围：卡券指定游戏有效。" + "\n\n"
						+ "4.最终解释权归示例平台所有。" + "\n");
		// initListener must run before setListener, because setListener passes the closeOnclick
		// field; reversed, the close image would get a null listener and do nothing.
		initListener();
		setListener();
	}

	private void setListener() {
		close.setOnClickListener(closeOnclick);
	}

	private void initListener() {

		closeOnclick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				MCKaQuanShuoMingActivity.this.finish();
			}
		};
	}

}
