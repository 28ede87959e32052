/*
 * Drives the VoIpManager singleton the way a host app does: login, a one-to-one call in both
 * directions, a refused appkey and an instant conference. Each test runs against a new Server, and
 * the address of that server becomes the SDK's adapter host. SDK callbacks append short strings to
 * one shared log, and the tests check its contents and order. Results arrive asynchronously, so
 * every wait goes through waitFor, which keeps running the Robolectric main looper until a
 * condition holds or 15 seconds pass. The two-client test also registers SIP channel 1 through
 * SipJni as a second client and drives that channel directly.
 */
package com.mobile.voip.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.mobile.voip.sdk.api.VoIpManager;
import com.mobile.voip.sdk.callback.VoIP;
import com.mobile.voip.sdk.callback.VoIpCallStateCallBack;
import com.mobile.voip.sdk.callback.VoIpDialCallBack;
import com.mobile.voip.sdk.callback.VoIpInComingCallListener;
import com.mobile.voip.sdk.callback.VoIpInstantConferenceCallBack;
import com.mobile.voip.sdk.callback.VoIpLoginCallBack;
import com.mobile.voip.sdk.config.VoIpConfig;
import com.mobile.voip.sdk.constants.VoIPSharedPreferences;
import com.mobile.voip.sdk.model.Member;
import com.suwoit.sip.android.SipJni;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.Server;

