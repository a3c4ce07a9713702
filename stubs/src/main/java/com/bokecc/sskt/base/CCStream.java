// Stand-in for the classroom SDK (not served by any registry): a media stream, without its media.
package com.bokecc.sskt.base;

public class CCStream {

    private final String streamId;
    /** 2 is the mixed stream. */
    private final int streamType;
    private final boolean remoteIsLocal;

    public CCStream(String streamId, int streamType, boolean remoteIsLocal) {
        this.streamId = streamId;
        this.streamType = streamType;
        this.remoteIsLocal = remoteIsLocal;
    }

    public String getStreamId() {
        return streamId;
    }

    public int getStreamType() {
        return streamType;
    }

    public boolean isRemoteIsLocal() {
        return remoteIsLocal;
    }
}
