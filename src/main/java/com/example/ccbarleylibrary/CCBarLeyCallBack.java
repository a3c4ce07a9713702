package com.example.ccbarleylibrary;

/**
 * @Type CCBarLeyCallBack
 * @Desc 连麦操作结果回调
 */
public interface CCBarLeyCallBack<T> {

    void onSuccess(T t);

    /**
     * Receives the refusal text of a failed check, or the message of a FAIL reply.
     */
    void onFailure(String errMsg);
}
