package com.evrerel.qidian;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The skin code adds the skin number to resource ids it hard-codes: they must stay where public.xml pins them. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void hardCodedSkinIdsNameTheSkinResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (int skin = 0; skin < 6; skin++) {
            assertEquals("AppTheme.Type" + skin, res.getResourceEntryName(2131296378 + skin));
            assertEquals("skin_main_" + skin, res.getResourceEntryName(2131558475 + skin));
            assertEquals("skin_text_" + skin, res.getResourceEntryName(2131558505 + skin));
        }
    }
}
