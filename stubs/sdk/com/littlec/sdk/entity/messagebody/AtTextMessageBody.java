/*
 * Stand-in for the littlec IM SDK's text body with @mentions (com.littlec.sdk.entity.messagebody.AtTextMessageBody).
 */
package com.littlec.sdk.entity.messagebody;

import java.util.List;

public class AtTextMessageBody extends TextMessageBody {
    private final List<String> atUsernames;

    public AtTextMessageBody(String content, List<String> atUsernames) {
        super(content);
        this.atUsernames = atUsernames;
    }

    public List<String> getAtUsernames() {
        return atUsernames;
    }
}
