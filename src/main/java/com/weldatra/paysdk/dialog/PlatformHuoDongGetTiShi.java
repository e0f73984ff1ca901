/*
 * Shows a text message in a dialog that cannot be cancelled and has one button that dismisses it.
 * The caller constructs it with a context and sets the text through setContentString before it is
 * shown. initView applies that text when the view is built, and every view id is resolved by name
 * through the stored context.
 */
package com.weldatra.paysdk.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class PlatformHuoDongGetTiShi extends DialogFragment {

	private Button button;

	private Context context;

	private TextView content;

	private String contentString = "";

	public String getContentString() {
		return contentString;
	}

	public void setContentString(String contentString) {
		this.contentString = contentString;
	}

	public PlatformHuoDongGetTiShi() {
	}

	public PlatformHuoDongGetTiShi(Context context) {
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A copy that the system restores has no context or listeners, so it closes itself.
		if (context == null) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(
				DialogUtil.getIdByName(context, "layout", "dialog_mch_huodong_get_tishi"), container, false);

		initView(view);
		setCancelable(false);
		return view;
	}

	/**
	 * The context from the constructor must be set by now, since both ids here are looked up
	 * through it.
	 */
	private void initView(View view) {
		button = (Button) view.findViewById(DialogUtil.getIdByName(context, "id", "qw_hdts_quedin"));
		button.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();

			}
		});

		content = (TextView) view.findViewById(DialogUtil.getIdByName(context, "id", "qw_hdts_content"));
		// The text is set when it is null or not empty; an empty string leaves whatever text the
		// layout already defines.
		if (contentString == null || !contentString.equals("")) {
			content.setText(contentString);
		}
	}

}
