// Stand-in for the classroom SDK (not served by any registry): a room snapshot's online users.
package com.bokecc.sskt.base.bean;

import java.util.ArrayList;

public class RoomContext {

    private ArrayList<CCUser> onLineUsers;

    public ArrayList<CCUser> getOnLineUsers() {
        return onLineUsers;
    }

    public void setOnLineUsers(ArrayList<CCUser> onLineUsers) {
        this.onLineUsers = onLineUsers;
    }
}
