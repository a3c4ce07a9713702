package com.example.ccbarleylibrary;

import static android.content.ContentValues.TAG;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.sskt.base.CCAtlasCallBack;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.CCStream;
import com.bokecc.sskt.base.SubscribeRemoteStream;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.RoomContext;
import com.bokecc.sskt.base.exception.ApiException;
import com.bokecc.sskt.base.net.EasyCall;
import com.bokecc.sskt.base.net.EasyCallback;
import com.bokecc.sskt.base.net.EasyResponse;
import com.bokecc.sskt.base.util.LogUtil;
import com.bokecc.sskt.base.util.ParseUtil;

import java.util.ArrayList;

import org.json.JSONException;

public class CCBarLeyManager {

    private static CCBarLeyManager instance;

    private CCAtlasClient atlasClient;

    private CCAtlasClient.OnNotifyStreamListener streamListener;

    private RoomContext roomContext;

    private SpeakApi api;

    private boolean invitePending = false;

    private OnNotifyInviteListener inviteListener;

    private OnNotifyMaiStatusLisnter maiStatusListener;

    private OnQueueMaiUpdateListener queueMaiUpdateListener;

    private OnUserListUpdateListener userListUpdateListener;

    private OnSpeakModeUpdateListener speakModeUpdateListener;

    private OnHandupListener handupListener;

    private boolean downMaiPending;

    private OnKickOutListener kickOutListener;

    private long lastQueueTimestamp;

    /**
     * Double-checked lazy singleton. Construction registers this instance as the client's bar-ley
     * observer and listener.
     */
    public static CCBarLeyManager getInstance(){
        if(instance == null){
            synchronized (CCBarLeyManager.class){
                if(instance == null){
                    instance = new CCBarLeyManager();
                }
            }
        }
        return instance;
    }

    private CCBarLeyManager(){
        atlasClient = CCAtlasClient.getInstance();
        // The client is switched into bar-ley mode before the observers are attached.
        atlasClient.isBarLeyClass(true);
        api = SpeakApi.getInstance();
        registerListeners();
    }

    private void registerListeners(){
        atlasClient.setOnBarLeyClientObserver(clientObserver);
        atlasClient.setOnBarLeyListener(barLeyListener);
    }


