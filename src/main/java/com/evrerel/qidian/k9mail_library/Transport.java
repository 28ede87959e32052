package com.evrerel.qidian.k9mail_library;

import android.content.Context;

import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.mail.account.MailAccount;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;

/**
 * 发信服务器（SMTP），交给 javax.mail 的 SMTP 实现去做。
 */
public class Transport {

    private final ServerSettings mSettings;
    private final Session mSession;
    private final String mProtocol;
    private javax.mail.Transport mTransport;

    private Transport(String transportUri) {
        mSettings = ServerSettings.decodeUri(transportUri);
        mProtocol = mSettings.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED ? "smtps" : "smtp";
        Properties props = new Properties();
        props.put("mail." + mProtocol + ".auth", "true");
        props.put("mail." + mProtocol + ".connectiontimeout", "30000");
        props.put("mail." + mProtocol + ".timeout", "60000");
        mSession = Session.getInstance(props);
    }

    public static String createTransportUri(ServerSettings server) {
        return ServerSettings.createUri(server);
    }

    public static Transport getInstance(Context context, MailAccount account) throws MessagingException {
        String uri = account.getTransportUri();
        if (uri == null) {
            throw new MessagingException("no transport uri for account " + account.getUuid());
        }
        return new Transport(uri);
    }

    public synchronized void open() throws MessagingException {
        try {
            if (mTransport == null || !mTransport.isConnected()) {
                javax.mail.Transport transport = mSession.getTransport(mProtocol);
                transport.connect(mSettings.host, mSettings.port, mSettings.username, mSettings.password);
                mTransport = transport;
            }
        } catch (Exception e) {
            throw Store.toMessagingException(e);
        }
    }

    public synchronized void sendMessage(Message message) throws MessagingException {
        open();
        try {
            message.saveChanges();
            mTransport.sendMessage(message, message.getAllRecipients());
        } catch (Exception e) {
            throw Store.toMessagingException(e);
        }
    }

    public synchronized void close() {
        if (mTransport != null) {
            try {
                mTransport.close();
            } catch (Exception e) {
                MyLogger.getLogger().d("Transport close: " + e);
            }
            mTransport = null;
        }
    }
}
