/*
 * Renders coupons from KaQuanInfo.Data as rows showing an icon, name, amount, threshold, expiry
 * and status. A header strip is shown at two positions to split the list into sections. An index
 * set through setShiXiaoWeiZhi marks where the second header appears, and getView compares each
 * position against it. Icons load through the shared ImageLoader, while background art and text
 * colors depend on dstatus and on position parity.
 */
package com.weldatra.paysdk.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldatra.paysdk.entity.KaQuanInfo;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.TimeStampUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MCKaQuanAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private Context context;

	private List<KaQuanInfo.Data> info;

	/**
	 * Defaults to 0, in which case only position 0 shows the header. getView reads it on every
	 * bind, so set it before the list is drawn or call notifyDataSetChanged afterwards.
	 */
	private int shiXiaoWeiZhi;

	public void setShiXiaoWeiZhi(int shiXiaoWeiZhi) {
		this.shiXiaoWeiZhi = shiXiaoWeiZhi;
	}

	public MCKaQuanAdapter(Context context, List<KaQuanInfo.Data> info) {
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(
					MCHInflaterUtils.getLayout(context, "item_mch_kaquan"),
					null);
			holder = new ViewHolder();

			holder.keYongLL = (LinearLayout) convertView
					.findViewById(MCHInflaterUtils.getControl(context,
							"qw_kaquan_keyong_ll"));

			holder.keYong = (TextView) convertView
					.findViewById(MCHInflaterUtils.getControl(context,
							"qw_kaquan_keyong"));

			holder.bg = (ImageView) convertView
					.findViewById(MCHInflaterUtils.getControl(context,
							"qw_kaquan_bg_icon"));

			holder.icon = (ImageView) convertView
					.findViewById(MCHInflaterUtils.getControl(context,
							"qw_kaquan_icon"));

			holder.name = (TextView) convertView
					.findViewById(MCHInflaterUtils.getControl(context,
							"qw_kaquan_name"));

			holder.money = (TextView) convertView
					.findViewById(MCHInflaterUtils.getControl(context,
							"qw_kaquan_money"));

			holder.upto = (TextView) convertView
					.findViewById(MCHInflaterUtils.getControl(context,
							"qw_kaquan_upto"));

			holder.time = (TextView) convertView
					.findViewById(MCHInflaterUtils.getControl(context,
							"qw_kaquan_time"));

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		KaQuanInfo.Data data = info.get(position);

		// An empty icon URL skips loading and clears the recycled row's icon.
		if (!TextUtils.isEmpty(data.getIcon())) {
			ImageLoader.getInstance().displayImage(data.getIcon().trim(),
					holder.icon);
		} else {
			holder.icon.setImageDrawable(null);
		}

		holder.name.setText(data.getGame_name().trim());

		// game_id "0" means the coupon belongs to the host app itself
		if (data.getGame_id().equals("0") && getAppName(context) != null) {
			holder.name.setText(getAppName(context).trim());
		}

		// Values are shown as given after trimming. For example, cute "10" and upto "100" produce
		// "¥10" and a threshold label containing 100.
		holder.money.setText("¥" + data.getCute().trim());
		holder.upto.setText("满" + data.getUpto().trim() + "可用");

		String timestamp = data.getExpiration();
		String dateTime = TimeStampUtil.getFormatedTimetod(timestamp);
		holder.time.setText(dateTime + "之前" + "有效");

		String dstatus = data.getDstatus().trim();

		// Each branch sets the background and all four text colors, because a recycled row would
		// otherwise keep the look of its previous status.
		if (dstatus.equals("0")) {
			holder.keYong.setText("可用");

			// Usable coupons alternate art by position parity. Position 3 gives 3 % 2 = 1 and so
			// qw_kaquan_2, while position 4 gives 0 and so qw_kaquan_1.
			int num = position % 2;
			if (num == 0) {
				holder.bg.setImageResource(MCHInflaterUtils.getDrawable(
						context, "qw_kaquan_1"));
			} else if (num == 1) {
				holder.bg.setImageResource(MCHInflaterUtils.getDrawable(
						context, "qw_kaquan_2"));
			}

			holder.name.setTextColor(Color.WHITE);
			holder.money.setTextColor(Color.WHITE);
			holder.upto.setTextColor(Color.WHITE);
			holder.time.setTextColor(Color.WHITE);

		} else if (dstatus.equals("1")) {
			holder.keYong.setText("已失效");
			holder.bg.setImageResource(MCHInflaterUtils.getDrawable(context,
					"qw_kaquan_shixiao"));

			holder.name.setTextColor(Color.BLACK);
			holder.money.setTextColor(Color.BLACK);
			holder.upto.setTextColor(Color.parseColor("#666666"));
			holder.time.setTextColor(Color.parseColor("#666666"));

		} else if (dstatus.equals("2")) {
			holder.keYong.setText("已失效");
			holder.bg.setImageResource(MCHInflaterUtils.getDrawable(context,
					"qw_kaquan_shixiao"));

			holder.name.setTextColor(Color.BLACK);
			holder.money.setTextColor(Color.BLACK);
			holder.upto.setTextColor(Color.parseColor("#666666"));
			holder.time.setTextColor(Color.parseColor("#666666"));

		}

		// section header only on the first item and on the first expired item
		if (position == 0) {
			holder.keYongLL.setVisibility(View.VISIBLE);
		} else if (position > 0 && position < shiXiaoWeiZhi) {
			holder.keYongLL.setVisibility(View.GONE);
		} else if (position == shiXiaoWeiZhi) {
			holder.keYongLL.setVisibility(View.VISIBLE);
		} else {
			holder.keYongLL.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * 获取当前应用程序的名称
	 */
	public static synchronized String getAppName(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			int labelRes = packageInfo.applicationInfo.labelRes;
			return context.getResources().getString(labelRes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Built once per inflated row and kept in its tag, so later binds skip the eight findViewById
	 * lookups.
	 */
	public final class ViewHolder {
		private LinearLayout keYongLL;
		private TextView keYong;
		private ImageView bg;
		private ImageView icon;
		private TextView name;
		private TextView money;
		private TextView upto;
		private TextView time;
	}
}