    /**
     * 学生举手
     * @param callBack
     */
    public void handsup(final CCBarLeyCallBack<Void> callBack){
        // Only role 1 may raise a hand. A room max mic count of 1 or less means mic sharing is
        // turned off.
        if(atlasClient.getRole() != 1){
            if(callBack != null){
                callBack.onFailure("没有权限");
            }
            return;
        }
        if (!atlasClient.isRoomLive()){
            if(callBack != null){
                callBack.onFailure("直播未开始");
            }
            return;
        }
        if(atlasClient.getInteractBean().getRoomMaxMaiCount() <= 1){
            if(callBack != null){
                callBack.onFailure("老师已关闭连麦功能");
            }
            return;
        }
        api.requestSpeak(atlasClient.getInteractBean().getUserId(), atlasClient.getRoomId(), new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                if (callBack != null) {
                    try {
                        // The call counts as a success only if the response parses. On a parse or
                        // API error the speak request is withdrawn again, so the user is not left
                        // queued after a reported failure.
                        BarLeyUtil.parseLianmaiJson(response.string());
                        callBack.onSuccess(null);
                    }catch (JSONException | ApiException e){
                        callBack.onFailure(e.getMessage());
                        api.cancelSpeak(atlasClient.getInteractBean().getUserId(), atlasClient.getRoomId(), null);
                    }
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                if(callBack != null){
                    callBack.onFailure(t.getMessage());
                }
                // A failed request is also withdrawn, in case the server recorded it.
                api.cancelSpeak(atlasClient.getInteractBean().getUserId(), atlasClient.getRoomId(), null);
            }
        });

    }

    /**
     * 老师撤销对学生的连麦邀请
     * @param userId
     * @param callBack
     */
    public void cancleInviteUserSpeak(String userId, final CCBarLeyCallBack<Void> callBack){

        // Mode 0 rejects all invite operations. Role 1 may not withdraw an invitation.
        if(atlasClient.getInteractBean().getLianmaiMode() == 0){
            if(callBack != null){
                callBack.onFailure("当前模式不支持该操作");
            }
            return;
        }
        if(atlasClient.getRole() == 1){
            if(callBack != null){
                callBack.onFailure("没有权限");
            }
            return;
        }
        if (!atlasClient.isRoomLive()){
            if(callBack != null){
                callBack.onFailure("直播未开始");
            }
            return;
        }

        leaveSpeakQueue(userId, callBack);
    }

    public void refuseTeacherInvite(final CCBarLeyCallBack<Void> callBack){
        if(atlasClient.getInteractBean().getLianmaiMode() == 0){
            if(callBack != null){
                callBack.onFailure("当前模式不支持该操作");
            }
            return;
        }
        if(atlasClient.getRole() == 0){
            if(callBack != null){
                callBack.onFailure("没有权限");
            }
            return;
        }
        if (!atlasClient.isRoomLive()){
            if(callBack != null){
                callBack.onFailure("直播未开始");
            }
            return;
        }
        leaveSpeakQueue(atlasClient.getInteractBean().getUserId(), callBack);
    }

    public void handsUpCancel(final CCBarLeyCallBack<Void> callBack){
        // With no room context yet, this returns without calling the callback. Status 2 or 3 for
        // the local user blocks cancelling, and otherwise the user leaves the queue.
        if(roomContext != null && roomContext.getOnLineUsers() != null){
            for(CCUser user : roomContext.getOnLineUsers()){
                if(user.getUserId().equals(atlasClient.getInteractBean().getUserId())){
                    if(user.getLianmaiStatus() == 2){
                        if(callBack != null){
                            callBack.onFailure("正在上麦");
                        }
                        return;
                    }else if(user.getLianmaiStatus() == 3){
                        if(callBack != null){
                            callBack.onFailure("已经上麦成功");
                        }
                        return;
                    }
                }
            }
            leaveSpeakQueue(atlasClient.getInteractBean().getUserId(), callBack);

        }
    }

    private void leaveSpeakQueue(String userId, final CCBarLeyCallBack<Void> callBack){
        api.cancelSpeak(userId, atlasClient.getRoomId(), new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                if (callBack != null) {
                    try {
                        BarLeyUtil.parseLianmaiJson(response.string());
                        callBack.onSuccess(null);
                    } catch (JSONException|ApiException e) {
                        callBack.onFailure(e.getMessage());
                    }
                }

            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                if(callBack != null){
                    callBack.onFailure(t.getMessage());
                }
            }
        });
    }

    /**
     * 老师从连麦上将学生踢下来
     * @param userId
     * @param callBack
     */
    public void kickUserFromSpeak(@NonNull String userId, final CCBarLeyCallBack<Void> callBack){
        // Only role 0 may remove another user from the mic.
        if(atlasClient.getRole() != 0){
            if(callBack != null){
                callBack.onFailure("没有权限");
            }
            return;
        }
        removeSpeaker(userId, callBack);
    }

    /**
     * 学生主动下麦
     * @param callBack
     */
    public void handsDown(final CCBarLeyCallBack<Void> callBack){
        // No role, mode or live checks are made here, because this path also runs when our own
        // stream disappears.
        removeSpeaker(atlasClient.getInteractBean().getUserId(), callBack);
    }

    private void removeSpeaker(String userId, final CCBarLeyCallBack<Void> callBack){
        api.downSpeak(userId, atlasClient.getRoomId(), new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                if(callBack != null){
                    callBack.onSuccess(null);
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                if(callBack != null){
                    callBack.onFailure(t.getMessage());
                }
            }
        });
    }

    /**
     * 学生举手或取消举手
     * @param flag
     * @param callBack
     */
    public void Studenthandup(boolean flag,final CCBarLeyCallBack<Void> callBack){
        if(atlasClient.getRole() == 0){
            if(callBack != null){
                callBack.onFailure("没有权限");
            }
            return;
        }
        // Hand raising works only in mode 3. onSuccess means the signal was sent, not that a
        // teacher reacted.
        if(atlasClient.getInteractBean().getLianmaiMode() != 3){
            if(callBack != null){
                callBack.onFailure("当前模式不支持该操作");
            }
            return;
        }
        if (!atlasClient.isRoomLive()){
            if(callBack != null){
                callBack.onFailure("直播未开始");
            }
            return;
        }
        try {
            atlasClient.handup(flag, atlasClient.getInteractBean().getUserId());
            if(callBack != null){
                callBack.onSuccess(null);
            }
        } catch (JSONException e) {
            if(callBack != null){
                callBack.onFailure(e.getMessage());
            }
        }
    }

    /**
     * 老师同意学生上麦
     * @param userId
     * @param callBack
     */
    public void certainHandup(String userId,final CCBarLeyCallBack<Void> callBack){

        if(atlasClient.getInteractBean().getLianmaiMode() == 0){
            if(callBack != null){
                callBack.onFailure("当前模式不支持该操作");
            }
            return;
        }
        if(atlasClient.getRole() == 1){
            if(callBack != null){
                callBack.onFailure("没有权限");
            }
            return;
        }
        if (!atlasClient.isRoomLive()){
            if(callBack != null){
                callBack.onFailure("直播未开始");
            }
            return;
        }
        // Argument order here is room id, then own user id, then target user id, which differs
        // from requestSpeak.
        api.certainSpeak(atlasClient.getRoomId(),atlasClient.getInteractBean().getUserId(),userId, new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                if(callBack != null){
                    callBack.onSuccess(null);
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                if(callBack != null){
                    callBack.onFailure(t.getMessage());
                }
            }
        });
    }

    /**
     * 老师邀请学生连麦
     * @param userId
     * @param callBack
     */
    public void inviteUserSpeak(String userId, final CCBarLeyCallBack<Void> callBack) {
        if(atlasClient.getInteractBean().getLianmaiMode() == 0){
            if(callBack != null){
                callBack.onFailure("当前模式不支持该操作");
            }
            return;
        }
        if(atlasClient.getRole() == 1){
            if(callBack != null){
                callBack.onFailure("没有权限");
            }
            return;
        }
        if (!atlasClient.isRoomLive()){
            if(callBack != null){
                callBack.onFailure("直播未开始");
            }
            return;
        }
        api.inviteSpeak(atlasClient.getRoomId(), atlasClient.getInteractBean().getUserId(),userId, new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                if(callBack != null){
                    callBack.onSuccess(null);
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                if(callBack != null){
                    callBack.onFailure(t.getMessage());
                }
            }
        });
    }


    /**
     * 学生接受老师的连麦邀请
     * @param callBack
     */
    public void acceptTeacherInvite(final CCBarLeyCallBack<Void> callBack){
        if(atlasClient.getInteractBean().getLianmaiMode() == 0){
            if(callBack != null){
                callBack.onFailure("当前模式不支持该操作");
            }
            return;
        }
        if(atlasClient.getRole() == 0){
            if(callBack != null){
                callBack.onFailure("没有权限");
            }
            return;
        }
        if (!atlasClient.isRoomLive()){
            if(callBack != null){
                callBack.onFailure("直播未开始");
            }
            return;
        }
        api.acceptSpeak(atlasClient.getInteractBean().getUserId(), atlasClient.getRoomId(), new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                if(callBack != null){
                    callBack.onSuccess(null);
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                if(callBack != null){
                    callBack.onFailure(t.getMessage());
                }
            }
        });
    }

    /**
     * 老师设置连麦模式
     * @param callBack
     */
    public boolean setSpeakMode(int lianmaiMode, final CCBarLeyCallBack<Void> callBack){
        // The mode can only be changed while the room is not live. The UI value maps to a server
        // value, for example 0 to "2", 1 to "1", and anything else to "3".
        if(atlasClient.isRoomLive()){
            if(callBack != null){
                callBack.onFailure("直播中不支持该操作");
            }
            return false;
        }
        String barLeyMode;
        if(atlasClient.getRole() == 0){
            if(lianmaiMode == 0){
                barLeyMode = "2";
            }else if(lianmaiMode == 1){
                barLeyMode ="1";
            }else{
                barLeyMode = "3";
            }
            // The result is not awaited. The method returns true once the request is sent, and the
            // callback receives only failures.
            api.updateRoom(barLeyMode,atlasClient.getRoomId(), atlasClient.getInteractBean().getUserId(),null);
        }else{
            if(callBack != null){
                callBack.onFailure("没有权限");
            }
            return false;
        }
        return true;
    }


    public void setOnNotifyStreamListener(CCAtlasClient.OnNotifyStreamListener listener){
        this.streamListener = listener;
    }

    private CCAtlasClient.OnBarLeyClientObserver clientObserver = new CCAtlasClient.OnBarLeyClientObserver() {


        @Override
        public void onServerDisconnected() {
        }

        @Override
        public void onStreamAdded(CCStream remoteStream) {
            LogUtil.i(TAG, "onStreamAdded");
            // Type 2 is the mixed stream. It is only logged and never offered for subscription.
            if(remoteStream.getStreamType() == 2){
                LogUtil.i(TAG, "current RemoteStream is RemoteMixedStream");
            }else{
                // Our own published stream coming back means publishing succeeded, so the result
                // "1" and the local stream id are reported to the server. The user is now on the
                // mic, so a later 3 to 0 change is reported once as onDownMai.
                if(remoteStream.isRemoteIsLocal()){
                    LogUtil.i(TAG, "current RemoteStream is local stream");
                    downMaiPending = true;
                    api.submitSpeakResult(atlasClient.getInteractBean().getUserId(), atlasClient.getRoomId(), "1",
                            atlasClient.getLocalStreamId(), new EasyCallback() {
                                @Override
                                public void onResponse(EasyCall call, EasyResponse response) {
                                    Log.i(TAG, "onResponse: " + response.string());
                                }

                                @Override
                                public void onFailure(EasyCall call, Throwable t) {
                                    Log.i(TAG, "onFailure: " + t.getMessage());
                                }
                            });
                } else{
                    LogUtil.i(TAG, "onStreamAdded current RemoteStream is lianmai stream [ "+remoteStream.getStreamId() + " ]");
                    addSubscribableStream(0,remoteStream,null);
                }
            }

        }

        @Override
        public void onStreamRemoved(CCStream remoteStream) {
            LogUtil.i(TAG, "onStreamRemoved current RemoteStream is lianmai stream [ " + remoteStream.getStreamId() + " ]");
            // Losing our own stream is treated as leaving the mic, so the server is told with
            // handsDown.
            if(remoteStream.isRemoteIsLocal()){
                LogUtil.i(TAG, "current RemoteStream is local stream");
                handsDown(null);
            }else{
                for(SubscribeRemoteStream subRemoteStream: atlasClient.mNotifyRemoteStreams){
                    if(subRemoteStream.getRemoteStream().getStreamId().equals(remoteStream.getStreamId())){
                        // For a role-0 stream owner, teacherDown is sent before the speaker is
                        // removed. A JSON failure there does not stop the removal.
                        if(subRemoteStream.getUserRole() == 0){
                            try {
                                atlasClient.teacherDown(subRemoteStream.getUserId());
                            } catch (JSONException e) {
                                //ignore
                            }
                        }
                        // kickUserFromSpeak does nothing unless the local role is 0, so on other
                        // clients only the local stream entries are cleaned up below.
                        kickUserFromSpeak(subRemoteStream.getUserId(),null);
                        break;
                    }
                }
                removeSubscribableStream(0,remoteStream,null);
            }
        }

        @Override
        public void onStreamError(String streamid, String errorMsg) {

        }
    };

    private CCAtlasClient.OnBarLeyListener barLeyListener = new CCAtlasClient.OnBarLeyListener() {
        @Override
        public void onRoomContext(String roomContextJson) {
            try {
                // The previous user list is captured before parsing replaces it, so that
                // removeLeftUserStreams can compare the old list with the new one and drop streams
                // of users who left.
                ArrayList<CCUser> oldUsers = null;
                if(roomContext != null){
                    oldUsers = roomContext.getOnLineUsers();
                }
                // A room snapshot whose timestamp is not newer than the last queue update is
                // dropped, so an older full snapshot cannot overwrite the fresher speaking-queue
                // state that onQueueMai already applied.
                long timestamp = ParseUtil.parseTimestamp(roomContextJson);
                if(timestamp <= lastQueueTimestamp){
                    return;
                }
                // The current context is passed in so the parser can build on it. After this line,
                // roomContext holds the new online user list.
                roomContext = ParseUtil.parseRoomContext(roomContextJson, roomContext, atlasClient.getInteractBean());
                removeLeftUserStreams(oldUsers);
                ArrayList<CCUser> users = roomContext.getOnLineUsers();
                for(CCUser user: users){
                    // Only the local non-teacher user is checked here. A move into status 2 from
                    // 0, 1 or 4 reports onUpMai with the previous status, unless the user is
                    // already marked as up.
                    if(user.getUserRole() != 0 && user.getUserId().equals(atlasClient.getInteractBean().getUserId()) &&
                            user.getLianmaiStatus() == 2){
                        if((user.getLianmaiStatusPre() == 0 || user.getLianmaiStatusPre() == 1 || user.getLianmaiStatusPre() == 4)
                                && maiStatusListener != null){
                            if(!user.isUpmai()){
                                maiStatusListener.onUpMai(user.getLianmaiStatusPre());
                            }

                        }
                    }
                    // onDownMai fires only while downMaiPending is set, and the flag is cleared
                    // first so that repeated snapshots showing the same 3 to 0 change report it
                    // once. The flag is left set when no listener is attached.
                    if(user.getUserRole() != 0 && user.getUserId().equals(atlasClient.getInteractBean().getUserId()) &&
                            user.getLianmaiStatus() == 0 && user.getLianmaiStatusPre() == 3 && downMaiPending){
                        if(maiStatusListener != null){
                            downMaiPending = false;
                            maiStatusListener.onDownMai();
                        }

                    }
                    // Every user in status 3 gets a stream entry. addSubscribableStream skips
                    // stream ids that were already notified and lists each stream once, so
                    // repeating this on each snapshot adds no duplicates.
                    if(user.getLianmaiStatus() == 3){
                        addSubscribableStream(1,null,user);
                    }
                }
                if(userListUpdateListener != null){
                    userListUpdateListener.onUpdateUserList(roomContext.getOnLineUsers());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onQueueMai(String queueMai) {
            try {
                // Queue updates are merged into an existing user list, so they are ignored until a
                // room context has arrived.
                if(roomContext == null || roomContext.getOnLineUsers() == null){
                    return;
                }
                ArrayList<CCUser> oldUsers = roomContext.getOnLineUsers();
                // This timestamp becomes the floor that onRoomContext compares against. Snapshots
                // at or below it are ignored after this point.
                lastQueueTimestamp = ParseUtil.parseTimestamp(queueMai);
                ArrayList<CCUser> users = ParseUtil.parseOnLineUsers(queueMai,roomContext.getOnLineUsers());
                roomContext.setOnLineUsers(users);
                removeLeftUserStreams(oldUsers);

                for (CCUser user : users) {
                    if(user.getLianmaiStatus() == 3){
                        addSubscribableStream(1,null,user);
                    }
                    // invitePending stays set only while the local user remains in status 4. Any
                    // other status re-arms it, so a later invitation is reported again.
                    if(user.getUserId().equals(atlasClient.getInteractBean().getUserId())
                            && user.getLianmaiStatus()!=4){
                        invitePending = false;
                    }
                    // A 0 to 4 change for the local user is an incoming invitation. invitePending
                    // keeps onInvite from firing again for the same invitation across repeated
                    // queue messages.
                    if (user.getLianmaiStatusPre() == 0 && user.getLianmaiStatus() == 4 &&
                            user.getUserId().equals(atlasClient.getInteractBean().getUserId()) && !invitePending) {
                        invitePending = true;
                        if (inviteListener != null) {
                            inviteListener.onInvite();
                        }
                    }
                    // A 4 to 0 change means the invitation was withdrawn before it was answered.
                    if (user.getLianmaiStatusPre() == 4 && user.getLianmaiStatus() == 0 &&
                            user.getUserId().equals(atlasClient.getInteractBean().getUserId())) {
                        if (inviteListener != null) {
                            inviteListener.onCancel();
                        }
                    }
                    // A user who drops from status 3 to 0 loses the stream entries built from the
                    // user list.
                    if(user.getLianmaiStatusPre() == 3 && user.getLianmaiStatus() == 0){
                        removeSubscribableStream(1,null,user);
                    }
                    if(user.getUserRole() != 0 && user.getUserId().equals(atlasClient.getInteractBean().getUserId()) &&
                            user.getLianmaiStatus() == 2){
                        if((user.getLianmaiStatusPre() == 0 || user.getLianmaiStatusPre() == 1 || user.getLianmaiStatusPre() == 4)
                                && maiStatusListener != null){
                            if(!user.isUpmai()){
                                maiStatusListener.onUpMai(user.getLianmaiStatusPre());
                            }

                        }
                    }
                    if(user.getUserRole() != 0 && user.getUserId().equals(atlasClient.getInteractBean().getUserId()) &&
                            user.getLianmaiStatus() == 0 && user.getLianmaiStatusPre() == 3 && downMaiPending){
                        if(maiStatusListener != null){
                            downMaiPending = false;
                            maiStatusListener.onDownMai();
                        }

                    }
                }
               if(queueMaiUpdateListener != null){
                   queueMaiUpdateListener.onUpdateBarLeyStatus(users);
               }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpdate(int mode) {
            if(speakModeUpdateListener != null){
                speakModeUpdateListener.onBarLeyMode(mode);
            }
        }

        @Override
        public void onHandup(String userid, boolean isHandup) {
            if(handupListener != null){
                handupListener.onHandupStatus(userid, isHandup);
            }
        }

        @Override
        public void onKickOut(String kick) {
            try {
                String kickOutUserId = BarLeyUtil.parseUserId(kick);
                if(TextUtils.isEmpty(kickOutUserId)){
                    return;
                }
                // An empty user id in the kick message is ignored. The listener is told only after
                // leaving succeeds.
                atlasClient.leave(new CCAtlasCallBack<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        if(kickOutListener != null){
                            kickOutListener.onKickOut();
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };



    private void removeLeftUserStreams(ArrayList<CCUser> oldUsers){
        if(roomContext == null || roomContext.getOnLineUsers() == null){
            return;
        }
        if(oldUsers != null && oldUsers.size()>0) {

            for (CCUser user: oldUsers){
                // contains relies on CCUser equality. Only users who were in status 3 in the old
                // list can own a notified stream.
                if (!roomContext.getOnLineUsers().contains(user)) {
                    if(user.getLianmaiStatus() == 3){
                        // The list is changed inside a for-each loop, so the loop must break right
                        // after the removal. Continuing the iteration would throw
                        // ConcurrentModificationException.
                        for(SubscribeRemoteStream remoteStream: atlasClient.mNotifyRemoteStreams){
                            if(remoteStream.getUserId().equals(user.getUserId())){
                                atlasClient.mNotifyRemoteStreams.remove(remoteStream);
                                if(streamListener != null){
                                    streamListener.onStreamRemoved(remoteStream.getRemoteStream());
                                }
                                break;
                            }
                        }
                    }
                }

            }
        }
    }


    /**
     * 添加可订阅的远程流
     * @param flag 0:由流事件添加  1:由上麦用户列表添加
     * @param remoteStream
     * @param streamUser
     */
    private synchronized void addSubscribableStream(int flag,CCStream remoteStream,CCUser streamUser) {
        if (roomContext == null || roomContext.getOnLineUsers() == null) {
            return;
        }
        if(flag == 0){
            // Returns early if this stream id was already notified, so the same stream event
            // cannot register twice.
            for(int i = 0; i < atlasClient.mNotifyRemoteStreams.size(); i++) {//防止重复添加
                if (atlasClient.mNotifyRemoteStreams.get(i).getRemoteStream().getStreamId().equals(remoteStream.getStreamId())) {
                    return;
                }
            }
            // A stream from a stream event is only published once an online user claims its stream
            // id. If no user matches yet, nothing is added here, and the status-3 path from the
            // user list can add it later.
            for (CCUser user : roomContext.getOnLineUsers()) {
                if (!TextUtils.isEmpty(user.getStreamId()) && remoteStream.getStreamId().equals(user.getStreamId())) {

                    SubscribeRemoteStream subscribeRemoteStream = new SubscribeRemoteStream();
                    subscribeRemoteStream.setRemoteStream(remoteStream);
                    subscribeRemoteStream.setUserRole(user.getUserRole());
                    subscribeRemoteStream.setUserId(user.getUserId());
                    subscribeRemoteStream.setUserName(user.getUserName());
                    subscribeRemoteStream.setAllowVideo(user.getUserSetting().isAllowVideo());
                    subscribeRemoteStream.setAllowAudio(user.getUserSetting().isAllowAudio());
                    subscribeRemoteStream.setAllowDraw(user.getUserSetting().isAllowDraw());
                    subscribeRemoteStream.setSetupTeacher(user.getUserSetting().isSetupTeacher());
                    subscribeRemoteStream.setLock(user.isLock());
                    // Streams go into mSubableRemoteStreams in every case. They go into
                    // mNotifyRemoteStreams, and listeners are told, only when a stream listener is
                    // attached.
                    atlasClient.mSubableRemoteStreams.add(subscribeRemoteStream);

                    if (streamListener != null) {
                        LogUtil.i(TAG, "notify from atlas");
                        atlasClient.mNotifyRemoteStreams.add(subscribeRemoteStream);
                        streamListener.onStreamAllowSub(subscribeRemoteStream.getRemoteStream());
                    }
                }
            }
        }else{
            // A user without a stream id has nothing to subscribe to yet.
            if(TextUtils.isEmpty(streamUser.getStreamId())){
                return;
            }
            for(SubscribeRemoteStream subscribeRemoteStream:atlasClient.mNotifyRemoteStreams){
                if(subscribeRemoteStream.getRemoteStream().getStreamId().equals(streamUser.getStreamId())){
                    return;
                }
            }
            // The stream object itself must already be known to the client. Users whose stream has
            // not arrived in mAllRemoteStreams are skipped until the stream event arrives.
            for(CCStream stream:atlasClient.mAllRemoteStreams){
                if (streamUser.getStreamId().equals(stream.getStreamId())) {
                    SubscribeRemoteStream subscribeRemoteStream = new SubscribeRemoteStream();
                    subscribeRemoteStream.setRemoteStream(stream);
                    //添加订阅流的权限
                    subscribeRemoteStream.setUserRole(streamUser.getUserRole());
                    subscribeRemoteStream.setUserId(streamUser.getUserId());
                    subscribeRemoteStream.setUserName(streamUser.getUserName());
                    subscribeRemoteStream.setAllowVideo(streamUser.getUserSetting().isAllowVideo());
                    subscribeRemoteStream.setAllowAudio(streamUser.getUserSetting().isAllowAudio());
                    subscribeRemoteStream.setAllowDraw(streamUser.getUserSetting().isAllowDraw());
                    subscribeRemoteStream.setSetupTeacher(streamUser.getUserSetting().isSetupTeacher());
                    subscribeRemoteStream.setLock(streamUser.isLock());
                    // A stream listed earlier while no listener was attached is not listed twice.
                    boolean listed = false;
                    for(SubscribeRemoteStream subable:atlasClient.mSubableRemoteStreams){
                        listed |= stream.getStreamId().equals(subable.getRemoteStream().getStreamId());
                    }
                    if(!listed){
                        atlasClient.mSubableRemoteStreams.add(subscribeRemoteStream);
                    }
                    if (streamListener != null) {
                        LogUtil.i(TAG, "notify from pusher");
                        atlasClient.mNotifyRemoteStreams.add(subscribeRemoteStream);
                        streamListener.onStreamAllowSub(subscribeRemoteStream.getRemoteStream());
                    }
                }
            }
        }

    }

    private synchronized void removeSubscribableStream(int flag,CCStream remoteStream,CCUser user){
        // flag 0 removes by stream id from all three lists. flag 1 finds the user's notified entry
        // and then uses its stream id for the other two lists.
        if(flag == 0){
            for(int i = 0; i < atlasClient.mAllRemoteStreams.size(); i++){
                if(atlasClient.mAllRemoteStreams.get(i).getStreamId().equals(remoteStream.getStreamId())){
                    atlasClient.mAllRemoteStreams.remove(i);
                    break;
                }
            }

            for(int i = 0; i < atlasClient.mSubableRemoteStreams.size(); i++){
                if(remoteStream.getStreamId().equals(atlasClient.mSubableRemoteStreams.get(i).getRemoteStream().getStreamId())){
                    atlasClient.mSubableRemoteStreams.remove(i);
                    break;
                }
            }

            for(int i = 0; i < atlasClient.mNotifyRemoteStreams.size(); i++){
                SubscribeRemoteStream stream = atlasClient.mNotifyRemoteStreams.get(i);
                if(stream.getRemoteStream().getStreamId().equals(remoteStream.getStreamId())){
                    if(streamListener != null){
                        // The entry is removed from the notify list only when a listener is
                        // attached, which matches the condition under which it was added.
                        atlasClient.mNotifyRemoteStreams.remove(i);
                        streamListener.onStreamRemoved(stream.getRemoteStream());
                    }
                    break;
                }
            }
        }else{

            String removeId = null;
            for(SubscribeRemoteStream subscribeRemoteStream: atlasClient.mNotifyRemoteStreams){
                if(subscribeRemoteStream.getUserId().equals(user.getUserId())){
                    if(streamListener != null){
                        // break below is required because the list is modified during a for-each
                        // loop.
                        atlasClient.mNotifyRemoteStreams.remove(subscribeRemoteStream);
                        streamListener.onStreamRemoved(subscribeRemoteStream.getRemoteStream());
                    }
                    removeId = subscribeRemoteStream.getRemoteStream().getStreamId();
                    break;
                }
            }
            // If the user had no notified entry, removeId stays null and the other lists are left
            // alone.
            if(!TextUtils.isEmpty(removeId)){
                for(int i = 0; i < atlasClient.mAllRemoteStreams.size(); i++){

                    if(atlasClient.mAllRemoteStreams.get(i).getStreamId().equals(removeId)){
                        atlasClient.mAllRemoteStreams.remove(i);
                        break;
                    }
                }
                for(int i = 0; i < atlasClient.mSubableRemoteStreams.size(); i++){
                    if(removeId.equals(atlasClient.mSubableRemoteStreams.get(i).getRemoteStream().getStreamId())){
                        atlasClient.mSubableRemoteStreams.remove(i);
                        break;
                    }
                }
            }

        }
    }

    /**
     * 老师将用户踢出房间
     * @param userId
     */
    public boolean kickUserFromRoom(@NonNull String userId){
        // Returns true only for role 0 when the kick message was built without a JSON error.
        if(atlasClient.getRole() == 0){
            try {
                atlasClient.kickOut(userId);
                return true;
            } catch (JSONException e) {
                LogUtil.e(TAG,e.getMessage());
            }
        }
        return false;
    }

    public void setOnNotifyMaiStatusLisnter(OnNotifyMaiStatusLisnter onNotifyMaiStatusLisnter){
        this.maiStatusListener = onNotifyMaiStatusLisnter;
    }

    public void setOnNotifyInviteListener(OnNotifyInviteListener listener){
        this.inviteListener = listener;
    }

    public void setOnQueueMaiUpdateListener(OnQueueMaiUpdateListener listener){
        this.queueMaiUpdateListener = listener;
    }

    public void setOnSpeakModeUpdateListener(OnSpeakModeUpdateListener listener){
        this.speakModeUpdateListener = listener;
    }

    public void setOnHandupListener(OnHandupListener listener){
        this.handupListener = listener;
    }

    public void setOnUserListUpdateListener(OnUserListUpdateListener listener){
        this.userListUpdateListener = listener;
    }

    public void setOnKickOutListener(OnKickOutListener listener){
        this.kickOutListener = listener;
    }

    /**
     * Drops the singleton. The next getInstance builds a new manager, which registers its
     * observers with the client again.
     */
    public void reset(){
        instance = null;
    }


    public interface OnNotifyMaiStatusLisnter {

        /**
         * status is the previous mic status, which is 0, 1 or 4.
         */
        void onUpMai(int status);

        void onDownMai();

    }

    public interface OnNotifyInviteListener{
        void onInvite();
        void onCancel();
    }

    public interface OnQueueMaiUpdateListener{
        void onUpdateBarLeyStatus(ArrayList<CCUser> users);
    }

    public interface OnSpeakModeUpdateListener{
        void onBarLeyMode(int mode);
    }

    public interface OnHandupListener{
        /**
         *
         * @param userid
         * @param isHandup true: 举手 false: 取消举手
         */
        void onHandupStatus(String userid, boolean isHandup);
    }

    public interface OnUserListUpdateListener{
        void onUpdateUserList(ArrayList<CCUser> users);
    }

    public interface OnKickOutListener{
        void onKickOut();
    }
}
