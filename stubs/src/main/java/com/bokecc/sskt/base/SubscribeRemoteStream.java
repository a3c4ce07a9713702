// Stand-in for the classroom SDK (not served by any registry): a remote stream that may be
// subscribed to, with its owner and the owner's rights.
package com.bokecc.sskt.base;

public class SubscribeRemoteStream {

    private CCStream remoteStream;
    private String userId;
    private String userName;
    private int userRole;
    private boolean allowVideo;
    private boolean allowAudio;
    private boolean allowDraw;
    private boolean setupTeacher;
    private boolean lock;

    public CCStream getRemoteStream() {
        return remoteStream;
    }

    public void setRemoteStream(CCStream remoteStream) {
        this.remoteStream = remoteStream;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public void setAllowVideo(boolean allowVideo) {
        this.allowVideo = allowVideo;
    }

    public void setAllowAudio(boolean allowAudio) {
        this.allowAudio = allowAudio;
    }

    public void setAllowDraw(boolean allowDraw) {
        this.allowDraw = allowDraw;
    }

    public void setSetupTeacher(boolean setupTeacher) {
        this.setupTeacher = setupTeacher;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }
}