/** The VoIP module as a host app uses it: login, a 1v1 call, and a SIP conference, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoIpManagerTest {

    private Server server;
    private Application app;
    /**
     * Callbacks write here from SDK threads while the test thread reads, so a copy-on-write list
     * is used; entries stay in arrival order.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new Server().start(0);
        app = RuntimeEnvironment.getApplication();
        VoIPSharedPreferences.init(app);
        // The host is built from server.port() read back after start, so the SDK talks to this
        // test's server on loopback.
        VoIpConfig.setAdapterHost("127.0.0.1:" + server.port());
    }

    @After
    public void tearDown() {
        // getInstance() hands every test the same object, so it is destroyed after each test,
        // before the server it talks to is stopped.
        VoIpManager.getInstance().destroy();
        server.stop();
    }

    /**
     * Returns as soon as either callback has logged, and ignores waitFor's result, so each caller
     * checks the log itself to tell success, failure or timeout apart.
     */
    private void login(String appkey) throws Exception {
        Map<String, String> user = new HashMap<>();
        user.put("account", "13800000001");
        user.put("password", "abc123");
        VoIpManager.getInstance().doLogin(app, user, appkey, new VoIpLoginCallBack() {
            public void onLoginSuccess() {
                log.add("login");
            }

            public void onLoginFailed(int code) {
                log.add("login failed " + code);
            }
        });
        // startsWith("login") matches both "login" and "login failed <code>", so a refusal also
        // ends the wait.
        waitFor(() -> log.stream().anyMatch(s -> s.startsWith("login")));
    }

    private final VoIpDialCallBack dial = new VoIpDialCallBack() {
        public void onHandleDialSuccess() {
            log.add("dialled");
        }

        public void onHandleDialError(int code) {
            log.add("dial error " + code);
        }
    };

    private final VoIpCallStateCallBack states = new VoIpCallStateCallBack() {
        public void onCallReleased() {
            log.add("released");
        }

        public void onCallProceeding() {
            log.add("proceeding");
        }

        public void onCallAlerting() {
            log.add("alerting");
        }

        public void onCallAnswered() {
            log.add("answered");
        }

        public void onMakeCallFailed(int code) {
            log.add("failed " + code);
        }
    };

    @Test
    public void logsInAndACallGoesThroughItsStates() throws Exception {
        login("123456AB");
        // Login must be the first event logged, before any call state.
        assertEquals("login", log.get(0));
        VoIpManager.getInstance().addCallStateListener(states);
        VoIpManager.getInstance().call("13800000002", dial);
        assertTrue(waitFor(() -> log.contains("answered")));
        VoIpManager.getInstance().hangUpCall();
        assertTrue(waitFor(() -> log.contains("released")));
        // the dial result and the polled states come from two threads
        assertTrue(log.remove("dialled"));
        // The remaining states must arrive in exactly this order, with nothing extra between them.
        assertEquals(Arrays.asList("login", "proceeding", "alerting", "answered", "released"), log);
    }

    /** Another client registered with the stand-in (line 1 of the SIP stand-in, 13800000002) calls in, and is called. */
    @Test
    public void aCallBetweenTwoRegisteredNumbersRingsIsAnsweredAndEndsOnBothSides() throws Exception {
        login("123456ab");
        VoIpManager.getInstance().addCallStateListener(states);
        VoIpManager.getInstance().addInComingCallListener(new VoIpInComingCallListener() {
            public void onInComingCall(String number, VoIP.CallType type) {
                log.add("incoming " + number + " " + type);
            }
        });
        // The second client's SIP user is its number followed by the appkey, the same form as the
        // callout target below.
        SipJni.SipChannelRegister(1, VoIpConfig.getAddress1v1() + ":" + VoIpConfig.getPort(), 0, "13800000002123456ab", "abc123", "", 120);
        assertTrue(waitFor(() -> SipJni.getchstate(1) == 0));
        SipJni.callout(1, "13800000001123456ab", 0);
        // The SDK reports the caller by the bare number, without the appkey suffix, and as a 1v1
        // audio call.
        assertTrue(waitFor(() -> log.contains("incoming 13800000002 TYPE_AUDIO_1V1")));
        VoIpManager.getInstance().pickUpCall();
        assertTrue(waitFor(() -> SipJni.getchstate(1) == 3)); // answered at the caller
        SipJni.hangup(1);
        assertTrue(waitFor(() -> log.contains("released")));

        // Clearing the log means the checks below see only events from the outgoing call, not the
        // "released" or other states left by the incoming one.
        log.clear();
        VoIpManager.getInstance().call("13800000002", dial);
        assertTrue(waitFor(() -> SipJni.getchstate(1) == 2)); // ringing at the other client
        SipJni.pickup(1);
        assertTrue(waitFor(() -> log.contains("answered")));
        VoIpManager.getInstance().hangUpCall();
        assertTrue(waitFor(() -> SipJni.getchstate(1) == 4)); // the far end hung up
    }

    @Test
    public void anAppkeyNotActivatedIsRefused() throws Exception {
        login("654321CD");
        // An exact one-entry list proves that login never succeeded and that the failure was
        // reported once, with code 56.
        assertEquals(Arrays.asList("login failed 56"), log);
    }

    @Test
    public void joiningAnInstantConferenceReportsTheMemberJoined() throws Exception {
        login("123456ab");
        // A one-element array lets the anonymous callback store the code, because a captured local
        // must be effectively final; 0 means no answer yet, so a real access code must be nonzero
        // for the wait below to end.
        final int[] access = new int[1];
        VoIpManager.getInstance().createInstantConference(new VoIpInstantConferenceCallBack() {
            public void onSuccess(int accessCode, int confId, String pin) {
                access[0] = accessCode;
            }

            public void onError(String error) {
                log.add(error);
            }
        }, "周会", Arrays.asList("13800000001", "13800000002"), 30);
        assertTrue(waitFor(() -> access[0] != 0));
        final List<Member> joined = new CopyOnWriteArrayList<>();
        // The listener is registered after the conference exists but before joining, so the update
        // caused by the join is caught.
        VoIpManager.getInstance().addConferenceUpdateListener(new VoIP.OnMemberUpdatedListener() {
            public void onResult(List<Member> members) {
                joined.addAll(members);
            }
        });
        VoIpManager.getInstance().joinConference(String.valueOf(access[0]), dial);
        assertTrue(waitFor(() -> !joined.isEmpty()));
        // The first member reported is the logged-in account, flagged as creator because it
        // created the conference.
        assertEquals("13800000001", joined.get(0).getUserName());
        assertTrue(joined.get(0).isCreator());
    }

    /**
     * Polls every 10 ms for up to 15 s. Each round first idles the main looper so callbacks posted
     * there run, then tests the condition; a condition that becomes true after 2 s returns true
     * after about 200 rounds, and a timeout returns false for the caller's assertTrue.
     */
    private boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
