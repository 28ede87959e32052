/*
 * Holds one Type value, set once in the constructor and read through getType; Type separates
 * multi-select from the two detail-view taps.
 */
package com.evrerel.qidian.contact.utils;

public class ClickType {

    private Type type;

    public ClickType(Type anEnum) {
        this.type = anEnum;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        /**
         * 多选
         */
        SELECT,
        /**
         * 点击头像查看详情
         */
        DETAIL,
        /**
         * 点击联系人查看详情
         */
        SHORT
    }
}
