/*
 * Checks the event wiring of BaseEventActivity with a minimal subclass that records every event
 * passed to onEventMainThread. After setup the screen must be registered in RCSActivityManager and
 * receive a posted ErrorEvent. After pause, stop and destroy it must receive nothing further, and
 * the manager must no longer return it.
 */
package com.evrerel.qidian.common.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.evrerel.qidian.app.RCSActivityManager;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.event.base.ErrorEvent;
import com.evrerel.qidian.app.event.base.IEventType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class BaseEventActivityTest {

    public static class Screen extends BaseEventActivity {
        /**
         * Records events in delivery order; its size is what the test asserts.
         */
        final List<IEventType> events = new ArrayList<>();

        @Override
        public void onEventMainThread(IEventType event) {
            events.add(event);
        }
    }

    /** a screen gets the managers' events while it exists and is on the activity stack; after destroy neither */
    @Test
    public void receivesEventsWhileAlive() {
        RCSApp.isActiveForeground = true; // not the first foreground: no update check
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        assertSame(screen, RCSActivityManager.getInstance().getActivity(Screen.class));

        // Under Robolectric the test runs on the main thread, so a main-thread subscriber gets the
        // event during post and the count can be checked straight after.
        EventBus.getDefault().post(new ErrorEvent("x"));
        assertEquals(1, screen.events.size());

        // Runs the whole teardown so the check holds whichever of these callbacks unregisters the
        // screen.
        controller.pause().stop().destroy();
        EventBus.getDefault().post(new ErrorEvent("y"));
        assertEquals(1, screen.events.size());
        assertNull(RCSActivityManager.getInstance().getActivity(Screen.class));
    }
}
