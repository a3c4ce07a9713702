// Stand-in for the classroom SDK (not served by any registry): its HTTP client, handed on to OkHttp.
// A call is a GET of the base URL followed by the path, with the options' params as its query.
package com.bokecc.sskt.base.net;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class EasyOKHttp {

    private final OkHttpClient client = new OkHttpClient();
    private final String baseUrl;

    private EasyOKHttp(Builder builder) {
        this.baseUrl = builder.baseUrl;
    }

    public EasyCall createCall(String path, EasyOptions options) {
        HttpUrl.Builder url = HttpUrl.get(baseUrl + path).newBuilder();
        for (Map.Entry<String, Object> param : options.getParams().entrySet()) {
            Object value = param.getValue();
            url.addQueryParameter(param.getKey(), value == null ? null : value.toString());
        }
        return new EasyCall(client.newCall(new Request.Builder().url(url.build()).build()));
    }

    public static class Builder {

        private String baseUrl;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public EasyOKHttp build() {
            return new EasyOKHttp(this);
        }
    }
}
