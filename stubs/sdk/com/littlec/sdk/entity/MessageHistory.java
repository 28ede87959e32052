/*
 * Stand-in for the littlec IM SDK's history query (com.littlec.sdk.entity.MessageHistory): up to count messages of one
 * conversation (peer id or group id) before the message with the given guid; inverse = newest first.
 */
package com.littlec.sdk.entity;

public class MessageHistory {
    private final String id;
    private final String guid;
    private final int count;
    private boolean inverse;

    public MessageHistory(String id, String guid, int count) {
        this.id = id;
        this.guid = guid;
        this.count = count;
    }

    public void setInverse(boolean inverse) {
        this.inverse = inverse;
    }

    public String getId() {
        return id;
    }

    public String getGuid() {
        return guid;
    }

    public int getCount() {
        return count;
    }

    public boolean isInverse() {
        return inverse;
    }
}
