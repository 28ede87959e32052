/*
 * Stand-in for the littlec IM SDK's connection (not the vendor's code): it relays everything through the backend
 * stand-in's IM relay (stubs/server stubserver.ImApi, paths under im/) over plain HTTP. The server address is the
 * app's own setting, read at each call from the preferences CMIMHelper.init was given (key HttpEqClient_url); there
 * is no fixed address. Receiving is a long poll on a daemon thread; connection and message listeners are called
 * from that thread, send and group-list results on the main thread.
 */
package com.littlec.sdk.manager;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.littlec.sdk.entity.CMGroup;
import com.littlec.sdk.entity.CMMember;
import com.littlec.sdk.entity.CMMessage;
import com.littlec.sdk.entity.SystemMessage;
import com.littlec.sdk.entity.groupinfo.AddMembersMessage;
import com.littlec.sdk.entity.groupinfo.CreateGroupMessage;
import com.littlec.sdk.entity.groupinfo.ExitGroupMessage;
import com.littlec.sdk.entity.groupinfo.GroupDestroyedMessage;
import com.littlec.sdk.entity.groupinfo.GroupInfo;
import com.littlec.sdk.entity.groupinfo.KickMemberMessage;
import com.littlec.sdk.entity.groupinfo.NickChangedMessage;
import com.littlec.sdk.entity.groupinfo.OwnerChangedMessage;
import com.littlec.sdk.entity.groupinfo.SetNameMessage;
import com.littlec.sdk.entity.messagebody.AtTextMessageBody;
import com.littlec.sdk.entity.messagebody.AudioMessageBody;
import com.littlec.sdk.entity.messagebody.FileMessageBody;
import com.littlec.sdk.entity.messagebody.ImageMessageBody;
import com.littlec.sdk.entity.messagebody.MessageBody;
import com.littlec.sdk.entity.messagebody.TextMessageBody;
import com.littlec.sdk.utils.CMChatListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ImLink {

    /** The app's preference that names its server (what LoginConfigActivity writes). */
    public static final String SERVER_KEY = "HttpEqClient_url";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int POLL_WAIT_MS = 10000;

    /** An error answer of the relay. */
    public static class ImError extends IOException {
        public final int code;

        ImError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Progress {
        void update(int percent);
    }

    private static SharedPreferences settings;
    static volatile String session;
    private static Poller poller;
    private static int attempts;
    private static final Object retryLock = new Object();
    static final List<CMChatListener.OnConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    /** A set: a listener equal to one already added is not added twice. */
    static final Set<CMChatListener.CMMessageReceivedCallBack> callbacks = new LinkedHashSet<>();
    static final ExecutorService worker = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "cmim-worker");
            t.setDaemon(true);
            return t;
        }
    });
    private static Handler main;

    private ImLink() {
    }

    static void init(SharedPreferences prefs) {
        settings = prefs;
    }

    static synchronized Handler main() {
        if (main == null) main = new Handler(Looper.getMainLooper());
        return main;
    }

    /** The configured server, ending in "/", or null when the app has none set. */
    public static String base() {
        String url = settings == null ? null : settings.getString(SERVER_KEY, null);
        if (url == null || url.length() == 0) return null;
        return url.endsWith("/") ? url : url + "/";
    }

    // ---------------------------------------------------------------- HTTP

    /**
     * One relay call. Called on the main thread (as a blocking IM request may be), the HTTP exchange runs on a worker
     * thread while the caller waits.
     */
    static Object call(final String method, final String path, final Object json) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                return worker.submit(new java.util.concurrent.Callable<Object>() {
                    @Override
                    public Object call() throws IOException {
                        return exchange(method, path, json);
                    }
                }).get();
            } catch (java.util.concurrent.ExecutionException e) {
                if (e.getCause() instanceof IOException) throw (IOException) e.getCause();
                throw new IOException(e.getCause());
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        return exchange(method, path, json);
    }

    private static Object exchange(String method, String path, Object json) throws IOException {
        byte[] body = json == null ? null : JSON.toJSONString(json).getBytes(UTF8);
        byte[] reply = request(method, path, body, "application/json;charset=UTF-8", null, 30000);
        return reply.length == 0 ? null : JSON.parse(new String(reply, UTF8));
    }

    static byte[] request(String method, String path, byte[] body, String type, Progress progress, int readTimeout)
            throws IOException {
        String base = base();
        if (base == null) throw new IOException("IM server not configured");
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        try {
            c.setConnectTimeout(10000);
            c.setReadTimeout(readTimeout);
            c.setRequestMethod(method);
            c.setUseCaches(false);
            if (session != null) c.setRequestProperty("X-IM-Session", session);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type);
                c.setFixedLengthStreamingMode(body.length);
                OutputStream out = c.getOutputStream();
                int done = 0;
                while (done < body.length) {
                    int n = Math.min(8192, body.length - done);
                    out.write(body, done, n);
                    done += n;
                    if (progress != null) progress.update(done * 100 / body.length);
                }
                out.close();
            }
            int code = c.getResponseCode();
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            byte[] reply = in == null ? new byte[0] : readAll(in);
            if (code >= 400) {
                String msg = new String(reply, UTF8);
                try {
                    JSONObject e = JSON.parseObject(msg);
                    msg = e.getString("error") + ": " + e.getString("error_description");
                } catch (Exception ignored) {
                    // not JSON: keep the text
                }
                throw new ImError(code, msg);
            }
            return reply;
        } finally {
            c.disconnect();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts a local file into the relay's file store and fills the body's remote addresses. */
    static void upload(FileMessageBody body, Progress progress) throws IOException {
        File f = body.getLocalFile();
        byte[] data = readAll(new FileInputStream(f));
        byte[] reply = request("POST", "im/files?name=" + enc(f.getName()), data, "application/octet-stream", progress, 30000);
        JSONObject r = JSON.parseObject(new String(reply, UTF8));
        String base = base();
        body.setOriginalUri(base + r.getString("path"));
        body.setFileName(r.getString("name"));
        if (body instanceof ImageMessageBody) {
            ImageMessageBody img = (ImageMessageBody) body;
            img.setSmallUri(base + r.getString("small"));
            img.setMiddleUri(base + r.getString("middle"));
            img.setSize(r.getFloatValue("width"), r.getFloatValue("height"));
        }
    }

    // ---------------------------------------------------------------- wire format

    static JSONObject toJson(CMMessage m) {
        JSONObject o = new JSONObject();
        o.put("chatType", m.getChatType());
        o.put("to", m.getTo());
        o.put("extra", m.getExtra());
        o.put("bizType", m.getBizType());
        o.put("packetId", m.getPacketId());
        o.put("contentType", m.getContentType());
        JSONObject b = new JSONObject();
        MessageBody body = m.getMessageBody();
        if (body instanceof AtTextMessageBody) {
            b.put("type", "at");
            b.put("content", body.getContent());
            b.put("at", ((AtTextMessageBody) body).getAtUsernames());
        } else if (body instanceof TextMessageBody) {
            b.put("type", "text");
            b.put("content", body.getContent());
        } else if (body instanceof FileMessageBody) {
            FileMessageBody f = (FileMessageBody) body;
            b.put("type", body instanceof ImageMessageBody ? "image" : body instanceof AudioMessageBody ? "audio" : "file");
            b.put("original", f.getOriginalUri());
            b.put("name", f.getFileName());
            if (body instanceof ImageMessageBody) {
                ImageMessageBody i = (ImageMessageBody) body;
                b.put("small", i.getSmallUri());
                b.put("middle", i.getMiddleUri());
                b.put("width", Float.intBitsToFloat(i.getWidth()));
                b.put("height", Float.intBitsToFloat(i.getHeight()));
            }
            if (body instanceof AudioMessageBody) b.put("duration", ((AudioMessageBody) body).getDuration());
        }
        o.put("body", b);
        return o;
    }

    static CMMessage fromJson(JSONObject o) {
        JSONObject b = o.getJSONObject("body");
        MessageBody body;
        String type = b == null ? "text" : b.getString("type");
        if ("image".equals(type) || "audio".equals(type) || "file".equals(type)) {
            FileMessageBody f = "image".equals(type) ? new ImageMessageBody(null)
                    : "audio".equals(type) ? new AudioMessageBody(null, b.getIntValue("duration")) : new FileMessageBody(null);
            f.setOriginalUri(b.getString("original"));
            f.setFileName(b.getString("name"));
            if (f instanceof ImageMessageBody) {
                ((ImageMessageBody) f).setSmallUri(b.getString("small"));
                ((ImageMessageBody) f).setMiddleUri(b.getString("middle"));
                ((ImageMessageBody) f).setSize(b.getFloatValue("width"), b.getFloatValue("height"));
            }
            body = f;
        } else if ("at".equals(type)) {
            body = new AtTextMessageBody(b.getString("content"), b.getJSONArray("at").toJavaList(String.class));
        } else {
            body = new TextMessageBody(b == null ? null : b.getString("content"));
        }
        CMMessage m = new CMMessage(o.getIntValue("chatType"), o.getString("to"), body);
        m.setFrom(o.getString("from"));
        m.setExtra(o.getString("extra"));
        m.setBizType(o.getString("bizType"));
        m.setPacketId(o.getString("packetId"));
        m.setGuid(o.getString("guid"));
        m.setTime(o.getLongValue("time"));
        if (m.getChatType() == 1) m.setGroupInfo(groupInfo(o.getString("to"), o.getJSONObject("notice")));
        return m;
    }

    private static GroupInfo groupInfo(String groupId, JSONObject n) {
        if (n == null) return new GroupInfo(groupId);
        String kind = n.getString("kind");
        if ("create".equals(kind)) return new CreateGroupMessage(groupId, group(n.getJSONObject("group")));
        if ("add".equals(kind)) return new AddMembersMessage(groupId, members(n.getJSONArray("members")));
        if ("kick".equals(kind)) return new KickMemberMessage(groupId, member(n.getJSONObject("member")));
        if ("exit".equals(kind)) return new ExitGroupMessage(groupId);
        if ("name".equals(kind)) return new SetNameMessage(groupId, n.getString("name"));
        if ("owner".equals(kind)) return new OwnerChangedMessage(groupId, member(n.getJSONObject("member")));
        if ("nick".equals(kind)) return new NickChangedMessage(groupId, n.getString("name"));
        if ("destroy".equals(kind)) return new GroupDestroyedMessage(groupId);
        return new GroupInfo(groupId);
    }

    static CMGroup group(JSONObject g) {
        return new CMGroup(g.getString("id"), g.getString("name"), members(g.getJSONArray("members")));
    }

    static CMMember member(JSONObject m) {
        return m == null ? null : new CMMember(m.getString("id"), m.getString("nick"));
    }

    static List<CMMember> members(JSONArray a) {
        List<CMMember> list = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.size(); i++) list.add(member(a.getJSONObject(i)));
        return list;
    }

    static JSONArray toJson(List<CMMember> members) {
        JSONArray a = new JSONArray();
        if (members != null) for (CMMember m : members) {
            JSONObject o = new JSONObject();
            o.put("id", m.getMemberId());
            o.put("nick", m.getMemberNick());
            a.add(o);
        }
        return a;
    }

    // ---------------------------------------------------------------- session and receiving

    static void login(String name, String password) throws IOException {
        stopPolling();
        session = null;
        JSONObject req = new JSONObject();
        req.put("name", name);
        req.put("password", password);
        JSONObject r = (JSONObject) call("POST", "im/login", req);
        session = r.getString("session");
    }

    static synchronized void startPolling() {
        stopPolling();
        poller = new Poller(session);
        poller.start();
    }

    static synchronized void stopPolling() {
        if (poller != null) {
            poller.running = false;
            poller.interrupt();
            poller = null;
        }
    }

    static void logout() {
        stopPolling();
        if (session != null) {
            try {
                call("POST", "im/logout", null);
            } catch (IOException ignored) {
                // the session ends here whatever the relay says
            }
        }
        session = null;
    }

    static void resetAttempts() {
        synchronized (retryLock) {
            attempts = 0;
            retryLock.notifyAll();
        }
    }

    private static List<CMChatListener.CMMessageReceivedCallBack> callbacks() {
        synchronized (callbacks) {
            return new ArrayList<>(callbacks);
        }
    }

    static void dispatch(JSONObject e) {
        String kind = e.getString("kind");
        for (CMChatListener.CMMessageReceivedCallBack cb : callbacks()) {
            if ("system".equals(kind)) {
                cb.onReceivedSystemMessage(new SystemMessage(e.getString("type"), e.getString("title"), e.getString("content")));
                continue;
            }
            if ("pull".equals(kind)) {
                cb.onReceivedToPullMessages(fromJson(e.getJSONObject("message")), e.getIntValue("count"));
                continue;
            }
            CMMessage m = fromJson(e);
            GroupInfo g = m.getGroupInfo();
            if (m.getChatType() == 0) cb.onReceivedChatMessage(m);
            else if (g instanceof CreateGroupMessage) cb.onReceivedCreateGroupMessage(m, ((CreateGroupMessage) g).getGroup());
            else if (g instanceof AddMembersMessage) cb.onReceivedAddMembersMessage(m, g.getGroupId(), ((AddMembersMessage) g).getAddedCMMembers());
            else if (g instanceof KickMemberMessage) cb.onReceivedKickMemberMessage(m, g.getGroupId(), ((KickMemberMessage) g).getKickedMember());
            else if (g instanceof ExitGroupMessage) cb.onReceivedExitGroupMessage(m, g.getGroupId());
            else if (g instanceof SetNameMessage) cb.onReceivedSetGroupNameMessage(m, g.getGroupId(), ((SetNameMessage) g).getGroupName());
            else if (g instanceof OwnerChangedMessage) cb.onReceivedOwnerChangedMessage(m, g.getGroupId(), ((OwnerChangedMessage) g).getOwner());
            else if (g instanceof NickChangedMessage) cb.onReceivedMemberNickChangedMessage(m, g.getGroupId(), ((NickChangedMessage) g).getNickName());
            else if (g instanceof GroupDestroyedMessage) cb.onReceivedGroupDestoryedMessage(m);
            else cb.onReceivedGroupChatMessage(m);
        }
    }

    /** The long poll of one session. */
    private static class Poller extends Thread {
        volatile boolean running = true;
        private final String mySession;

        Poller(String mySession) {
            super("cmim-receive");
            this.mySession = mySession;
            setDaemon(true);
        }

        @Override
        public void run() {
            boolean connected = true;
            while (running && mySession.equals(session)) {
                try {
                    byte[] reply = request("GET", "im/poll?wait=" + POLL_WAIT_MS, null, null, null, POLL_WAIT_MS + 20000);
                    if (!running) return;
                    if (!connected) {
                        connected = true;
                        for (CMChatListener.OnConnectionListener l : connectionListeners) l.onReConnected();
                    }
                    synchronized (retryLock) {
                        attempts = 0;
                    }
                    JSONArray events = JSON.parseObject(new String(reply, UTF8)).getJSONArray("events");
                    for (int i = 0; i < events.size(); i++) dispatch(events.getJSONObject(i));
                } catch (ImError e) {
                    if (!running) return;
                    // 409: the same account logged in elsewhere; 401: the session is gone
                    if (e.code == 409 || e.code == 401) {
                        running = false;
                        for (CMChatListener.OnConnectionListener l : connectionListeners) {
                            if (e.code == 409) l.onAccountConflict();
                            else l.onAccountDestroyed();
                        }
                        return;
                    }
                    connected = dropped(connected);
                } catch (IOException e) {
                    if (!running) return;
                    connected = dropped(connected);
                }
            }
        }

        private boolean dropped(boolean connected) {
            if (connected) {
                for (CMChatListener.OnConnectionListener l : connectionListeners) l.onDisConnected();
            }
            synchronized (retryLock) {
                long delay = Math.min(30000L, 500L << Math.min(attempts, 6));
                attempts++;
                try {
                    retryLock.wait(delay);
                } catch (InterruptedException ignored) {
                    // stopped or reset
                }
            }
            return false;
        }
    }
}
