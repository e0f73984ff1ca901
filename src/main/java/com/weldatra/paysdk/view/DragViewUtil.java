/*
 * Manages one draggable floating menu ball, with all of its state held in static fields. initView
 * inflates the layout by resource name, wires the click handlers, and passes the view to
 * SonnyJackDragView attached to the Activity. Later calls only make the view visible again. A
 * click on the ball toggles the menu list, makes the icon opaque and restarts a 3-second timer.
 * When the timer fires, backgroundRunnable closes the list, dims the icon and may slide the ball
 * back toward the right edge.
 */
package com.weldatra.paysdk.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.weldatra.paysdk.MCApiFactory;
import com.weldatra.paysdk.activity.MCPersonalCenterActivity;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.ToastUtil;

public class DragViewUtil {
	/**
	 * 背景图片
	 */
	private static Drawable drawable;
	/**
	 * 是否展示个人中心和关闭按钮
	 */
	private static boolean menuIsShow = false;
	/**
	 * 浮层自动收起前的显示时长（毫秒）
	 */
	private static final int FLOATING_SHOW_TIME = 3000;
	/**
	 * Set once in initView and never cleared, so later initView calls keep using the first view
	 * and context.
	 */
	static View view;
	static ImageView channelIcon;
	static RelativeLayout llMenuList;
	/**
	 * Must be an Activity, because initView casts it for the drag builder.
	 */
	static Context context;
	// 个人中心
	private static LinearLayout llPersonal;
	// 关闭
	private static LinearLayout llHide;
	/**
	 * A no-argument Handler binds to the Looper of the thread that first loads this class, so that
	 * thread must have a Looper, such as the main thread.
	 */
	static Handler floatHandler = new Handler();
	/**
	 * Stays 0 if the window service is unavailable, which would skew both animations.
	 */
	static int mScreenWidth;

