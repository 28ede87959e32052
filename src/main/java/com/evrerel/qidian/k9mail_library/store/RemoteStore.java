package com.evrerel.qidian.k9mail_library.store;

import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.k9mail_library.ConnectionSecurity;
import com.evrerel.qidian.k9mail_library.MessagingException;
import com.evrerel.qidian.k9mail_library.ServerSettings;
import com.evrerel.qidian.k9mail_library.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Session;

/**
 * 远程收信服务器（IMAP），交给 javax.mail 的 IMAP 实现去做；连接在多次操作之间保留。
 */
public class RemoteStore extends Store {

    private final ServerSettings mSettings;
    private javax.mail.Store mStore;

    public RemoteStore(String storeUri) {
        mSettings = ServerSettings.decodeUri(storeUri);
    }

    public static String createStoreUri(ServerSettings server) {
        return ServerSettings.createUri(server);
    }

    @Override
    public synchronized void checkSettings() throws MessagingException {
        close();
        connect();
    }

    /**
     * 服务器上所有可存放邮件的文件夹名
     */
    public synchronized List<String> getFolderNames() throws MessagingException {
        try {
            List<String> names = new ArrayList<>();
            for (Folder folder : connect().getDefaultFolder().list("*")) {
                if ((folder.getType() & Folder.HOLDS_MESSAGES) != 0) {
                    names.add(folder.getFullName());
                }
            }
            return names;
        } catch (Exception e) {
            throw toMessagingException(e);
        }
    }

    /**
     * 服务器上的一个文件夹（IMAPFolder，未打开）
     */
    public synchronized Folder getFolder(String name) throws MessagingException {
        try {
            return connect().getFolder(name);
        } catch (Exception e) {
            throw toMessagingException(e);
        }
    }

    public synchronized void close() {
        if (mStore != null) {
            try {
                mStore.close();
            } catch (Exception e) {
                MyLogger.getLogger().d("RemoteStore close: " + e);
            }
            mStore = null;
        }
    }

    private javax.mail.Store connect() throws MessagingException {
        try {
            if (mStore != null && mStore.isConnected()) {
                return mStore;
            }
            String protocol = mSettings.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED ? "imaps" : "imap";
            Properties props = new Properties();
            props.put("mail." + protocol + ".connectiontimeout", "30000");
            props.put("mail." + protocol + ".timeout", "60000");
            javax.mail.Store store = Session.getInstance(props).getStore(protocol);
            store.connect(mSettings.host, mSettings.port, mSettings.username, mSettings.password);
            mStore = store;
            return store;
        } catch (Exception e) {
            throw toMessagingException(e);
        }
    }
}
