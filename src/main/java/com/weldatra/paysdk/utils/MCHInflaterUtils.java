package com.weldatra.paysdk.utils;

import android.content.Context;

/**
 * 资源ID获取
 * <p>
 * Resource ids looked up by name in the host package (0 when the name is missing).
 */
public class MCHInflaterUtils {

	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	/** 控件 id */
	public static int getControl(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	/** 布局 */
	public static int getLayout(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	/** 图片 */
	public static int getDrawable(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	/** 样式 */
	public static int getStyleId(Context context, String name) {
		return getIdentifier(context, name, "style");
	}
}
