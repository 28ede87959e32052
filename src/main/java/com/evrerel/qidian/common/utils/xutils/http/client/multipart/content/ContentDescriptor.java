package com.evrerel.qidian.common.utils.xutils.http.client.multipart.content;

/**
 * Describes the content of a multipart part (ContentBody).
 */
public interface ContentDescriptor {
}
