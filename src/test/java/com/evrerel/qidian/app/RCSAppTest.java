/*
 * Robolectric tests of the application object the manifest starts: what its startup leaves ready,
 * and how it stores ignored update versions per user.
 */
package com.evrerel.qidian.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evrerel.qidian.common.utils.FileUtil;
import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.manager.AccountManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RCSAppTest {

    /** the manifest's Application starts with the storage paths made, the image loader ready and the saved flags read */
    @Test
    public void startsWithPathsImageLoaderAndFlags() {
        RCSApp app = (RCSApp) RuntimeEnvironment.getApplication();
        assertSame(app, RCSApp.getInstance());
        assertTrue(new File(FileUtil.MTC_DOWN_PATH).isDirectory());
        assertEquals(FileUtil.MTC_SAVE_PATH, RCSApp.MTC_SAVE_PATH);
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(RCSApp.screen_width > 0);

        // The saved notify_voice value is written before onCreate runs a second time, which shows
        // onCreate reads it back; NOTIFY_RECEVICE has no stored value and stays true.
        AccountManager.getInstance().getPreferences().edit().putBoolean("notify_voice", false).commit();
        try {
            app.onCreate();
            assertFalse(RCSApp.NOTIFY_VOICE);
            assertTrue(RCSApp.NOTIFY_RECEVICE);
        } finally {
            // NOTIFY_VOICE is static, so it is put back for tests that run later in the same
            // process.
            RCSApp.NOTIFY_VOICE = true;
        }
    }

    /** "ignore this version" is kept per user, ';'-separated, where NewBaseActivity.isVersionIgnored reads it */
    @Test
    public void appendIgnoreVersionKeepsEarlierOnes() {
        // The key is the user id followed by _IGNORE_VERSION, so an account must be set first; the
        // second append joins its version to the first with ';'.
        Account account = new Account();
        account.setUserId("u1");
        AccountManager.getInstance().setAccount(account);
        RCSApp.getInstance().appendIgnoreVersion("1.3.1");
        RCSApp.getInstance().appendIgnoreVersion("1.3.2");
        assertEquals("1.3.1;1.3.2", RCSApp.getInstance().getPreferences().getString("u1_IGNORE_VERSION", ""));
    }
}
