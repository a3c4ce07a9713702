// Stand-in for the classroom SDK (not served by any registry): reads the room server's messages.
// The real server's format is not known here; this stand-in reads a plain JSON format of its own.
// A room snapshot and a queue update both carry the time they were made and every online user;
// a snapshot also carries the speak mode and the max mic count:
//   {"time": 1700000000000, "mode": 1, "maxMaiCount": 4,
//    "users": [{"id": "u1", "name": "Ann", "role": 1, "status": 3, "streamId": "st1",
//               "lock": false, "upmai": false, "allowVideo": true, "allowAudio": true,
//               "allowDraw": false, "setupTeacher": false}]}
// time, users and each user's id are required; a user's other fields default to empty, 0 or false.
package com.bokecc.sskt.base.util;

import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.InteractBean;
import com.bokecc.sskt.base.bean.RoomContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class ParseUtil {

    private ParseUtil() {
    }

    public static long parseTimestamp(String json) throws JSONException {
        return new JSONObject(json).getLong("time");
    }

    /**
     * The message's users, each with its previous status taken from the same user in old
     * (0 for a newcomer).
     */
    public static ArrayList<CCUser> parseOnLineUsers(String json, ArrayList<CCUser> old) throws JSONException {
        return parseUsers(new JSONObject(json), old);
    }

    /**
     * The snapshot's users against old's; the speak mode and max mic count it carries go into bean.
     */
    public static RoomContext parseRoomContext(String json, RoomContext old, InteractBean bean) throws JSONException {
        JSONObject message = new JSONObject(json);
        RoomContext roomContext = new RoomContext();
        roomContext.setOnLineUsers(parseUsers(message, old == null ? null : old.getOnLineUsers()));
        bean.setLianmaiMode(message.optInt("mode", bean.getLianmaiMode()));
        bean.setRoomMaxMaiCount(message.optInt("maxMaiCount", bean.getRoomMaxMaiCount()));
        return roomContext;
    }

    private static ArrayList<CCUser> parseUsers(JSONObject message, ArrayList<CCUser> old) throws JSONException {
        JSONArray array = message.getJSONArray("users");
        ArrayList<CCUser> users = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject user = array.getJSONObject(i);
            String userId = user.getString("id");
            int statusPre = 0;
            if (old != null) {
                for (CCUser oldUser : old) {
                    if (oldUser.getUserId().equals(userId)) {
                        statusPre = oldUser.getLianmaiStatus();
                    }
                }
            }
            users.add(new CCUser(userId, user.optString("name"), user.optInt("role"), user.optInt("status"),
                    statusPre, user.optString("streamId"), user.optBoolean("lock"), user.optBoolean("upmai"),
                    new CCUser.UserSetting(user.optBoolean("allowVideo"), user.optBoolean("allowAudio"),
                            user.optBoolean("allowDraw"), user.optBoolean("setupTeacher"))));
        }
        return users;
    }
}
