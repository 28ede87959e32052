/*
 * Resolves the adapter, 1v1 and conference server addresses and builds the HTTP URLs the SDK
 * calls. Addresses are read lazily from VoIPSharedPreferences into static caches. clear() drops
 * the caches, so the next getter rereads the stored values, and setAdapterHost writes both the
 * store and the cache. The port is never cached and is looked up per appkey, so appkey should be
 * set before the port is read or written.
 */
package com.mobile.voip.sdk.config;

import com.mobile.voip.sdk.constants.VoIPSharedPreferences;

public class VoIpConfig {

    public static final boolean LOG_OUT = true;//是否输出log
    public static final int DEFAULT_VOIP_DECODE = 8;//解码

    private static final String CUSTOM_PORT_HOST = "adapter.voip.example";

    private static String adapterHost;//adapter地址
    private static String address1v1;//1v1地址
    private static String addressConfer;///多人会议地址
    private static int port;//端口号

    public static String appkey = "";//全局appkey

    public static void clear() {
        adapterHost = null;
        address1v1 = null;
        addressConfer = null;
    }

    public static void setAdapterHost(String adapterHost) {
        VoIPSharedPreferences.putString(VoIPSharedPreferences.SERVICE_ADAPTER_SERVER, adapterHost);
        VoIpConfig.adapterHost = adapterHost;
    }

    private static String getAdapterHost() {
        if (adapterHost == null) {
            // Defaults to CUSTOM_PORT_HOST when no adapter host has been stored.
            adapterHost = VoIPSharedPreferences.getString(VoIPSharedPreferences.SERVICE_ADAPTER_SERVER, CUSTOM_PORT_HOST);
        }

        return adapterHost;
    }

    public static String getAddress1v1() {
        if (address1v1 == null) {
            address1v1 = VoIPSharedPreferences.getString(VoIPSharedPreferences.SERVICE_1V1, address1v1);
        }
        return address1v1;
    }

    public static String getAddressConfer() {
        if (addressConfer == null) {
            // Falls back to the 1v1 address when no conference address is stored, so both kinds of
            // call then go to the same server.
            addressConfer = VoIPSharedPreferences.getString(VoIPSharedPreferences.SERVICE_CONFERENCE, getAddress1v1());
        }
        return addressConfer;
    }

    public static String getConferenceCreateUrl() {
        return "http://" + getAddressConfer() + "/conference/api/joinConf.action";
    }

    public static String getConferenceMemberStatusUrl() {
        return "http://" + getAddressConfer() + "/conference/api/checkStatus.action";
    }

    public static String getConferenceEventGetUrl() {
        return "http://" + getAddressConfer() + "/conference/api/clientEvent.action";
    }

    public static String getServerConfigAddress() {
        StringBuilder sb = new StringBuilder();
        sb.append("http://" + getAdapterHost());
        // Only these two adapter hosts get an explicit :8100 port; any other host is used as
        // given.
        if (getAdapterHost().equals("203.0.113.50") || getAdapterHost().equals("203.0.113.32")) {
            sb.append(":8100");
        }
        sb.append("/imadapter/client/params?appkey=" + appkey);
        return sb.toString();
    }

    public static int getPort() {
        return VoIPSharedPreferences.getPort(0);
    }

    public static void setPort(int port) {
        VoIPSharedPreferences.putPort(port);
    }

    /**
     * This is a format template: callers fill %1$s with the members, %2$s with the access code and
     * %3$s with the inviting member, e.g. with String.format.
     */
    public static String getAddConferenceMembersUrl() {
        return "http://" + getAddressConfer() + "/conference/api/operate_addMembers.action?members=%1$s&accessCode=%2$s&inviteMember=%3$s";
    }

    public static String getKickMembersFromConferenceUrl() {
        return "http://" + getAddressConfer() + "/conference/api/operate_delMembers.action?memberIds=%1$s&accessCode=%2$s&creator=%3$s";
    }
}
