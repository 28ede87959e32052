/*
 * Stand-in for the mailboxes' mail servers (not a real provider): a served Java mail server (GreenMail) on 127.0.0.1
 * with IMAPS on 993 and SMTPS on 465, the ports MailLoginActivity sets for a mailbox at imap.<domain> / smtp.<domain>.
 * The JVM setting -Djdk.net.hosts.file=stubs/server/stubserver/mail-hosts points those names at 127.0.0.1, and
 * -Djavax.net.ssl.trustStore=stubs/server/stubserver/mail-tls.p12 (password changeit) makes the app trust the
 * certificate this server presents (the same file is its key store). The mailboxes come from seed.json's "mailboxes"
 * (email, login, password), each with the folders INBOX, Sent, Trash and Drafts. Started once per JVM: at once by a
 * stand-alone Server (Server.main, the app's start); in tests (Robolectric's sandbox) only by those that use mail, through
 * start(server), so other tests bind no mail ports. Every new Server empties the mailboxes again. What is sent or
 * appended is what IMAP later reads. GreenMail's TLS needs the JDK's own provider: a Robolectric JVM that serves mail runs
 * with -Drobolectric.conscryptMode=OFF (or the test's @ConscryptMode(OFF)), else Conscrypt refuses its sockets.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailServer {

    public static final int IMAPS_PORT = 993;
    public static final int SMTPS_PORT = 465;
    static final String[] FOLDERS = {"Sent", "Trash", "Drafts"};

    private static GreenMail greenMail;

    static void install(Server s) {
        try {
            if (greenMail != null || Server.class.getClassLoader() == ClassLoader.getSystemClassLoader()) {
                start(s);
            }
        } catch (Exception e) {
            System.out.println("[mail-server] not started: " + e);
        }
    }

    /** Starts the mail server (once per JVM) and sets up the seed's mailboxes, empty. */
    public static synchronized GreenMail start(Server s) throws Exception {
        if (greenMail == null) {
            System.setProperty("greenmail.tls.keystore.file", keyStoreFile().getAbsolutePath());
            System.setProperty("greenmail.tls.keystore.password", "changeit");
            System.setProperty("greenmail.tls.key.password", "changeit");
            GreenMail mail = new GreenMail(new ServerSetup[]{
                    new ServerSetup(IMAPS_PORT, "127.0.0.1", ServerSetup.PROTOCOL_IMAPS),
                    new ServerSetup(SMTPS_PORT, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS)});
            mail.start();
            greenMail = mail;
            System.out.println("[mail-server] IMAPS 127.0.0.1:" + IMAPS_PORT + ", SMTPS 127.0.0.1:" + SMTPS_PORT);
        } else {
            greenMail.purgeEmailFromAllMailboxes();
        }
        ImapHostManager imap = greenMail.getManagers().getImapHostManager();
        for (Object o : s.table("mailboxes")) {
            JSONObject box = (JSONObject) o;
            GreenMailUser user = greenMail.setUser(box.getString("email"), box.getString("login"), box.getString("password"));
            for (String folder : FOLDERS) {
                if (imap.getFolder(user, folder) == null) {
                    imap.createMailbox(user, folder);
                }
            }
        }
        return greenMail;
    }

    /** Puts a mail into each recipient's inbox, as the mailbox's provider would on receiving it. */
    public static void deliver(MimeMessage message) throws Exception {
        for (Address to : message.getAllRecipients()) {
            greenMail.getUserManager().getUserByEmail(((InternetAddress) to).getAddress()).deliver(message);
        }
    }

    /** The server's key store: the file the JVM trusts (javax.net.ssl.trustStore), else the one beside this class. */
    private static File keyStoreFile() {
        String trustStore = System.getProperty("javax.net.ssl.trustStore");
        return new File(trustStore != null ? trustStore : "stubs/server/stubserver/mail-tls.p12");
    }
}
