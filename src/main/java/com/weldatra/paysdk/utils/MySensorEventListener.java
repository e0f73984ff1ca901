package com.weldatra.paysdk.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.weldatra.paysdk.MCApiFactory;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.server.MCHLunXunService;
import com.weldatra.paysdk.view.DragViewUtil;

/**
 * 摇一摇监听
 * <p>
 * A shake (accelerometer reading whose total exceeds SHAKE_THRESHOLD, about twice gravity) shows
 * the float again after the user hid it with its close button (float state "1", toast
 * "摇一摇再次显示"). A float hidden by the game or the server, or one after a forced logout, stays
 * hidden.
 */
public class MySensorEventListener implements SensorEventListener {

	private static final String TAG = "MySensorEventListener";
	/**
	 * Total acceleration (m/s², gravity included) that counts as a shake.
	 */
	public static final float SHAKE_THRESHOLD = 19.0f;
	/**
	 * Shakes closer together than this (ms) count once.
	 */
	private static final long SHAKE_INTERVAL = 1000;

	private Context context;
	private long lastShakeTime = 0;

	public MySensorEventListener(Context context) {
		this.context = context;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event == null
				|| (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
				|| event.values == null || event.values.length < 3) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		double total = Math.sqrt(x * x + y * y + z * z);
		if (total < SHAKE_THRESHOLD) {
			return;
		}
		long now = System.currentTimeMillis();
		if (now - lastShakeTime < SHAKE_INTERVAL) {
			return;
		}
		lastShakeTime = now;
		onShake();
	}

	private void onShake() {
		if (!"1".equals(MCHConstant.getInstance().getFloatOpen())
				|| !MCHLunXunService.isFloat) {
			return;
		}
		MCLog.e(TAG, "fun#onShake show the float again");
		MCHConstant.getInstance().setFloatOpen("0");
		MCApiFactory.getMCApi().setFloatingIsShow(true);
		DragViewUtil.showView();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
