// Stand-in for the classroom SDK (not served by any registry): the callback of an HTTP call.
package com.bokecc.sskt.base.net;

public interface EasyCallback {

    void onResponse(EasyCall call, EasyResponse response);

    void onFailure(EasyCall call, Throwable t);
}
