/*
 * Stand-in for the littlec IM SDK's text body (com.littlec.sdk.entity.messagebody.TextMessageBody).
 */
package com.littlec.sdk.entity.messagebody;

public class TextMessageBody extends MessageBody {
    private final String content;

    public TextMessageBody(String content) {
        this.content = content;
    }

    @Override
    public String getContent() {
        return content;
    }
}
