/*
 * Lists gift packs from GiftsInfo.DataBean with an icon, game name, pack name, a claim label and a
 * remaining count. Tapping the label records the pack id in the MCHConstant singleton and copies
 * the pack's fields into intent extras. It then starts McGiftsDetailActivity for a result through
 * the stored activity and requestCode. Whether novice is empty decides both the label's look and
 * the novice extra sent to the detail screen.
 */
package com.weldatra.paysdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldatra.paysdk.activity.McGiftsDetailActivity;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.entity.GiftsInfo;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MCMyGiftsAdapter extends BaseAdapter {

	/**
	 * Set only by the four-argument constructor, which also sets requestCode. The label click
	 * calls startActivityForResult on it, and the two-argument constructor leaves it null.
	 */
	private Activity activity;
	private int requestCode;
	private List<GiftsInfo.DataBean> info;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * The fields from desribe through digest are scratch values filled by the label click just
	 * before the intent is built. They hold the last clicked pack's data and are read nowhere
	 * else.
	 */
	private String desribe;
	private String giftbag_name;
	private String novice;
	private String start;
	private String end;
	private int giftsleft;
	private String digest;

	public MCMyGiftsAdapter(Context context, List<GiftsInfo.DataBean> info) {
		super();
		this.context = context;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.info = info;
	}

	/**
	 * The detail screen starts from activity with requestCode, so the result comes back
	 * to that activity.
	 */
	public MCMyGiftsAdapter(Context context, List<GiftsInfo.DataBean> info,
			Activity activity, int requestCode) {
		super();
		this.context = context;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.info = info;
		this.activity = activity;
		this.requestCode = requestCode;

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
			convertView = mInflater
					.inflate(
							MCHInflaterUtils.getLayout(context,
									"item_mch_takegift_lingqu1"), null);
			holder = new ViewHolder();

			holder.imageView = (ImageView) convertView
					.findViewById(MCHInflaterUtils.getControl(context,
							"iv_mch_gift_image"));

			holder.gameName = (TextView) convertView
					.findViewById(MCHInflaterUtils.getControl(context,
							"qw_gifts_item_game_name"));

			holder.giftsName = (TextView) convertView
					.findViewById(MCHInflaterUtils.getControl(context,
							"qw_gifts_item_gifts_name"));

			holder.lq = (TextView) convertView.findViewById(MCHInflaterUtils
					.getControl(context, "qw_gifts_item_lq"));

			holder.num = (TextView) convertView.findViewById(MCHInflaterUtils
					.getControl(context, "qw_gifts_item_num"));

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView
					.getTag();
		}

		ImageLoader.getInstance().displayImage(info.get(position).getIcon(),
				holder.imageView);
		holder.gameName.setText(info.get(position).getGame_name());
		holder.giftsName.setText(info.get(position).getGiftbag_name());

		// An empty novice string selects the first drawable and label, and a non-empty one selects
		// the second. getNovice must not return null here, since isEmpty is called on it.
		if (info.get(position).getNovice().isEmpty()) {
			holder.lq.setBackgroundResource(MCHInflaterUtils.getDrawable(
					context, "mch_button_color_selector"));
			holder.lq.setText("领取");

		} else {
			holder.lq
					.setBackgroundResource(MCHInflaterUtils
							.getDrawable(context,
									"mch_button_color_selector_two"));
			holder.lq.setText("已领");
		}

		// Remaining count is count minus get_num, both parsed as decimal strings. For example,
		// count "50" and get_num "12" show "38". A non-numeric value throws NumberFormatException.
		holder.num.setText((Integer.valueOf(info.get(position).getCount()) - Integer
				.valueOf(info.get(position).getGet_num())) + "");
		/**
		 * 领取礼包详情按钮
		 */
		holder.lq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Stored in the shared MCHConstant instance before the intent is sent, so it holds
				// the id of the last clicked pack.
				MCHConstant.getInstance().setGiftId(
						info.get(position).getId());

				desribe = info.get(position).getDesribe();
				digest = info.get(position).getDigest();
				giftsleft = Integer.valueOf(info.get(position).getCount())
						- Integer.valueOf(info.get(position).getGet_num());
				// An empty novice is sent as "-1" so the extra is never empty. For example, ""
				// becomes "-1", while "ABC123" passes through unchanged.
				if (info.get(position).getNovice().isEmpty()) {
					novice = "-1";

				} else {
					novice = info.get(position).getNovice();

				}
				start = info.get(position).getStart_time();
				end = info.get(position).getEnd_time();
				giftbag_name = info.get(position).getGiftbag_name();

				Intent intent = new Intent(context,
						McGiftsDetailActivity.class);
				intent.putExtra("desribe", desribe);
				intent.putExtra("giftsleft", giftsleft);
				intent.putExtra("novice", novice);
				intent.putExtra("start", start);
				intent.putExtra("end", end);
				intent.putExtra("digest", digest);
				intent.putExtra("giftbag_name", giftbag_name);
				activity.startActivityForResult(intent, requestCode);

			}
		});
		return convertView;
	}

	/**
	 * Returns null when packName is null, and also when the package lookup or icon load throws; in
	 * that case the exception is logged first.
	 */
	public static Drawable getAppIcon(Context context, String packName) {

		Drawable icon = null;
		if (packName != null) {
			PackageManager pm = null;
			ApplicationInfo ai = null;
			try {
				pm = context.getPackageManager();
				ai = pm.getApplicationInfo(packName, 0);
				icon = ai.loadIcon(pm);

			} catch (Exception e) {
				e.printStackTrace();
				return null;

			}
		}
		return icon;
	}

	/**
	 * Cached in each row's tag, so rebinding reuses the five looked-up views.
	 */
	public final class ViewHolder {
		public ImageView imageView;
		public TextView gameName;
		public TextView giftsName;
		public TextView lq;
		public TextView num;

	}

}
