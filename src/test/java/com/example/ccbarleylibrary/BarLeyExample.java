package com.example.ccbarleylibrary;

import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.bean.InteractBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * What an app does: a student in a live room raises a hand and hears the teacher's approval come
 * in through a queue update. The API server is played by a MockWebServer on this machine and the
 * room by the SDK stand-in's server side. Not part of the default test run:
 * mvn -q test -Dtest=BarLeyExample
 */
@RunWith(RobolectricTestRunner.class)
public class BarLeyExample {

    @Test
    public void studentRaisesHandAndGoesUp() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{\"result\":\"OK\"}"));
            // Points the library's API requests at the mock server; it must be set before handsup
            // sends its request.
            System.setProperty("ccbarley.api.baseUrl", server.url("/").toString());

            // What the app learns on joining the room.
            CCAtlasClient client = CCAtlasClient.getInstance();
            client.setRole(1);
            client.setRoomLive(true);
            client.setRoomId("room1");
            InteractBean bean = new InteractBean();
            bean.setUserId("s1");
            bean.setLianmaiMode(1);
            bean.setRoomMaxMaiCount(4);
            client.setInteractBean(bean);

            CCBarLeyManager manager = CCBarLeyManager.getInstance();
            manager.setOnNotifyMaiStatusLisnter(new CCBarLeyManager.OnNotifyMaiStatusLisnter() {
                @Override
                public void onUpMai(int status) {
                    System.out.println("app heard: the teacher approved, going up the mic from status " + status);
                }

                @Override
                public void onDownMai() {
                    System.out.println("app heard: down from the mic");
                }
            });
            // The snapshot gives s1 status 0 before the hand goes up. Its time of 1 stays below
            // the later queue updates, so none of them is dropped as older.
            client.dispatchRoomContext("{\"time\":1,\"users\":[{\"id\":\"s1\",\"role\":1,\"status\":0}]}");

            final CountDownLatch answered = new CountDownLatch(1);
            manager.handsup(new CCBarLeyCallBack<Void>() {
                @Override
                public void onSuccess(Void unused) {
                    System.out.println("app heard: hand raised");
                    answered.countDown();
                }

                @Override
                public void onFailure(String errMsg) {
                    System.out.println("app heard: hand not raised: " + errMsg);
                    answered.countDown();
                }
            });
            // Either callback releases the latch. If neither comes, the wait ends after 5 seconds
            // and the example goes on.
            answered.await(5, TimeUnit.SECONDS);
            // Blocks until the speak request reaches the mock server.
            System.out.println("server got: " + server.takeRequest().getPath());

            // Status 1 to 2 is the teacher's approval. onUpMai hears the previous status, so it
            // prints 1.
            client.dispatchQueueMai("{\"time\":2,\"users\":[{\"id\":\"s1\",\"role\":1,\"status\":1}]}");
            client.dispatchQueueMai("{\"time\":3,\"users\":[{\"id\":\"s1\",\"role\":1,\"status\":2}]}");
        }
    }
}
