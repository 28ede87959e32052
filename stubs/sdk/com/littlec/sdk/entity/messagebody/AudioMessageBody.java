/*
 * Stand-in for the littlec IM SDK's voice body (com.littlec.sdk.entity.messagebody.AudioMessageBody): a recorded file
 * and its length in seconds; after upload it carries the remote address.
 */
package com.littlec.sdk.entity.messagebody;

import java.io.File;

public class AudioMessageBody extends FileMessageBody {
    private final int duration;

    public AudioMessageBody(File localFile, int duration) {
        super(localFile);
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }
}
