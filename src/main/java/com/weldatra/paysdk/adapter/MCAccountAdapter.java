/*
 * Shows a list of account strings as rows, each with a text view whose click deletes that entry.
 * The layout and view ids are looked up by name at run time through MCHInflaterUtils. Each row
 * keeps its two views in a ViewHolder stored as the view's tag.
 */
package com.weldatra.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldatra.paysdk.utils.MCHInflaterUtils;

import java.util.ArrayList;

public class MCAccountAdapter extends BaseAdapter {

	/**
	 * This is the list object the caller passed in, not a copy, so a delete click also removes the
	 * entry from the caller's list.
	 */
	private ArrayList<String> info;
	private LayoutInflater mInflater;

	private Context context;

	public MCAccountAdapter(Context context, ArrayList<String> info) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.info = info;
		this.context = context;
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
					MCHInflaterUtils.getLayout(context, "item_mch_account"),
					null);
			holder = new ViewHolder();

			holder.account = (TextView) convertView
					.findViewById(MCHInflaterUtils.getControl(context,
							"mch_tv_my_account"));

			holder.move = (TextView) convertView
					.findViewById(MCHInflaterUtils.getControl(context,
							"mch_tv_my_move"));

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.account.setText(info.get(position));

		// The listener is replaced on every bind, so a recycled row deletes the entry it now shows
		// rather than the one it was first built for.
		holder.move.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				info.remove(position);
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	public final class ViewHolder {
		public TextView account;
		public TextView move;
	}
}
