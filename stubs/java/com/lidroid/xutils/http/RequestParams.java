// Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams (the library is served by no registry).
// Own code, written from the SDK's callers: they only set a body entity (an Apache StringEntity).
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

/** What a request carries; here only the body entity, which HttpUtils writes as the request body. */
public class RequestParams {

    private HttpEntity bodyEntity;

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    /** The entity set by {@link #setBodyEntity}, or null. Read by HttpUtils. */
    public HttpEntity getBodyEntity() {
        return bodyEntity;
    }
}
