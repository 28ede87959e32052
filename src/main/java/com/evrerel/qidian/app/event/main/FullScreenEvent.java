package com.evrerel.qidian.app.event.main;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 全屏事件，此事件仅用于 main 和 login 模块之间通信。
 */
public class FullScreenEvent implements IEventType {
    public static final int TYPE_LOGIN_BY_OTHER = 0;
    public static final int TYPE_GRANT_OF_EXPIRED = 1;
    /**
     * Defaults to TYPE_LOGIN_BY_OTHER, but the only constructor always overwrites it with the
     * caller's value.
     */
    private int mType = TYPE_LOGIN_BY_OTHER;

    /**
     * @param type 全屏事件类型。{@link #TYPE_LOGIN_BY_OTHER}或
     *             {@link #TYPE_GRANT_OF_EXPIRED}
     */
    public FullScreenEvent(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
