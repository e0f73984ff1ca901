package com.weldatra.paysdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.weldatra.paysdk.utils.MCHInflaterUtils;

/**
 * Success page of a platform-currency (玩贝) payment. ChoosePayActivity starts it after PTBPayProcess
 * answered 22, with the extras "price" (goods price in yuan) and "productname"; the game has already
 * got callback(1), so this page only shows the result and closes. It returns nothing.
 */
public class PTBPayResultActivity extends Activity {
	private Context context;
	private TextView productName;
	private TextView price;
	private Button ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(MCHInflaterUtils.getLayout(context, "activity_mch_ptb_pay_result"));
		initView();
		initData();
	}

	private void initView() {
		productName = (TextView) findViewById(MCHInflaterUtils.getControl(context, "qw_ptb_result_productname"));
		price = (TextView) findViewById(MCHInflaterUtils.getControl(context, "qw_ptb_result_price"));
		ok = (Button) findViewById(MCHInflaterUtils.getControl(context, "qw_ptb_result_ok"));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		String name = getIntent().getStringExtra("productname");
		String money = getIntent().getStringExtra("price");
		productName.setText("商品名称：" + (TextUtils.isEmpty(name) ? "" : name));
		price.setText("支付金额：¥" + (TextUtils.isEmpty(money) ? "0" : money));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
