/*
 * Defines location setup, a last-known location lookup and listener-based location requests.
 */
package com.evrerel.qidian.common.location.Interface;

/**
 * 定位功能的接口
 */
public interface IMLocationManager {

    /**
     * 初始化相关内容
     */
    void init();

    MLocation getLasttLocation();

    void getLocation(IMLocationListener listener);

}
