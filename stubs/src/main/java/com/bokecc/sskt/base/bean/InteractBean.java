// Stand-in for the classroom SDK (not served by any registry): what the room tells the client of
// the local user and the room's speak settings.
package com.bokecc.sskt.base.bean;

public class InteractBean {

    private String userId;
    private int lianmaiMode;
    private int roomMaxMaiCount;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getLianmaiMode() {
        return lianmaiMode;
    }

    public void setLianmaiMode(int lianmaiMode) {
        this.lianmaiMode = lianmaiMode;
    }

    public int getRoomMaxMaiCount() {
        return roomMaxMaiCount;
    }

    public void setRoomMaxMaiCount(int roomMaxMaiCount) {
        this.roomMaxMaiCount = roomMaxMaiCount;
    }
}
