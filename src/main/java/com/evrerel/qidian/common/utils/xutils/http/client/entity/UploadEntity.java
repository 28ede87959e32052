/*
 * Lets an entity be handed a RequestCallBackHandler after it has been constructed.
 */
package com.evrerel.qidian.common.utils.xutils.http.client.entity;

import com.evrerel.qidian.common.utils.xutils.http.callback.RequestCallBackHandler;

public interface UploadEntity {
    void setCallBackHandler(RequestCallBackHandler callBackHandler);
}