	public static void initView(Context con) {
		// On repeat calls the con argument is ignored.
		if (view != null) {
			showView();
		} else {
			context = con;
			view = LayoutInflater.from(context).inflate(
					con.getResources().getIdentifier("floating_mch_menu",
							"layout", con.getPackageName()),
					null);
			// 渠道图标
			channelIcon = (ImageView) view.findViewById(con.getResources()
					.getIdentifier("txt_mch_channel_name", "id",
							con.getPackageName()));

			llMenuList = (RelativeLayout) view.findViewById(con.getResources()
					.getIdentifier("ll_mch_menu_list", "id",
							con.getPackageName()));
			// Starts hidden so that it matches menuIsShow being false.
			llMenuList.setVisibility(View.GONE);

			drawable = con.getResources().getDrawable(
					con.getResources().getIdentifier(
							"mch_float_nomal_shape_tupian", "drawable",
							con.getPackageName()));
			// 获取屏幕的宽高像素
			WindowManager windowManager = (WindowManager) con
					.getSystemService(Context.WINDOW_SERVICE);
			if (windowManager != null) {
				mScreenWidth = con.getResources().getDisplayMetrics().widthPixels;
			}
			llPersonal = (LinearLayout) view.findViewById(con.getResources()
					.getIdentifier("ll_mch_floating_personal", "id",
							con.getPackageName()));
			llPersonal.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The personal center opens only once a channelAndGame with a non-empty sysid
					// exists; otherwise a login prompt is shown.
					if (PersonalCenterModel.getInstance().channelAndGame != null
							&& !TextUtils
									.isEmpty(PersonalCenterModel.getInstance().channelAndGame
											.getSysid())) {
						Intent intent = new Intent(context,
								MCPersonalCenterActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} else {
						Toast.makeText(context, "请登录", Toast.LENGTH_LONG).show();
					}
				}
			});
			llHide = (LinearLayout) view.findViewById(con.getResources()
					.getIdentifier("ll_mch_floating_hide", "id",
							con.getPackageName()));
			llHide.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// After this, only showView makes the ball visible again; initView also calls
					// showView when the view already exists.
					MCHConstant.getInstance().setFloatOpen("1");
					MCApiFactory.getMCApi().setFloatingIsShow(false);
					view.setVisibility(View.GONE);
					ToastUtil.showToast(context, "摇一摇再次显示");
				}
			});
			// 点击菜单事件
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 动画
					startClickAnimator(con);
					// 点击后显示小球
					showIcon();
					// 点击菜单事件

					floatClick();
					// 背景延迟
					setChannelBackground();
				}
			});
			// Starts the first dim timer, so the ball fades after 3 seconds even if it is never
			// clicked.
			setChannelBackground();
			new SonnyJackDragView.Builder()
					.setActivity((Activity) context).setDefaultLeft(30)
					.setDefaultTop(30).setNeedNearEdge(false)
					.setNeedNearEdge(true).setView(view).build();
		}

	}

	/**
	 * 点击渠道图标实现方法
	 */
	private static void floatClick() {
		if (menuIsShow) {
			llMenuList.setVisibility(View.GONE);
			menuIsShow = false;
		} else {
			llMenuList.setVisibility(View.VISIBLE);
			menuIsShow = true;
		}

	}

	/**
	 * 显示小球事件
	 */
	private static void showIcon() {
		// mutate() keeps this alpha change from affecting other users of the same drawable
		// resource.
		drawable.mutate().setAlpha(255);
		channelIcon.setImageDrawable(drawable);
	}

	/**
	 * 背景延迟
	 */
	private static void setChannelBackground() {
		// Removing first means repeated clicks restart the 3-second delay rather than queue
		// several dim callbacks.
		floatHandler.removeCallbacks(backgroundRunnable);
		floatHandler.postDelayed(backgroundRunnable, FLOATING_SHOW_TIME);
	}

	/**
	 * 延迟任务方法
	 */
	static Runnable backgroundRunnable = new Runnable() {
		@Override
		public void run() {
			llMenuList.setVisibility(View.GONE);
			// Keeps the toggle flag in step with the list that was just hidden, so the next click
			// opens it again.
			menuIsShow = false;
			drawable.mutate().setAlpha(100);
			channelIcon.setImageDrawable(drawable);
			// 动画
			startIdleAnimator();
		}
	};

	/**
	 * 显示View事件
	 */
	public static void showView() {
		// Does nothing before initView has created the view.
		if (view != null && view.getVisibility() == View.GONE) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏View事件
	 */
	public static void hideView() {
		if (view != null && view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
		}
	}
	 

	/**
	 * 动画效果(方法1)点击后显示动画
	 * 
	 * @param con
	 */
	private static void startClickAnimator(Context con) {
		// The ball slides only if its left edge lies beyond the point where the open menu fits.
		// For example, with screen 720, list 200 and a ball of width 60 at left 650, it moves from
		// 660 to 520 over one second.
		if (view.getLeft() > (mScreenWidth - llMenuList.getWidth())) {
			ValueAnimator animator = ValueAnimator.ofInt(
					(mScreenWidth - view.getWidth()),
					(mScreenWidth - llMenuList.getWidth()));
			animator.setDuration(1000);
			animator.setRepeatCount(0);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int leftMargin = (Integer) animation.getAnimatedValue();
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					// Each frame installs fresh FrameLayout params that keep the current top and
					// zero the other margins, so only the left position changes.
					layoutParams.setMargins(leftMargin, view.getTop(), 0, 0);
					view.setLayoutParams(layoutParams);
				}
			});
			animator.start();
		}
	}

	/**
	 * 动画效果(方法2)默认显示动画
	 */
	private static void startIdleAnimator() {
		// This runs only if the view is exactly at the menu-open position left by
		// startClickAnimator. It slides from 780 back to 1080 − icon width.
		if (view.getLeft() == (mScreenWidth - llMenuList.getWidth())) {
			// The equality test is exact, so if the ball was dragged after a click it stays where
			// it is instead of sliding back.
			ValueAnimator animator = ValueAnimator.ofInt(
					(mScreenWidth - llMenuList.getWidth()),
					(mScreenWidth - channelIcon.getWidth()));
			animator.setDuration(900);
			animator.setRepeatCount(0);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int leftMargin = (Integer) animation.getAnimatedValue();
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(leftMargin, view.getTop(), 0, 0);
					view.setLayoutParams(layoutParams);
				}
			});
			animator.start();
		}
	}
}
