package com.example.ccbarleylibrary;

import com.bokecc.sskt.base.net.EasyCall;
import com.bokecc.sskt.base.net.EasyCallback;
import com.bokecc.sskt.base.net.EasyOKHttp;
import com.bokecc.sskt.base.net.EasyOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * @Type SpeakApi
 * @Desc 连麦请求API
 */

final class SpeakApi {

    private EasyOKHttp httpClient;

    /**
     * Holder idiom: the instance and its HTTP client are created lazily on the first getInstance
     * call, and class initialisation makes that thread-safe without locking.
     */
    private static final class SingletonHolder {
        static SpeakApi instance = new SpeakApi();
    }

    private SpeakApi() {
        // Every path below is relative to this base URL; the trailing slash keeps paths such as
        // api/user/speak/request from being glued onto the host name. The system property
        // ccbarley.api.baseUrl points it at another server.
        httpClient = new EasyOKHttp.Builder().baseUrl(System.getProperty("ccbarley.api.baseUrl", "https://ccapi.csslcloud.net/")).build();
    }

    static SpeakApi getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * All requests share this builder, so the path passed here must match the one given to
     * createCall.
     */
    private EasyOptions buildOptions(String path, Map<String, Object> params) {
        return new EasyOptions.OKHttpOptionsBuilder().path(path).params(params).build();
    }

    /**
     * 连麦请求
     * @param userId 用户ID
     * @param roomId 房间ID
     * @param easyCallback 回调
     * @return 请求管理对象
     */
    EasyCall requestSpeak(String userId, String roomId, EasyCallback easyCallback) {
        // Each request is enqueued before it is returned, so the callback fires asynchronously and
        // the returned EasyCall serves only to manage or cancel it.
        String path = "api/user/speak/request";
        Map<String, Object> params = new HashMap<>();
        params.put("roomid", roomId);
        params.put("userid", userId);
        // A fresh millisecond timestamp is added on every call, so two identical requests never
        // carry the same parameter set.
        params.put("time", String.valueOf(System.currentTimeMillis()));

        EasyCall easyCall = httpClient.createCall(path, buildOptions(path, params));
        easyCall.enqueue(easyCallback);

        return easyCall;
    }

    /**
     * 连麦请求取消
     * @param userId       用户ID
     * @param roomId       房间ID
     * @param easyCallback 回调
     * @return 请求管理对象
     */
    EasyCall cancelSpeak(String userId, String roomId, EasyCallback easyCallback) {
        String path = "api/user/speak/cancel";
        Map<String, Object> params = new HashMap<>();
        params.put("roomid", roomId);
        params.put("userid", userId);
        params.put("time", String.valueOf(System.currentTimeMillis()));

        EasyCall easyCall = httpClient.createCall(path, buildOptions(path, params));
        easyCall.enqueue(easyCallback);

        return easyCall;
    }

    /**
     * 下麦
     * @param userId 用户ID
     * @param roomId 房间ID
     * @param easyCallback 回调
     * @return 请求管理对象
     */
    EasyCall downSpeak(String userId, String roomId, EasyCallback easyCallback) {
        String path = "api/user/speak/down";
        Map<String, Object> params = new HashMap<>();
        params.put("roomid", roomId);
        params.put("userid", userId);
        params.put("time", String.valueOf(System.currentTimeMillis()));

        EasyCall easyCall = httpClient.createCall(path, buildOptions(path, params));
        easyCall.enqueue(easyCallback);

        return easyCall;
    }

    /**
     * 提交连麦结果
     *
     * @param userId        用户ID
     * @param roomId        房间ID
     * @param publishResult 发布结果
     * @param streamId      流ID
     * @param easyCallback  回调
     * @return 请求管理对象
     */
    EasyCall submitSpeakResult(String userId, String roomId, String publishResult, String streamId, EasyCallback easyCallback) {
        String path = "api/user/speak/result";
        Map<String, Object> params = new HashMap<>();
        params.put("roomid", roomId);
        params.put("userid", userId);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        // publishResult and streamId go out as given; null values are placed in the map unchanged.
        params.put("published", publishResult);
        params.put("streamid", streamId);

        EasyCall easyCall = httpClient.createCall(path, buildOptions(path, params));
        easyCall.enqueue(easyCallback);

        return easyCall;
    }

    /**
     * 确认发言
     * @param classid      房间id
     * @param presenterId  主持人id
     * @param talkerId     发言人id
     * @param easyCallback 回调
     * @return 请求管理对象
     */
    EasyCall certainSpeak(String classid, String presenterId, String talkerId, EasyCallback easyCallback) {
        String path = "api/user/speak/certain";
        Map<String, Object> params = new HashMap<>();
        // These presenter endpoints send the room under roomid but use presenter and talker
        // instead of userid, so the key names differ from the user requests.
        params.put("roomid", classid);
        params.put("presenter", presenterId);
        params.put("talker", talkerId);
        params.put("time", String.valueOf(System.currentTimeMillis()));

        EasyCall easyCall = httpClient.createCall(path, buildOptions(path, params));
        easyCall.enqueue(easyCallback);

        return easyCall;
    }

    /**
     * 邀请用户发言
     *
     * @param classid      房间id
     * @param presenterId  主持人id
     * @param talkerId     发言人id
     * @param easyCallback 回调
     * @return 请求管理对象
     */
    EasyCall inviteSpeak(String classid, String presenterId, String talkerId, EasyCallback easyCallback) {
        String path = "api/user/speak/invite";
        Map<String, Object> params = new HashMap<>();
        params.put("roomid", classid);
        params.put("presenter", presenterId);
        params.put("talker", talkerId);
        params.put("time", String.valueOf(System.currentTimeMillis()));

        EasyCall easyCall = httpClient.createCall(path, buildOptions(path, params));
        easyCall.enqueue(easyCallback);

        return easyCall;
    }

    /**
     * 接受邀请
     * @param userId 用户ID
     * @param roomId 房间id
     * @param easyCallback 回调
     * @return 请求管理对象
     */
    EasyCall acceptSpeak(String userId, String roomId, EasyCallback easyCallback) {
        String path = "api/user/speak/accept";
        Map<String, Object> params = new HashMap<>();
        params.put("roomid", roomId);
        params.put("userid", userId);
        params.put("time", String.valueOf(System.currentTimeMillis()));

        EasyCall easyCall = httpClient.createCall(path, buildOptions(path, params));
        easyCall.enqueue(easyCallback);

        return easyCall;
    }

    /**
     * 设置连麦模式
     *
     * @param classtype 房间模式
     * @param roomId 房间ID
     * @param userId 用户ID
     * @param easyCallback 回调
     * @return 请求管理对象
     */
    EasyCall updateRoom(String classtype, String roomId, String userId, EasyCallback easyCallback){
        // Unlike the speak endpoints, this one lives under own/api, names the room live_roomid,
        // and adds no time parameter.
        String path = "own/api/room/update";
        Map<String, Object> params = new HashMap<>();
        params.put("classtype", classtype);
        params.put("userid", userId);
        params.put("live_roomid", roomId);

        EasyCall easyCall = httpClient.createCall(path, buildOptions(path, params));
        easyCall.enqueue(easyCallback);

        return easyCall;
    }


}
