/*
 * Stand-in for the littlec IM SDK's system push (com.littlec.sdk.entity.SystemMessage): a typed push with a title and
 * a content the app parses by type.
 */
package com.littlec.sdk.entity;

public class SystemMessage {
    private final String type;
    private final String title;
    private final String content;

    public SystemMessage(String type, String title, String content) {
        this.type = type;
        this.title = title;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
