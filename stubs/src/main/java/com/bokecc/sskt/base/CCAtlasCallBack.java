// Stand-in for the classroom SDK (not served by any registry): the result callback of a room call.
package com.bokecc.sskt.base;

public interface CCAtlasCallBack<T> {

    void onSuccess(T t);

    void onFailure(int errCode, String errMsg);
}
