package com.weldatra.paysdk.http;

import android.os.Handler;

/**
 * 网络请求处理基类
 * <p>
 * A Process fills its parameters, posts them and reports the reply to the Handler.
 */
public abstract class BaseProcess {

	/**
	 * 发送请求, the result arrives as a message on handler.
	 */
	public abstract void post(Handler handler);

	/**
	 * 参数字符串
	 */
	public abstract String getParamStr();
}
