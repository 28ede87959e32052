package com.evrerel.qidian.k9mail_library;

import android.net.Uri;

/**
 * 一个邮件服务器（收信 IMAP 或发信 SMTP）的连接设置；帐号里以 URI 形式保存
 * （RemoteStore.createStoreUri / Transport.createTransportUri），连接时再解出。
 */
public class ServerSettings {

    public enum Type {
        IMAP,
        SMTP
    }

    public final Type type;
    public final String host;
    public final int port;
    public final ConnectionSecurity connectionSecurity;
    public final AuthType authenticationType;
    public final String username;
    public final String password;
    public final String clientCertificateAlias;

    public ServerSettings(Type type, String host, int port, ConnectionSecurity connectionSecurity,
                          AuthType authenticationType, String username, String password, String clientCertificateAlias) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.connectionSecurity = connectionSecurity;
        this.authenticationType = authenticationType;
        this.username = username;
        this.password = password;
        this.clientCertificateAlias = clientCertificateAlias;
    }

    /**
     * imap://PLAIN:user:password@host:143 ，SSL 时协议为 imap+ssl+ （smtp 同理）
     */
    public static String createUri(ServerSettings server) {
        String scheme = server.type.name().toLowerCase()
                + (server.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED ? "+ssl+" : "");
        String userInfo = server.authenticationType.name() + ":" + Uri.encode(server.username) + ":"
                + Uri.encode(server.password == null ? "" : server.password);
        return scheme + "://" + userInfo + "@" + server.host + ":" + server.port;
    }

    public static ServerSettings decodeUri(String uri) {
        int schemeEnd = uri.indexOf("://");
        int at = uri.lastIndexOf('@');
        int colon = uri.lastIndexOf(':');
        String scheme = uri.substring(0, schemeEnd);
        String[] userInfo = uri.substring(schemeEnd + 3, at).split(":", -1);
        Type type = scheme.startsWith("smtp") ? Type.SMTP : Type.IMAP;
        ConnectionSecurity security = scheme.endsWith("+ssl+") ? ConnectionSecurity.SSL_TLS_REQUIRED : ConnectionSecurity.NONE;
        return new ServerSettings(type, uri.substring(at + 1, colon), Integer.parseInt(uri.substring(colon + 1)), security,
                AuthType.valueOf(userInfo[0]), Uri.decode(userInfo[1]), Uri.decode(userInfo[2]), null);
    }
}
