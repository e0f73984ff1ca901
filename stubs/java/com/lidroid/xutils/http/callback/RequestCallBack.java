// Stand-in for xUtils 2's com.lidroid.xutils.http.callback.RequestCallBack (the library is served by no registry).
// Own code, written from the SDK's callers: they override onSuccess and onFailure only.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Result of HttpUtils.send, called on the main looper. */
public abstract class RequestCallBack<T> {

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
