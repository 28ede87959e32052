package com.evrerel.qidian.common.location.Interface;

/**
 * 获取到经纬度后的回调接口
 */
public interface IMLocationListener {
    /**
     * 获取到LBS数据后的回调。
     */
    void onReciveLocation(double latitude,double longitude);
}
