/*
 * Stand-in for the littlec IM SDK's message body (com.littlec.sdk.entity.messagebody.MessageBody): the content is the
 * text of a text body, or the remote address of a media body once it is uploaded.
 */
package com.littlec.sdk.entity.messagebody;

public abstract class MessageBody {

    public abstract String getContent();
}
