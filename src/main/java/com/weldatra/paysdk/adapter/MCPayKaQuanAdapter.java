/*
 * Feeds a coupon picker with one centered text row per PaySwitchInfo.Data, plus a final row for
 * paying without a coupon.
 */
package com.weldatra.paysdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldatra.paysdk.entity.PaySwitchInfo;

import java.util.List;

public class MCPayKaQuanAdapter extends BaseAdapter {

	private List<PaySwitchInfo.Data> kaQuanList;
	private Context context;

	public MCPayKaQuanAdapter(Context context, List<PaySwitchInfo.Data> kaQuanList) {
		this.context = context;
		this.kaQuanList = kaQuanList;
	}

	// one extra row for the "no coupon" option
	@Override
	public int getCount() {
		// With three coupons this returns 4, and position 3 is the extra row.
		return kaQuanList.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Valid only for positions below kaQuanList.size(); the extra last row has no item.
		return kaQuanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new TextView is built on every call and convertView is not used, so each row is
		// created fresh with its padding in pixels.
		TextView textView = new TextView(context);
		textView.setTextColor(Color.parseColor("#333333"));
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(8, 8, 8, 8);
		
		// The index equal to kaQuanList.size() returns early, before kaQuanList.get, which would
		// be out of range at that index.
		if(position == kaQuanList.size()){
			textView.setText("不使用卡券");
			return textView;
		}

		PaySwitchInfo.Data data = kaQuanList.get(position);

		// The label joins upto and cute into one line. For example, upto "100" and cute "10" put
		// 100 and then 10 into the text.
		textView.setText("满"+data.getUpto()+"减"+data.getCute());

		return textView;
	}

}
