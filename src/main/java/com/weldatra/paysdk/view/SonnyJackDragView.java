package com.weldatra.paysdk.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.weldatra.paysdk.utils.MCLog;

/**
 * 可拖动的浮窗
 * <p>
 * build() puts the view straight into the Activity's content frame (android.R.id.content) with
 * FrameLayout.LayoutParams whose left/top margins are the default position, the same kind of
 * params DragViewUtil's animations set. Dragging the view moves it inside the frame; a drag does
 * not count as a click, a tap still reaches the view's OnClickListener. With needNearEdge the
 * view slides to the nearer left or right edge when it is let go.
 */
public class SonnyJackDragView implements View.OnTouchListener {

	private static final String TAG = "SonnyJackDragView";
	/**
	 * Duration of the slide to the edge (ms).
	 */
	private static final int EDGE_ANIMATION_TIME = 200;

	private final Activity activity;
	private final View view;
	private final boolean needNearEdge;
	private final int touchSlop;

	private float downX;
	private float downY;
	private int startLeft;
	private int startTop;
	private boolean dragging = false;
	private ValueAnimator edgeAnimator;

	private SonnyJackDragView(Builder builder) {
		this.activity = builder.activity;
		this.view = builder.view;
		this.needNearEdge = builder.needNearEdge;
		this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		attach(builder.defaultLeft, builder.defaultTop);
	}

	private void attach(int left, int top) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (content == null) {
			MCLog.e(TAG, "fun#attach the Activity has no content view");
			return;
		}
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(left, top, 0, 0);
		content.addView(view, params);
		view.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (edgeAnimator != null) {
				edgeAnimator.cancel();
			}
			downX = event.getRawX();
			downY = event.getRawY();
			startLeft = v.getLeft();
			startTop = v.getTop();
			dragging = false;
			// Not consumed, so the view still sees the tap for its click listener.
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getRawX() - downX;
			float dy = event.getRawY() - downY;
			if (!dragging && Math.hypot(dx, dy) > touchSlop) {
				dragging = true;
				// The view's own press/click handling is cancelled: a drag is no click.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				v.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (dragging) {
				moveTo(startLeft + (int) dx, startTop + (int) dy);
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				if (needNearEdge) {
					nearEdge();
				}
				return true;
			}
			return false;
		default:
			return dragging;
		}
	}

	/**
	 * Puts the view's top-left corner at (left, top), kept inside the parent.
	 */
	private void moveTo(int left, int top) {
		View parent = (View) view.getParent();
		if (parent != null && parent.getWidth() > 0 && parent.getHeight() > 0) {
			left = Math.max(0, Math.min(left, parent.getWidth() - view.getWidth()));
			top = Math.max(0, Math.min(top, parent.getHeight() - view.getHeight()));
		}
		setPosition(left, top);
	}

	private void setPosition(int left, int top) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		FrameLayout.LayoutParams frameParams;
		if (params instanceof FrameLayout.LayoutParams) {
			frameParams = (FrameLayout.LayoutParams) params;
		} else {
			frameParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
		}
		frameParams.setMargins(left, top, 0, 0);
		view.setLayoutParams(frameParams);
	}

	/**
	 * 贴边: slides to the left edge when the view's centre is in the left half, else to the
	 * right edge.
	 */
	private void nearEdge() {
		View parent = (View) view.getParent();
		if (parent == null || parent.getWidth() <= 0) {
			return;
		}
		final int top = getTopMargin();
		int from = getLeftMargin();
		int centre = from + view.getWidth() / 2;
		int to = centre < parent.getWidth() / 2 ? 0 : parent.getWidth() - view.getWidth();
		if (from == to) {
			return;
		}
		edgeAnimator = ValueAnimator.ofInt(from, to);
		edgeAnimator.setDuration(EDGE_ANIMATION_TIME);
		edgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setPosition((Integer) animation.getAnimatedValue(), top);
			}
		});
		edgeAnimator.start();
	}

	private int getLeftMargin() {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params instanceof ViewGroup.MarginLayoutParams) {
			return ((ViewGroup.MarginLayoutParams) params).leftMargin;
		}
		return view.getLeft();
	}

	private int getTopMargin() {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params instanceof ViewGroup.MarginLayoutParams) {
			return ((ViewGroup.MarginLayoutParams) params).topMargin;
		}
		return view.getTop();
	}

	public static class Builder {
		private Activity activity;
		private View view;
		private int defaultLeft = 0;
		private int defaultTop = 0;
		private boolean needNearEdge = false;

		public Builder setActivity(Activity activity) {
			this.activity = activity;
			return this;
		}

		/**
		 * Start position, px from the left of the content frame.
		 */
		public Builder setDefaultLeft(int defaultLeft) {
			this.defaultLeft = defaultLeft;
			return this;
		}

		/**
		 * Start position, px from the top of the content frame.
		 */
		public Builder setDefaultTop(int defaultTop) {
			this.defaultTop = defaultTop;
			return this;
		}

		public Builder setNeedNearEdge(boolean needNearEdge) {
			this.needNearEdge = needNearEdge;
			return this;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		/**
		 * Adds the view to the Activity's content; null without an Activity or a view.
		 */
		public SonnyJackDragView build() {
			if (activity == null || view == null) {
				MCLog.e(TAG, "fun#build activity or view is null");
				return null;
			}
			return new SonnyJackDragView(this);
		}
	}
}
