package com.weldatra.paysdk.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class StyleableUtils {
	/**
	 * 
	 * @param context
	 *            当前上下文
	 * @param name
	 *            属性的名字
	 * @param type
	 *            该属性所属类型
	 * @return
	 */
	private static Object getResourceId(Context context, String name, String type) {
		// This stays null when the R class, the nested class or the field is not found. Every
		// exception is caught and printed, never thrown.
		Object res = null;
		// 获取R路径
		String className = context.getPackageName() + ".R";
		try {
			// 获取到R类
			Class<?> cls = Class.forName(className);
			// 得到R类下面所有的Class
			Class<?> classes[] = cls.getClasses();
			// 遍历所有的class,得到对应类型的类
			for (Class c : classes) {
				// The match is on the nested class's simple name, e.g. R.styleable for
				// "styleable".
				if (c.getSimpleName().equals(type)) {
					// 获取到该类下面所有的字段
					Field[] fields = c.getFields();
					// 遍历所有字段
					for (Field field : fields) {
						// 得到字段的名字
						String n = field.getName();
						if (n.equals(name)) {
							// 找第一个字段
							System.out.println(n);
							res = field.get(null);
							break;
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 
	 * @param context
	 *            当前上下文
	 * @param name
	 *            字段名字
	 * @return 返回字段名字对应的id值
	 */
	public static int getStyleable(Context context, String name) {
		// If the name is not found, unboxing the null result throws NullPointerException.
		// getStyleableArray returns null instead.
		return (Integer) getResourceId(context, name, "styleable");
	}

	/**
	 * 
	 * @param context
	 *            当前上下文
	 * @param name
	 *            字段名字
	 * @return 返回字段名字对应的Id值
	 */
	public static int[] getStyleableArray(Context context, String name) {
		return (int[]) getResourceId(context, name, "styleable");
	}
}
