/*
 * Seven levels declared from UI_TOP through DEFAULT to BG_LOW, so their ordinals rise in that
 * order.
 */
package com.evrerel.qidian.common.utils.xutils.task;

public enum Priority {
    UI_TOP, UI_NORMAL, UI_LOW,
    DEFAULT,
    BG_TOP, BG_NORMAL, BG_LOW
}
