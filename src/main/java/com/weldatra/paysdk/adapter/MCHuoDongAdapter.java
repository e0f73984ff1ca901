/*
 * Shows activity entries from HuoDongInfo.Data as rows, each with a background image, a type name
 * and a status line. Tapping the image only shows a toast naming the entry. Views come from a
 * layout looked up by name and are cached in a ViewHolder on the row's tag.
 */
package com.weldatra.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldatra.paysdk.entity.HuoDongInfo;
import com.weldatra.paysdk.utils.MCHInflaterUtils;

import java.util.List;

public class MCHuoDongAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<HuoDongInfo.Data> info;
	private Context context;

	public MCHuoDongAdapter(Context context, List<HuoDongInfo.Data> info) {
		super();

		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.info = info;

	}

	@Override
	public int getCount() {

		return info.size();
	}

	@Override
	public Object getItem(int position) {

		return info.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					MCHInflaterUtils.getLayout(context, "item_mch_huodong"),
					null);
			holder = new ViewHolder();

			holder.bg = (ImageView) convertView
					.findViewById(MCHInflaterUtils.getControl(context,
							"qw_huodong_icon"));

			holder.name = (TextView) convertView
					.findViewById(MCHInflaterUtils.getControl(context,
							"qw_huodong_name"));

			holder.time = (TextView) convertView
					.findViewById(MCHInflaterUtils.getControl(context,
							"qw_huodong_time"));

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// Positions 0 to 4 each get their own background drawable. From position 5 on nothing is
		// set here, so a recycled row keeps the background it last had.
		switch (position) {
		case 0:
			holder.bg.setBackgroundResource(MCHInflaterUtils.getDrawable(
					context, "qw_huodong_bg1"));
			break;

		case 1:
			holder.bg.setBackgroundResource(MCHInflaterUtils.getDrawable(
					context, "qw_huodong_bg2"));
			break;

		case 2:
			holder.bg.setBackgroundResource(MCHInflaterUtils.getDrawable(
					context, "qw_huodong_bg3"));
			break;

		case 3:
			holder.bg.setBackgroundResource(MCHInflaterUtils.getDrawable(
					context, "qw_huodong_bg4"));
			break;

		case 4:
			holder.bg.setBackgroundResource(MCHInflaterUtils.getDrawable(
					context, "qw_huodong_bg5"));
			break;
		}

		HuoDongInfo.Data data = info.get(position);
		holder.name.setText(data.getType_name());
		// Status "0" and "2" show fixed text, and "1" shows the trimmed effective string. Any
		// other status leaves the time text as the row last had it.
		if (data.getStatus().equals("0")) {
			holder.time.setText("敬请期待");
		} else if (data.getStatus().equals("1")) {
			holder.time.setText(data.getEffective().trim());
		} else if (data.getStatus().equals("2")) {
			holder.time.setText("已过期");
		}
		// The listener is rebound on each call, so the toast names the entry at the position the
		// row now shows.
		holder.bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(context,
						"跳转到" + info.get(position).getType_name(),
						Toast.LENGTH_SHORT).show();
			}
		});
		return convertView;
	}

	/**
	 * The fields are private, but the enclosing adapter can still read and write them, since Java
	 * grants an outer class access to its inner class's private members.
	 */
	public final class ViewHolder {
		private ImageView bg;
		private TextView name;
		private TextView time;
	}

}
