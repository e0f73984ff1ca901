/*
 * Lists gift codes from MyBoxInfo.Data, each row showing a gift name, its code and a copy button.
 * The button puts the code on the system clipboard and shows a toast. Rows are inflated from a
 * layout found by name and keep their views in a ViewHolder tag.
 */
package com.weldatra.paysdk.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.weldatra.paysdk.entity.MyBoxInfo;
import com.weldatra.paysdk.utils.MCHInflaterUtils;

import java.util.List;

public class MCMyBoxAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private Context context;

	private List<MyBoxInfo.Data> info;

	public MCMyBoxAdapter(Context context, List<MyBoxInfo.Data> info) {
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
					MCHInflaterUtils.getLayout(context, "item_mch_box"), null);
			holder = new ViewHolder();

			holder.giftName = (TextView) convertView
					.findViewById(MCHInflaterUtils.getControl(context,
							"mch_tv_my_box"));

			holder.jhm = (TextView) convertView
					.findViewById(MCHInflaterUtils.getControl(context,
							"mch_tv_my_jhm"));

			holder.copy = (Button) convertView
					.findViewById(MCHInflaterUtils.getControl(context,
							"mch_box_btn"));

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.giftName.setText(info.get(position).getGift_name());
		// The code is trimmed for display only. The copy click below copies the raw getNovice()
		// value.
		holder.jhm.setText(info.get(position).getNovice().trim());
		// The listener is set again on every bind, so a recycled button copies the code of the row
		// it now shows.
		holder.copy.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// android.content.ClipboardManager.setText(CharSequence) is the deprecated
				// text-only API, hence the suppression. It replaces whatever the clipboard held
				// before.
				ClipboardManager clipboardManager = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);

				clipboardManager.setText(info.get(position).getNovice());

				Toast.makeText(context, "礼包码已复制到剪切板!", Toast.LENGTH_SHORT)
						.show();

			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public TextView giftName;
		public TextView jhm;
		public Button copy;
	}
}
