package com.weldatra.paysdk.utils;

import android.content.Context;

import com.weldatra.paysdk.config.MCHConstant;

/**
 * 设备标识
 * <p>
 * The device id of MCHConstant.getIMEI, through the given Context.
 */
public class Core {

	private Context context;

	public Core(Context context) {
		this.context = context;
	}

	public String getIMEI() {
		return MCHConstant.getInstance().getIMEI(context);
	}
}
