/*
 * A stand-in for the native SIP stack (com.suwoit.sip.android.SipJni), written from the VoIP module's calls
 * (VoIpManager, VoIpInit, RegisterUtil, VoIpLoginTask, MediaEngineManager, VoIpConstant). Instead of SIP it talks
 * plain HTTP to the registrar, the backend stand-in's sip/ paths (stubserver.ConferenceApi): a registration is held
 * there for its expiry time, and a registered channel asks every 100 ms for its calls. A call to a number
 * registered there rings that client (incoming), and each side's answer or hang-up reaches the other (a far end's
 * hang-up shows as state 4, reason 0); any other number answers as the outside network would: the call goes
 * through the states the module polls for (proceeding, alerting, answered). The media address is taken from the
 * registrar, and a conference call reports its join/leave to the module as the native side does, through
 * ConferenceActivity.onEventCallback. Each channel is a line of its own (the module uses channel 0).
 */
package com.suwoit.sip.android;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mobile.voip.sdk.api.activity.ConferenceActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class SipJni {

    /** getchstate values */
    private static final int IDLE = 0, PROCEEDING = 1, INCOMING = 2, ANSWERED = 3, FAILED = 4, ALERTING = 5,
            REGISTERING = 10, INIT_ERROR = -1;
    /** time each call state lasts before the next one (the module polls every 100 ms) */
    private static final long STEP_MS = 300;
    /** SIP busy, the reason a call to oneself ends with */
    private static final int REASON_BUSY = 486;

    private static class Channel {
        int state = IDLE;
        String registrar, user;
        long registeredUntil;
        String remote;
        String caller = "";
        /** the registrar's id of the channel's last call through it */
        String callId;
        int category;
        int reason;
        int voicePort, videoPort;
        int generation, registrations;
    }

    private static Channel[] channels;
    private static int nextMediaPort = 20000;

    public static synchronized int init(int count) {
        if (count <= 0) {
            return INIT_ERROR;
        }
        channels = new Channel[count];
        for (int i = 0; i < count; i++) {
            channels[i] = new Channel();
        }
        return 0;
    }

    public static synchronized void quit() {
        if (channels != null) {
            for (Channel c : channels) {
                c.generation++;
            }
        }
        channels = null;
    }

    private static Channel channel(int ch) {
        return channels == null || ch < 0 || ch >= channels.length ? null : channels[ch];
    }

    /**
     * @return 0 when the registration was sent, 6 when this user is already registered there, -1 without init,
     *         -2 for a bad user, 1 for a server address that is not host:port
     */
    public static synchronized int SipChannelRegister(final int ch, final String server, int transport, String user,
                                                      String password, String displayName, int expiresSec) {
        final Channel c = channel(ch);
        if (c == null) {
            return INIT_ERROR;
        }
        if (user == null || user.trim().isEmpty() || password == null || password.isEmpty()) {
            return -2;
        }
        int colon = server == null ? -1 : server.lastIndexOf(':');
        String host = colon > 0 ? server.substring(0, colon) : "";
        int port;
        try {
            port = Integer.parseInt(server.substring(colon + 1));
        } catch (Exception e) {
            port = 0;
        }
        if (host.isEmpty() || "null".equals(host) || port <= 0) {
            return 1;
        }
        final String form = "user=" + user + "&expires=" + expiresSec;
        if (server.equals(c.registrar) && user.equals(c.user) && System.currentTimeMillis() < c.registeredUntil) {
            c.registeredUntil = System.currentTimeMillis() + expiresSec * 1000L;
            send(server, "register", form);
            return 6;
        }
        c.registrar = server;
        c.user = user;
        c.registeredUntil = 0;
        if (c.state == IDLE) {
            c.state = REGISTERING;
        }
        final int gen = c.generation, reg = ++c.registrations;
        final long until = System.currentTimeMillis() + expiresSec * 1000L;
        later(new Runnable() {
            public void run() {
                if (sip(server, "register", form) == null) {
                    return;
                }
                synchronized (SipJni.class) {
                    if (gen == c.generation) {
                        c.registeredUntil = until;
                        if (c.state == REGISTERING) {
                            c.state = IDLE;
                        }
                    }
                }
                poll(ch, c, reg);
            }
        }, 100);
        return 0;
    }

    public static synchronized int getchstate(int ch) {
        Channel c = channel(ch);
        return c == null ? INIT_ERROR : c.state;
    }

    /**
     * Places a call: proceeding, then alerting, then answered. A call to the registered user itself, or to one in a
     * call, ends busy; one to a number registered at the registrar is answered there.
     *
     * @return 0 when the call was placed, 1 when not registered, 2 for an empty target, 3 when the channel is busy
     */
    public static synchronized int callout(int ch, final String target, final int category) {
        final Channel c = channel(ch);
        if (c == null || System.currentTimeMillis() >= c.registeredUntil) {
            return 1;
        }
        if (target == null || target.isEmpty()) {
            return 2;
        }
        if (c.state != IDLE) {
            return 3;
        }
        c.generation++;
        c.remote = target;
        c.category = category;
        c.reason = 0;
        c.callId = null;
        c.state = PROCEEDING;
        final int gen = c.generation;
        final String registrar = c.registrar, form = "caller=" + c.user + "&callee=" + target + "&category=" + category;
        final boolean self = target.equalsIgnoreCase(c.user);
        later(new Runnable() {
            public void run() {
                JSONObject placed = self ? null : (JSONObject) sip(registrar, "calls", form);
                if (placed != null && placed.containsKey("id")) {
                    ringing(c, gen, registrar, placed.getString("id"));
                    return;
                }
                boolean busy = self || placed != null && placed.getIntValue("code") == REASON_BUSY;
                if (!step(c, gen, busy ? FAILED : ALERTING) || busy) {
                    return;
                }
                try {
                    Thread.sleep(STEP_MS);
                } catch (InterruptedException e) {
                    return;
                }
                if (step(c, gen, ANSWERED) && c.category == 2) {
                    ConferenceActivity.getInstace().onEventCallback("event=join&callee=" + target);
                }
            }
        }, STEP_MS);
        return 0;
    }

    /** The call rings at the far end, which answers or hangs up through the registrar. */
    private static void ringing(Channel c, int gen, String registrar, String callId) {
        synchronized (SipJni.class) {
            if (gen == c.generation) {
                c.generation++;
                c.callId = callId;
                c.state = ALERTING;
                return;
            }
        }
        send(registrar, "calls/" + callId, "state=ended");
    }

    private static synchronized boolean step(Channel c, int gen, int state) {
        if (gen != c.generation) {
            return false;
        }
        c.state = state;
        if (state == FAILED) {
            c.reason = REASON_BUSY;
        } else if (state == ANSWERED) {
            c.voicePort = nextMediaPort;
            c.videoPort = nextMediaPort + 2;
            nextMediaPort += 4;
        }
        return true;
    }

    public static void hangup(int ch) {
        String leftConference = null, ended = null, registrar = null;
        synchronized (SipJni.class) {
            Channel c = channel(ch);
            if (c == null || c.state == IDLE || c.state == REGISTERING) {
                return;
            }
            if (c.state == ANSWERED && c.category == 2) {
                leftConference = c.remote;
            }
            ended = c.callId;
            registrar = c.registrar;
            c.generation++;
            c.state = IDLE;
            c.voicePort = 0;
            c.videoPort = 0;
        }
        if (leftConference != null) {
            ConferenceActivity.getInstace().onEventCallback("event=leave&callee=" + leftConference);
        }
        if (ended != null) {
            send(registrar, "calls/" + ended, "state=ended");
        }
    }

    public static void pickup(int ch) {
        String answered = null, registrar = null;
        synchronized (SipJni.class) {
            Channel c = channel(ch);
            if (c != null && c.state == INCOMING) {
                step(c, c.generation, ANSWERED);
                answered = c.callId;
                registrar = c.registrar;
            }
        }
        if (answered != null) {
            send(registrar, "calls/" + answered, "state=answered");
        }
    }

    /** DTMF tones go into the media of an answered call, which has no far end here. */
    public static void sendDtmf(int ch, int ascii) {
    }

    public static void SetLogLevel(int level) {
    }

    /** Number of the incoming call. */
    public static synchronized String GetCallerNumber(int ch) {
        Channel c = channel(ch);
        return c == null ? "" : c.caller;
    }

    public static synchronized int CallReasonGet(int ch) {
        Channel c = channel(ch);
        return c == null ? 0 : c.reason;
    }

    /** 0 audio, 1 video, 2 conference: the kind of the current call. */
    public static synchronized int NotifyVideo() {
        Channel c = channel(0);
        return c == null ? 0 : c.category;
    }

    public static synchronized String GetRemoteVoicePort(int ch) {
        Channel c = channel(ch);
        return c == null || c.voicePort == 0 ? "" : String.valueOf(c.voicePort);
    }

    public static synchronized String GetRemoteVoiceIP(int ch) {
        return remoteHost(channel(ch));
    }

    public static synchronized String GetRemoteVideoPort(int ch) {
        Channel c = channel(ch);
        return c == null || c.videoPort == 0 ? "" : String.valueOf(c.videoPort);
    }

    public static synchronized String GetRemoteVideoIP(int ch) {
        return remoteHost(channel(ch));
    }

    /** The media goes through the registrar. */
    private static String remoteHost(Channel c) {
        if (c == null || c.voicePort == 0 || c.registrar == null) {
            return "";
        }
        return c.registrar.substring(0, c.registrar.lastIndexOf(':'));
    }

    /**
     * Asks the registrar for the user's calls every 100 ms while this registration of the channel lasts: a call
     * ringing for the user comes in on an idle channel, the far end's answer or hang-up reaches the channel's call.
     */
    private static void poll(int ch, Channel c, int reg) {
        String path = "calls?user=" + c.user;
        while (true) {
            int gen;
            synchronized (SipJni.class) {
                gen = c.generation;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            Object calls = sip(c.registrar, path, null);
            synchronized (SipJni.class) {
                if (channel(ch) != c || c.registrations != reg) {
                    return;
                }
                if (gen != c.generation || !(calls instanceof JSONArray)) {
                    continue;
                }
                JSONObject mine = null, ringing = null;
                for (Object o : (JSONArray) calls) {
                    JSONObject k = (JSONObject) o;
                    if (k.getString("id").equals(c.callId)) {
                        mine = k;
                    } else if (c.user.equals(k.getString("callee")) && "ringing".equals(k.getString("state"))) {
                        ringing = k;
                    }
                }
                if (c.callId != null && mine == null && c.state != IDLE && c.state != FAILED) {
                    c.generation++;
                    c.state = FAILED;
                    c.voicePort = 0;
                    c.videoPort = 0;
                } else if (mine != null && "answered".equals(mine.getString("state")) && c.state == ALERTING) {
                    step(c, c.generation, ANSWERED);
                } else if (ringing != null && c.state == IDLE) {
                    c.generation++;
                    c.callId = ringing.getString("id");
                    c.caller = ringing.getString("caller");
                    c.remote = c.caller;
                    c.category = ringing.getIntValue("category");
                    c.reason = 0;
                    c.state = INCOMING;
                }
            }
        }
    }

    /** Posts to the registrar off the caller's thread (a registration renewed, a call answered or ended here). */
    private static void send(final String registrar, final String path, final String form) {
        later(new Runnable() {
            public void run() {
                sip(registrar, path, form);
            }
        }, 0);
    }

    /** One exchange with the registrar's sip/ paths (a form POST when form is given); null when it can't be had. */
    private static Object sip(String registrar, String path, String form) {
        try {
            HttpURLConnection h = (HttpURLConnection) new URL("http://" + registrar + "/sip/" + path).openConnection();
            h.setConnectTimeout(5000);
            h.setReadTimeout(5000);
            if (form != null) {
                h.setDoOutput(true);
                h.getOutputStream().write(form.getBytes("UTF-8"));
            }
            try (InputStream in = h.getInputStream()) {
                return JSON.parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static void later(final Runnable r, final long delayMs) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(delayMs);
                } catch (InterruptedException e) {
                    return;
                }
                r.run();
            }
        }, "SipJni");
        t.setDaemon(true);
        t.start();
    }
}
