// Stand-in for the classroom SDK (not served by any registry): a successful HTTP reply's body.
package com.bokecc.sskt.base.net;

public class EasyResponse {

    private final String body;

    EasyResponse(String body) {
        this.body = body;
    }

    public String string() {
        return body;
    }
}
