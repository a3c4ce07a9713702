// Stand-in for the classroom SDK (not served by any registry): the room client. The room server,
// the media streams and the renderer are not rebuilt. What the SDK learns when an app joins a room
// is set by the caller; the messages that would go to the room server are kept in a list; the
// dispatch methods play the room server's side, handing the kept observer and listener its events.
package com.bokecc.sskt.base;

import com.bokecc.sskt.base.bean.InteractBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CCAtlasClient {

    private static final CCAtlasClient instance = new CCAtlasClient();

    public final ArrayList<CCStream> mAllRemoteStreams = new ArrayList<>();
    public final ArrayList<SubscribeRemoteStream> mSubableRemoteStreams = new ArrayList<>();
    public final ArrayList<SubscribeRemoteStream> mNotifyRemoteStreams = new ArrayList<>();

    private final List<String> sentMessages = new ArrayList<>();
    private boolean barLeyClass;
    private OnBarLeyClientObserver barLeyClientObserver;
    private OnBarLeyListener barLeyListener;

    /** 0 teacher, 1 student. */
    private int role;
    private boolean roomLive;
    private String roomId;
    private String localStreamId;
    private InteractBean interactBean = new InteractBean();

    private CCAtlasClient() {
    }

    public static CCAtlasClient getInstance() {
        return instance;
    }

    public void isBarLeyClass(boolean barLeyClass) {
        this.barLeyClass = barLeyClass;
    }

    public void setOnBarLeyClientObserver(OnBarLeyClientObserver observer) {
        this.barLeyClientObserver = observer;
    }

    public void setOnBarLeyListener(OnBarLeyListener listener) {
        this.barLeyListener = listener;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public boolean isRoomLive() {
        return roomLive;
    }

    public void setRoomLive(boolean roomLive) {
        this.roomLive = roomLive;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getLocalStreamId() {
        return localStreamId;
    }

    public void setLocalStreamId(String localStreamId) {
        this.localStreamId = localStreamId;
    }

    public InteractBean getInteractBean() {
        return interactBean;
    }

    public void setInteractBean(InteractBean interactBean) {
        this.interactBean = interactBean;
    }

    public void handup(boolean isHandup, String userId) throws JSONException {
        send(message("handup", userId).put("handup", isHandup));
    }

    public void teacherDown(String userId) throws JSONException {
        send(message("teacher_down", userId));
    }

    public void kickOut(String userId) throws JSONException {
        send(message("kick_out", userId));
    }

    /** The messages sent to the room server, oldest first. */
    public List<String> getSentMessages() {
        return sentMessages;
    }

    public void leave(CCAtlasCallBack<Void> callBack) {
        roomId = null;
        roomLive = false;
        if (callBack != null) {
            callBack.onSuccess(null);
        }
    }

    private static JSONObject message(String action, String userId) throws JSONException {
        return new JSONObject().put("action", action).put("userId", userId);
    }

    private void send(JSONObject message) {
        sentMessages.add(message.toString());
    }

    // The room server's side.

    public void dispatchStreamAdded(CCStream stream) {
        if (!stream.isRemoteIsLocal()) {
            mAllRemoteStreams.add(stream);
        }
        if (barLeyClientObserver != null) {
            barLeyClientObserver.onStreamAdded(stream);
        }
    }

    public void dispatchStreamRemoved(CCStream stream) {
        if (barLeyClientObserver != null) {
            barLeyClientObserver.onStreamRemoved(stream);
        }
    }

    public void dispatchRoomContext(String roomContext) {
        if (barLeyListener != null) {
            barLeyListener.onRoomContext(roomContext);
        }
    }

    public void dispatchQueueMai(String queueMai) {
        if (barLeyListener != null) {
            barLeyListener.onQueueMai(queueMai);
        }
    }

    public void dispatchUpdate(int mode) {
        if (barLeyListener != null) {
            barLeyListener.onUpdate(mode);
        }
    }

    public void dispatchHandup(String userId, boolean isHandup) {
        if (barLeyListener != null) {
            barLeyListener.onHandup(userId, isHandup);
        }
    }

    public void dispatchKickOut(String kick) {
        if (barLeyListener != null) {
            barLeyListener.onKickOut(kick);
        }
    }

    public interface OnNotifyStreamListener {
        void onStreamAllowSub(CCStream stream);

        void onStreamRemoved(CCStream stream);
    }

    public interface OnBarLeyClientObserver {
        void onServerDisconnected();

        void onStreamAdded(CCStream stream);

        void onStreamRemoved(CCStream stream);

        void onStreamError(String streamId, String errorMsg);
    }

    public interface OnBarLeyListener {
        void onRoomContext(String roomContext);

        void onQueueMai(String queueMai);

        void onUpdate(int mode);

        void onHandup(String userId, boolean isHandup);

        void onKickOut(String kick);
    }
}
