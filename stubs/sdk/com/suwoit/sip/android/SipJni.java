/*
 * A stand-in for the native SIP stack (com.suwoit.sip.android.SipJni), written from the VoIP module's calls
 * (VoIpManager, VoIpInit, RegisterUtil, VoIpLoginTask, MediaEngineManager, VoIpConstant). There is no SIP server
 * and no network here: a registration is held for its expiry time, an outgoing call goes through the states the
 * module polls for (proceeding, alerting, answered) with a media address taken from the registrar, and a
 * conference call reports its join/leave to the module as the native side does, through
 * ConferenceActivity.onEventCallback.
 */
package com.suwoit.sip.android;

import com.mobile.voip.sdk.api.activity.ConferenceActivity;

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
        int category;
        int reason;
        int voicePort, videoPort;
        int generation;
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
    public static synchronized int SipChannelRegister(int ch, String server, int transport, String user,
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
        if (server.equals(c.registrar) && user.equals(c.user) && System.currentTimeMillis() < c.registeredUntil) {
            c.registeredUntil = System.currentTimeMillis() + expiresSec * 1000L;
            return 6;
        }
        c.registrar = server;
        c.user = user;
        c.registeredUntil = 0;
        if (c.state == IDLE) {
            c.state = REGISTERING;
        }
        final int gen = c.generation;
        final long until = System.currentTimeMillis() + expiresSec * 1000L;
        later(new Runnable() {
            public void run() {
                synchronized (SipJni.class) {
                    if (gen == c.generation) {
                        c.registeredUntil = until;
                        if (c.state == REGISTERING) {
                            c.state = IDLE;
                        }
                    }
                }
            }
        }, 100);
        return 0;
    }

    public static synchronized int getchstate(int ch) {
        Channel c = channel(ch);
        return c == null ? INIT_ERROR : c.state;
    }

    /**
     * Places a call: proceeding, then alerting, then answered. A call to the registered user itself ends busy.
     *
     * @return 0 when the call was placed, 1 when not registered, 2 for an empty target, 3 when the channel is busy
     */
    public static synchronized int callout(int ch, final String target, int category) {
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
        c.state = PROCEEDING;
        final int gen = c.generation;
        final boolean self = target.equalsIgnoreCase(c.user);
        later(new Runnable() {
            public void run() {
                if (!step(c, gen, self ? FAILED : ALERTING) || self) {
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
        String leftConference = null;
        synchronized (SipJni.class) {
            Channel c = channel(ch);
            if (c == null || c.state == IDLE || c.state == REGISTERING) {
                return;
            }
            if (c.state == ANSWERED && c.category == 2) {
                leftConference = c.remote;
            }
            c.generation++;
            c.state = IDLE;
            c.voicePort = 0;
            c.videoPort = 0;
        }
        if (leftConference != null) {
            ConferenceActivity.getInstace().onEventCallback("event=leave&callee=" + leftConference);
        }
    }

    public static synchronized void pickup(int ch) {
        Channel c = channel(ch);
        if (c != null && c.state == INCOMING) {
            c.state = ANSWERED;
        }
    }

    /** DTMF tones go into the media of an answered call, which has no far end here. */
    public static void sendDtmf(int ch, int ascii) {
    }

    public static void SetLogLevel(int level) {
    }

    /** Number of the incoming call; this stand-in receives none. */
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
