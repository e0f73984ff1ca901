/*
 * Shows one gift pack from intent extras and lets the user either claim it or copy its code. The
 * "novice" extra chooses the mode: "-1" means the pack is unclaimed, so the button reads 领取 and a
 * click posts GiftsGetProcess with the handler. Any other value is the code itself, which is shown
 * and copied on click. When the handler gets message 101, it switches the button to copying the
 * returned code. Back and close both set result code 1, and close also adds isClose "1".
 */
package com.weldatra.paysdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldatra.paysdk.http.process.GiftsGetProcess;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.TimeStampUtil;

/**
 * 礼包详情页面
 *
 */
public class McGiftsDetailActivity extends Activity {
	private Context context;
	private ImageView back, close;
	private OnClickListener backOnclick, closeOnclick, copyOnclick;
	private TextView giftsName, giftsNum, giftsContent, giftsJhm, startTime,
			endTime, syff;

	private Button copy;

    /**
     * This private constant is 1, which differs from Activity.RESULT_OK (-1), so the caller has to
     * compare result codes against 1.
     */
    private final int RESULT_OK=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		this.setContentView(MCHInflaterUtils.getLayout(context,
				"dialog_mch_gifts_lq"));
		this.initView();
		this.initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initData() {
		Intent intent = getIntent();
		String giftName = intent.getStringExtra("giftbag_name");
		// A missing count defaults to -1, which is displayed as "-1".
		int leftNum = intent.getIntExtra("giftsleft", -1);
		String jhm = intent.getStringExtra("novice");
		String start = intent.getStringExtra("start");
		String end = intent.getStringExtra("end");
		String syff = intent.getStringExtra("digest");
		String content = intent.getStringExtra("desribe");
		giftsName.setText(giftName);
		giftsNum.setText(String.valueOf(leftNum));
		giftsContent.setText(content);
		// 活动日期
		startTime.setText(TimeStampUtil.getFormatedTimetod(start));
		endTime.setText(TimeStampUtil.getFormatedTimetod(end));
		this.syff.setText(syff);
		if (jhm.equals("-1")) {
			copy.setText("领取");
		} else {
			copy.setText("复制");
			giftsJhm.setText(jhm);
		}
	}

	private void initView() {
		back = (ImageView) findViewById(MCHInflaterUtils.getControl(context,
				"qw_gifts_lq_back"));
		close = (ImageView) findViewById(MCHInflaterUtils.getControl(context,
				"qw_gifts_lq_close"));
		giftsName = (TextView) findViewById(MCHInflaterUtils.getControl(context,
				"qw_gifts_lq_name"));
		giftsNum = (TextView) findViewById(MCHInflaterUtils.getControl(context,
				"qw_gifts_lq_num"));
		giftsContent = (TextView) findViewById(MCHInflaterUtils.getControl(
				context, "qw_gifts_lq_content"));
		giftsJhm = (TextView) findViewById(MCHInflaterUtils.getControl(context,
				"qw_gifts_lq_jhm"));
		startTime = (TextView) findViewById(MCHInflaterUtils.getControl(context,
				"qw_gifs_lq_start_time"));
		endTime = (TextView) findViewById(MCHInflaterUtils.getControl(context,
				"qw_gifs_lq_end_time"));
		syff = (TextView) findViewById(MCHInflaterUtils.getControl(context,
				"qw_gifts_lq_syff"));
		copy = (Button) findViewById(MCHInflaterUtils.getControl(context,
				"qw_gifts_lq_copy"));
		// Listeners are built before they are attached, so setListener never passes null fields.
		initListener();
		setListener();

	}

	private void setListener() {
		back.setOnClickListener(backOnclick);
		close.setOnClickListener(closeOnclick);
		copy.setOnClickListener(copyOnclick);
	}

	private void initListener() {
		backOnclick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, null);
				McGiftsDetailActivity.this.finish();
			}
		};

		closeOnclick = new OnClickListener() {

			@Override
			public void onClick(View v) {
                // Back returns no data, while close returns isClose "1", so the caller can tell
                // the two apart.
                Intent intent = new Intent();
                intent.putExtra("isClose","1");
                setResult(RESULT_OK, intent);
                finish();
			}
		};
		copyOnclick = new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The mode is read from the intent again on every click. After a successful claim,
				// message 101 replaces this listener, so this branch is not reached again.
				if (getIntent().getStringExtra("novice").equals("-1")) {
					// 领取礼包
					GiftsGetProcess process = new GiftsGetProcess();
					process.post(handler);
				} else {
					//复制
					ClipboardManager cmb = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(getIntent().getStringExtra("novice"));
					Toast.makeText(context, "礼包码已复制到剪切板!", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * Created on the main thread during construction, so handleMessage runs on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 领取礼包成功
			case 101:
				// The returned code is trimmed both for display and for copying. The remaining
				// count is giftsleft minus 1, with a default of 1: for example, 5 becomes 4, and a
				// missing extra gives 0.
				final String libao = (String) msg.obj;
				giftsJhm.setText(libao.trim());
				copy.setText("复制");
				giftsNum.setText(String.valueOf(getIntent().getIntExtra(
						"giftsleft", 1) - 1));
				copy.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 复制
						ClipboardManager cmb = (ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(libao.trim());
						Toast.makeText(context, "礼包码已复制到剪切板!",
								Toast.LENGTH_SHORT).show();
					}
				});

				Toast.makeText(context, "礼包领取成功！已保存至存号箱",
						Toast.LENGTH_SHORT).show();
				break;
			// 领取礼包失败
			case 102:
				// Concatenating with "" turns a null message object into the text "null" instead
				// of throwing.
				String error = (String) msg.obj;
				Toast.makeText(context, "" + error, Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

}
