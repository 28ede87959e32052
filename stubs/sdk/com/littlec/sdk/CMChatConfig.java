/*
 * Stand-in for the littlec IM SDK's configuration (com.littlec.sdk.CMChatConfig): the file server addresses, which in
 * this stand-in are the IM relay's file store on the app's configured server.
 */
package com.littlec.sdk;

import com.littlec.sdk.manager.ImLink;

public class CMChatConfig {

    public static class ServerConfig {

        public static String getFileServerAddress() {
            String base = ImLink.base();
            return base == null ? null : base + "im/files";
        }

        public static String getCommonFileServerAddress() {
            return getFileServerAddress();
        }
    }
}
