// Stand-in for the classroom SDK (not served by any registry): a user in the room, as the room
// server's messages describe it. Two users with the same user id are equal.
package com.bokecc.sskt.base.bean;

public class CCUser {

    private final String userId;
    private final String userName;
    /** 0 teacher, 1 student. */
    private final int userRole;
    private final int lianmaiStatus;
    private final int lianmaiStatusPre;
    private final String streamId;
    private final boolean lock;
    private final boolean upmai;
    private final UserSetting userSetting;

    public CCUser(String userId, String userName, int userRole, int lianmaiStatus, int lianmaiStatusPre,
                  String streamId, boolean lock, boolean upmai, UserSetting userSetting) {
        this.userId = userId;
        this.userName = userName;
        this.userRole = userRole;
        this.lianmaiStatus = lianmaiStatus;
        this.lianmaiStatusPre = lianmaiStatusPre;
        this.streamId = streamId;
        this.lock = lock;
        this.upmai = upmai;
        this.userSetting = userSetting;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserRole() {
        return userRole;
    }

    public int getLianmaiStatus() {
        return lianmaiStatus;
    }

    public int getLianmaiStatusPre() {
        return lianmaiStatusPre;
    }

    public String getStreamId() {
        return streamId;
    }

    public boolean isLock() {
        return lock;
    }

    public boolean isUpmai() {
        return upmai;
    }

    public UserSetting getUserSetting() {
        return userSetting;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CCUser && userId.equals(((CCUser) o).userId);
    }

    @Override
    public int hashCode() {
        return userId.hashCode();
    }

    public static class UserSetting {

        private final boolean allowVideo;
        private final boolean allowAudio;
        private final boolean allowDraw;
        private final boolean setupTeacher;

        public UserSetting(boolean allowVideo, boolean allowAudio, boolean allowDraw, boolean setupTeacher) {
            this.allowVideo = allowVideo;
            this.allowAudio = allowAudio;
            this.allowDraw = allowDraw;
            this.setupTeacher = setupTeacher;
        }

        public boolean isAllowVideo() {
            return allowVideo;
        }

        public boolean isAllowAudio() {
            return allowAudio;
        }

        public boolean isAllowDraw() {
            return allowDraw;
        }

        public boolean isSetupTeacher() {
            return setupTeacher;
        }
    }
}
