/*
 * Callback that receives parsed results or failures from the moment request tasks.
 */
package com.evrerel.qidian.workmoments.parser;

public interface MomentParser {
    void onFinish(Object obj);

    void onFailed(Object object);
}
