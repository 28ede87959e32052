/*
 * Stand-in for the umeng social SDK's share platforms (the SDK is not served); written from this app's calls.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
