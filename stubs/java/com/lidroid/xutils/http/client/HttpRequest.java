// Stand-in for xUtils 2's com.lidroid.xutils.http.client.HttpRequest (the library is served by no registry).
// Own code, written from the SDK's callers: they only use the nested HttpMethod enum.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    private HttpRequest() {
    }

    /** Request methods; the name is the method sent on the wire. */
    public enum HttpMethod {
        GET, POST;

        /** Whether a request of this method carries the body entity. */
        public boolean hasBody() {
            return this == POST;
        }
    }
}
