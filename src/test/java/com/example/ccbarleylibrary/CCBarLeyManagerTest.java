/*
 * Drives CCBarLeyManager end to end under Robolectric. Each test first sets up the CCAtlasClient
 * singleton as student s1 in live room room1, calls one manager job, then checks the HTTP request
 * that reached a shared MockWebServer and the line the Recorder got from the callback. Room events
 * are fed in through the stub client's dispatch methods, and what the manager's listeners hear is
 * gathered in heard and compared as text. The server, its reply body and the clock behind the
 * snapshot times are static and live across tests, so setup resets the reply, the client's stream
 * lists and the manager before every test.
 */
package com.example.ccbarleylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.CCStream;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.InteractBean;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Drives CCBarLeyManager as an app does: the room is played by the SDK stand-in's server side and
 * the API server by a MockWebServer on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class CCBarLeyManagerTest {

    /**
     * The only reply parseLianmaiJson accepts as success; setup restores it because some tests
     * switch to a FAIL reply.
     */
    private static final String OK = "{\"result\":\"OK\"}";

    private static MockWebServer server;
    /**
     * Body the dispatcher returns for every request. It is volatile because tests set it on the
     * test thread while the server answers on its own threads.
     */
    private static volatile String reply;
    /**
     * Rising time stamp used by room(). It is never reset, so every snapshot or queue update built
     * later in a run is newer than any built earlier, even across tests.
     */
    private static long clock;

    private CCAtlasClient client;
    private CCBarLeyManager manager;
    /**
     * JUnit makes a new instance for each test method, so results left unread by one test never
     * reach the next.
     */
    private final Recorder callBack = new Recorder();
    private final List<String> heard = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MockWebServer();
        // A dispatcher is used rather than enqueued responses, so any number of requests,
        // including follow-up ones the manager sends by itself, all get the current reply.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(reply);
            }
        });
        server.start();
        // The manager's API calls are pointed at the mock server through this property, which is
        // set once for the whole class.
        System.setProperty("ccbarley.api.baseUrl", server.url("/").toString());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @Before
    public void joinLiveRoomAsStudent() {
        // Reset here because a test that set a FAIL reply would otherwise leave it for the next
        // test.
        reply = OK;
        client = CCAtlasClient.getInstance();
        // The client is a singleton, so its stream lists keep entries from earlier tests unless
        // cleared; the tests that expect them to be empty rely on this.
        client.mAllRemoteStreams.clear();
        client.mSubableRemoteStreams.clear();
        client.mNotifyRemoteStreams.clear();
        client.setRole(1);
        client.setRoomLive(true);
        client.setRoomId("room1");
        client.setLocalStreamId("local1");
        InteractBean bean = new InteractBean();
        bean.setUserId("s1");
        bean.setLianmaiMode(1);
        bean.setRoomMaxMaiCount(4);
        client.setInteractBean(bean);
        // The manager is a singleton too; it is reset before being fetched so that what it learned
        // in an earlier test does not carry over.
        CCBarLeyManager.getInstance().reset();
        manager = CCBarLeyManager.getInstance();
    }

    /**
     * Role 0 is the teacher; t1 is the id that then appears as presenter in invite and certain
     * requests.
     */
    private void becomeTeacher() {
        client.setRole(0);
        client.getInteractBean().setUserId("t1");
    }

    // Student jobs

    @Test
    public void handsupRequestsToSpeak() throws Exception {
        manager.handsup(callBack);
        assertRequest("api/user/speak/request", "roomid", "room1", "userid", "s1");
        assertEquals("ok", callBack.next());
    }

    @Test
    public void handsupFailReplyReportsFailureAndWithdraws() throws Exception {
        // A FAIL reply makes handsup report errorMsg and then send a speak/cancel of its own.
        // assertRequest takes requests in arrival order, so the cancel must be the second request.
        reply = "{\"result\":\"FAIL\",\"errorMsg\":\"queue full\"}";
        manager.handsup(callBack);
        assertRequest("api/user/speak/request", "userid", "s1");
        assertEquals("fail: queue full", callBack.next());
        assertRequest("api/user/speak/cancel", "roomid", "room1", "userid", "s1");
    }

    @Test
    public void handsUpCancelLeavesTheQueue() throws Exception {
        // The student is put in the queue (status 1) first; statuses 2 and 3 refuse a cancel, as
        // the rules test shows.
        client.dispatchRoomContext(room(user("s1", 1, 1)));
        manager.handsUpCancel(callBack);
        assertRequest("api/user/speak/cancel", "roomid", "room1", "userid", "s1");
        assertEquals("ok", callBack.next());
    }

    @Test
    public void acceptTeacherInviteAccepts() throws Exception {
        manager.acceptTeacherInvite(callBack);
        assertRequest("api/user/speak/accept", "roomid", "room1", "userid", "s1");
        assertEquals("ok", callBack.next());
    }

    @Test
    public void refuseTeacherInviteReportsAFailReply() throws Exception {
        // Without errorMsg or string, the reason field becomes the failure text.
        reply = "{\"result\":\"FAIL\",\"reason\":\"no invitation\"}";
        manager.refuseTeacherInvite(callBack);
        assertRequest("api/user/speak/cancel", "roomid", "room1", "userid", "s1");
        assertEquals("fail: no invitation", callBack.next());
    }

    @Test
    public void handsDownLeavesTheMic() throws Exception {
        manager.handsDown(callBack);
        assertRequest("api/user/speak/down", "roomid", "room1", "userid", "s1");
        assertEquals("ok", callBack.next());
    }

    @Test
    public void studentHandupSendsHandUpAndDown() throws Exception {
        // Studenthandup works only in mode 3; in mode 1, which setup uses, it is refused. It sends
        // room messages, not HTTP requests.
        client.getInteractBean().setLianmaiMode(3);
        manager.Studenthandup(true, callBack);
        assertEquals("ok", callBack.next());
        manager.Studenthandup(false, callBack);
        assertEquals("ok", callBack.next());
        List<String> sent = client.getSentMessages();
        // The sent list belongs to the singleton and is never cleared, so the two messages of this
        // test are read from its end.
        JSONObject up = new JSONObject(sent.get(sent.size() - 2));
        JSONObject down = new JSONObject(sent.get(sent.size() - 1));
        assertEquals("handup", up.getString("action"));
        assertEquals("s1", up.getString("userId"));
        assertTrue(up.getBoolean("handup"));
        assertFalse(down.getBoolean("handup"));
    }

    // Teacher jobs

    @Test
    public void inviteUserSpeakInvitesTheStudent() throws Exception {
        becomeTeacher();
        manager.inviteUserSpeak("s1", callBack);
        assertRequest("api/user/speak/invite", "roomid", "room1", "presenter", "t1", "talker", "s1");
        assertEquals("ok", callBack.next());
    }

    @Test
    public void cancleInviteUserSpeakWithdrawsTheStudent() throws Exception {
        becomeTeacher();
        manager.cancleInviteUserSpeak("s1", callBack);
        assertRequest("api/user/speak/cancel", "roomid", "room1", "userid", "s1");
        assertEquals("ok", callBack.next());
    }

    @Test
    public void certainHandupApprovesTheStudent() throws Exception {
        becomeTeacher();
        manager.certainHandup("s1", callBack);
        assertRequest("api/user/speak/certain", "roomid", "room1", "presenter", "t1", "talker", "s1");
        assertEquals("ok", callBack.next());
    }

    @Test
    public void kickUserFromSpeakTakesTheStudentDown() throws Exception {
        becomeTeacher();
        manager.kickUserFromSpeak("s1", callBack);
        assertRequest("api/user/speak/down", "roomid", "room1", "userid", "s1");
        assertEquals("ok", callBack.next());
    }

    @Test
    public void setSpeakModeSendsTheServersMode() throws Exception {
        becomeTeacher();
        // setSpeakMode is refused while the room is live, so the room is taken off air first.
        client.setRoomLive(false);
        assertTrue(manager.setSpeakMode(0, callBack));
        // The manager's mode 0 goes out as classtype 2: the server numbers the modes differently.
        assertRequest("own/api/room/update", "classtype", "2", "userid", "t1", "live_roomid", "room1");
    }

    @Test
    public void kickUserFromRoomSendsTheKick() throws Exception {
        becomeTeacher();
        // Unlike the speak jobs, this returns its result at once and sends a kick_out room message
        // rather than an HTTP request.
        assertTrue(manager.kickUserFromRoom("s2"));
        List<String> sent = client.getSentMessages();
        JSONObject kick = new JSONObject(sent.get(sent.size() - 1));
        assertEquals("kick_out", kick.getString("action"));
        assertEquals("s2", kick.getString("userId"));
    }

    // Room events

    @Test
    public void snapshotReachesUserListListener() {
        manager.setOnUserListUpdateListener(users -> heard.add("users " + ids(users)));
        // The user-list listener gets the snapshot's users in the order the snapshot lists them.
        client.dispatchRoomContext(room(user("t1", 0, 0), user("s1", 1, 0)));
        assertEquals("[users t1,s1]", heard.toString());
    }

    @Test
    public void queueUpdateReachesQueueListener() {
        manager.setOnQueueMaiUpdateListener(users -> heard.add("queue " + ids(users)));
        // A snapshot comes first so the manager has an earlier state; the queue listener hears
        // only the update's users.
        client.dispatchRoomContext(room(user("s1", 1, 0)));
        client.dispatchQueueMai(room(user("s1", 1, 1), user("s2", 1, 1)));
        assertEquals("[queue s1,s2]", heard.toString());
    }

    @Test
    public void invitationIsHeardOnceThenItsWithdrawal() {
        manager.setOnNotifyInviteListener(new CCBarLeyManager.OnNotifyInviteListener() {
            @Override
            public void onInvite() {
                heard.add("invite");
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        });
        client.dispatchRoomContext(room(user("s1", 1, 0)));
        // Status 4 twice gives one invite: an unchanged status is not announced again. Moving from
        // 4 to 0 gives the cancel.
        client.dispatchQueueMai(room(user("s1", 1, 4)));
        client.dispatchQueueMai(room(user("s1", 1, 4)));
        client.dispatchQueueMai(room(user("s1", 1, 0)));
        assertEquals("[invite, cancel]", heard.toString());
    }

    @Test
    public void goingUpReachesOnUpMaiWithThePreviousStatus() {
        manager.setOnNotifyMaiStatusLisnter(maiListener());
        client.dispatchRoomContext(room(user("s1", 1, 1)));
        // onUpMai gets the status the user had before, 1 (queued), not the new status 2.
        client.dispatchQueueMai(room(user("s1", 1, 2)));
        assertEquals("[up 1]", heard.toString());
    }

    @Test
    public void localStreamBackSubmitsResultThenDownIsHeardOnce() throws Exception {
        // The listener is set after the first snapshot, so nothing is heard for the starting
        // status of 2.
        client.dispatchRoomContext(room(user("s1", 1, 2)));
        manager.setOnNotifyMaiStatusLisnter(maiListener());
        // The stream is marked as this client's own, so the stub keeps it out of
        // mAllRemoteStreams; the manager answers with speak/result, published 1, for the local
        // stream id.
        client.dispatchStreamAdded(new CCStream("local1", 0, true));
        assertRequest("api/user/speak/result", "roomid", "room1", "userid", "s1",
                "published", "1", "streamid", "local1");
        // Trace: from 3 to 0 gives the down. Neither the second rise to 3 nor the later, newer
        // snapshot back to 0 gives another down.
        client.dispatchQueueMai(room(user("s1", 1, 3)));
        client.dispatchQueueMai(room(user("s1", 1, 0)));
        client.dispatchQueueMai(room(user("s1", 1, 3)));
        client.dispatchRoomContext(room(user("s1", 1, 0)));
        assertEquals("[down]", heard.toString());
    }

    @Test
    public void modeChangeReachesModeListener() {
        manager.setOnSpeakModeUpdateListener(mode -> heard.add("mode " + mode));
        // The mode number reaches the listener unchanged.
        client.dispatchUpdate(3);
        assertEquals("[mode 3]", heard.toString());
    }

    @Test
    public void handupReachesHandupListener() {
        manager.setOnHandupListener((userId, isHandup) -> heard.add(userId + " " + isHandup));
        client.dispatchHandup("s2", true);
        assertEquals("[s2 true]", heard.toString());
    }

    @Test
    public void kickMessageLeavesTheRoomAndReachesKickOutListener() {
        manager.setOnKickOutListener(() -> heard.add("kicked"));
        // The kick names the student's own id, so the manager leaves the room; the stub's leave
        // clears the room id.
        client.dispatchKickOut("{\"userId\":\"s1\"}");
        assertEquals("[kicked]", heard.toString());
        assertNull(client.getRoomId());
    }

    @Test
    public void remoteStreamOfUserOnMicIsOfferedOnceThenRemoved() throws Exception {
        manager.setOnNotifyStreamListener(streamListener());
        // s2 is on the mic (status 3), and user() gives it stream id st-s2, so its stream is
        // offered for subscription. The repeated snapshot does not offer it again, and removal
        // empties both the client's lists.
        client.dispatchRoomContext(room(user("s1", 1, 0), user("s2", 1, 3)));
        CCStream stream = new CCStream("st-s2", 0, false);
        client.dispatchStreamAdded(stream);
        client.dispatchRoomContext(room(user("s1", 1, 0), user("s2", 1, 3)));
        client.dispatchStreamRemoved(stream);
        assertEquals("[sub st-s2, removed st-s2]", heard.toString());
        assertTrue(client.mAllRemoteStreams.isEmpty());
        assertTrue(client.mNotifyRemoteStreams.isEmpty());
    }

    // The rules the jobs rest on

    @Test
    public void roleModeLiveAndMaxMicChecksRefuseWithTheirMessages() throws Exception {
        // A room maximum of one mic makes handsup refuse with the message that co-hosting is
        // closed. The maximum stays at one for the rest of this test.
        client.getInteractBean().setRoomMaxMaiCount(1);
        manager.handsup(callBack);
        assertEquals("fail: 老师已关闭连麦功能", callBack.next());
        manager.Studenthandup(true, callBack);
        assertEquals("fail: 当前模式不支持该操作", callBack.next());
        manager.inviteUserSpeak("s2", callBack);
        assertEquals("fail: 没有权限", callBack.next());
        manager.kickUserFromSpeak("s2", callBack);
        assertEquals("fail: 没有权限", callBack.next());
        // A student asking while the room is live gets the live message rather than the permission
        // message, so setSpeakMode checks the live state before the role; at the end the same
        // call, made once the room is off air, gets the permission message.
        assertFalse(manager.setSpeakMode(1, callBack));
        assertEquals("fail: 直播中不支持该操作", callBack.next());
        assertFalse(manager.kickUserFromRoom("s2"));
        // A user going up (status 2) and a user already on the mic (status 3) are refused
        // cancelling with different messages.
        client.dispatchRoomContext(room(user("s1", 1, 2)));
        manager.handsUpCancel(callBack);
        assertEquals("fail: 正在上麦", callBack.next());
        client.dispatchQueueMai(room(user("s1", 1, 3)));
        manager.handsUpCancel(callBack);
        assertEquals("fail: 已经上麦成功", callBack.next());

        // Mode 0 refuses accepting an invite.
        client.getInteractBean().setLianmaiMode(0);
        manager.acceptTeacherInvite(callBack);
        assertEquals("fail: 当前模式不支持该操作", callBack.next());

        becomeTeacher();
        client.getInteractBean().setLianmaiMode(1);
        manager.handsup(callBack);
        assertEquals("fail: 没有权限", callBack.next());
        // Off air, a teacher's approval is refused with the not-started message.
        client.setRoomLive(false);
        manager.certainHandup("s2", callBack);
        assertEquals("fail: 直播未开始", callBack.next());
        client.setRole(1);
        assertFalse(manager.setSpeakMode(1, callBack));
        assertEquals("fail: 没有权限", callBack.next());

        // Every refusal here happens before any HTTP call, so after all of them the server must
        // have seen nothing.
        assertNull("a refused call reached the server", server.takeRequest(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void snapshotOlderThanTheLastQueueUpdateIsDropped() {
        // The snapshot is built, and so time-stamped, before the queue update but dispatched after
        // it. The user-list listener hears only the first snapshot: the queue update does not
        // reach it and the stale snapshot is dropped.
        manager.setOnUserListUpdateListener(users -> heard.add("users " + ids(users)));
        client.dispatchRoomContext(room(user("s1", 1, 0)));
        String older = room(user("s1", 1, 0));
        client.dispatchQueueMai(room(user("s1", 1, 1), user("s2", 1, 0)));
        client.dispatchRoomContext(older);
        assertEquals("[users s1]", heard.toString());
    }

    @Test
    public void streamsOfUsersWhoGoDownOrLeaveAreRemoved() {
        // s2 is removed because it goes down to status 0, and s3 because it is missing from the
        // next update. heard is cleared first to drop the two sub lines.
        manager.setOnNotifyStreamListener(streamListener());
        client.dispatchRoomContext(room(user("s2", 1, 3), user("s3", 1, 3)));
        client.dispatchStreamAdded(new CCStream("st-s2", 0, false));
        client.dispatchStreamAdded(new CCStream("st-s3", 0, false));
        heard.clear();
        client.dispatchQueueMai(room(user("s2", 1, 0), user("s3", 1, 3)));
        client.dispatchQueueMai(room(user("s2", 1, 0)));
        assertEquals("[removed st-s2, removed st-s3]", heard.toString());
        assertTrue(client.mNotifyRemoteStreams.isEmpty());
    }

    // Helpers

    private void assertRequest(String path, String... params) throws InterruptedException {
        // Requests are taken in arrival order, waiting up to five seconds; if none arrives, the
        // test fails naming the expected path.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no request for " + path, request);
        HttpUrl url = request.getRequestUrl();
        // The base URL is the server root, so every encoded path starts with a slash.
        assertEquals("/" + path, url.encodedPath());
        for (int i = 0; i < params.length; i += 2) {
            // params are name and value pairs; the parameter name doubles as the assertion
            // message. An odd count would run past the end of the array.
            assertEquals(params[i], params[i + 1], url.queryParameter(params[i]));
        }
    }

    private static String room(String... users) {
        // The first call in a run gives {"time":1,"users":[...]}. The time comes from the order in
        // which room() is called, not the order of dispatch.
        return "{\"time\":" + (++clock) + ",\"users\":[" + String.join(",", users) + "]}";
    }

    private static String user(String id, int role, int status) {
        // user("s2", 1, 3) gives {"id":"s2","role":1,"status":3,"streamId":"st-s2"}, matching the
        // CCStream ids the tests create.
        return "{\"id\":\"" + id + "\",\"role\":" + role + ",\"status\":" + status + ",\"streamId\":\"st-" + id + "\"}";
    }

    private static String ids(ArrayList<CCUser> users) {
        StringBuilder ids = new StringBuilder();
        for (CCUser user : users) {
            // A comma goes before every id but the first; an empty list gives an empty string.
            ids.append(ids.length() == 0 ? "" : ",").append(user.getUserId());
        }
        return ids.toString();
    }

    private CCBarLeyManager.OnNotifyMaiStatusLisnter maiListener() {
        return new CCBarLeyManager.OnNotifyMaiStatusLisnter() {
            @Override
            public void onUpMai(int status) {
                heard.add("up " + status);
            }

            @Override
            public void onDownMai() {
                heard.add("down");
            }
        };
    }

    private CCAtlasClient.OnNotifyStreamListener streamListener() {
        return new CCAtlasClient.OnNotifyStreamListener() {
            @Override
            public void onStreamAllowSub(CCStream stream) {
                heard.add("sub " + stream.getStreamId());
            }

            @Override
            public void onStreamRemoved(CCStream stream) {
                heard.add("removed " + stream.getStreamId());
            }
        };
    }

    /** Keeps what a callback heard, from whichever thread it came. */
    private static class Recorder implements CCBarLeyCallBack<Void> {

        /**
         * Results come out in the order the callbacks fired, one per next() call.
         */
        private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

        @Override
        public void onSuccess(Void unused) {
            results.add("ok");
        }

        @Override
        public void onFailure(String errMsg) {
            results.add("fail: " + errMsg);
        }

        String next() throws InterruptedException {
            // poll gives null after five seconds with no callback, so a silent job fails the
            // assertion instead of hanging the test.
            return results.poll(5, TimeUnit.SECONDS);
        }
    }
}
