// Stand-in for the classroom SDK (not served by any registry): one HTTP call, sent through OkHttp.
package com.bokecc.sskt.base.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class EasyCall {

    private final Call call;

    EasyCall(Call call) {
        this.call = call;
    }

    /**
     * Sends the call; the callback, which may be null, hears the body of a 2xx reply, or why there
     * was none.
     */
    public void enqueue(final EasyCallback callback) {
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call c, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code() + " " + r.message());
                    }
                    String body = r.body().string();
                    if (callback != null) {
                        callback.onResponse(EasyCall.this, new EasyResponse(body));
                    }
                } catch (IOException e) {
                    onFailure(c, e);
                }
            }

            @Override
            public void onFailure(Call c, IOException e) {
                if (callback != null) {
                    callback.onFailure(EasyCall.this, e);
                }
            }
        });
    }
}
