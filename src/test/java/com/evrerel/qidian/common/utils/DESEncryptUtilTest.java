package com.evrerel.qidian.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.evrerel.qidian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DESEncryptUtilTest {

    /** Account.save/loadAccount: what is stored decodes back; the stored form is not the plain text. */
    @Test
    public void roundTrips() {
        String token = "a1b2-令牌-3c4d";
        String stored = DESEncryptUtil.encode(token);
        assertNotEquals(token, stored);
        assertTrue(stored.matches("[0-9a-f]+"));
        assertEquals(token, DESEncryptUtil.decode(stored));
    }

    /** Account's default placeholder and LoginActivity.SIGNATURE (another key) decode to "", as their callers test. */
    @Test
    public void foreignTextDecodesToEmpty() {
        assertEquals("", DESEncryptUtil.decode("DEFAULT_ACCESS_TOKEN_PLACEHOLDER"));
        assertEquals("", DESEncryptUtil.decode("287e7b4b915e26dbc55040195353eb56"));
    }

    /** LoginActivity.checkDex: R.string.crc decodes to a number. */
    @Test
    public void crcResourceDecodesToANumber() {
        String crc = DESEncryptUtil.decode(RuntimeEnvironment.getApplication().getString(R.string.crc));
        Long.parseLong(crc);
    }
}
