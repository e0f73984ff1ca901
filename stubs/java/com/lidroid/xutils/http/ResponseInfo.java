// Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo (the library is served by no registry).
// Own code, written from the SDK's callers: they read the public field result.
package com.lidroid.xutils.http;

/** A successful reply: {@code result} is the body read as UTF-8 text. */
public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
