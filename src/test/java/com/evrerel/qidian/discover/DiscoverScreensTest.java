/*
 * Starts two screens directly by intent after a password login and checks what they render. The
 * avatar test stores a 40x30 PNG for user 10002 on the stub server and opens InfoHead with that
 * user's avatar URL. It waits for a 40-pixel-wide bitmap and checks that a down/up touch finishes
 * the screen. The work-circle test opens WorkWorlActivity twice, first with the seeded contacts
 * and then after adding twelve more, and checks that the list is capped at ten rows taken from the
 * contacts query.
 */
package com.evrerel.qidian.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.discover.activity.WorkWorlActivity;
import com.evrerel.qidian.main.LoginTestBase;
import com.evrerel.qidian.main.activity.MainTabActivity;
import com.evrerel.qidian.workmoments.entity.InfoHead;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

/** The screens that nothing in the app opens yet, each started as its own entry point does. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverScreensTest extends LoginTestBase {

    private MainTabActivity login() throws Exception {
        Intent tabs = passwordLogin("13800000001", "abc123");
        assertNotNull(tabs);
        return start(MainTabActivity.class, tabs);
    }

    /** The enlarged avatar shows the picture of the user whose avatar was tapped; a tap closes it. */
    @Test
    public void theEnlargedAvatarShowsTheTappedUsersPicture() throws Exception {
        login();
        // Width 40 is what identifies the loaded image later; a bitmap of any other width fails
        // the wait.
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        JSONObject avatars = new JSONObject();
        // Stored under uid 10002, the same uid as in the avatar URL requested below.
        avatars.put("10002", Base64.getEncoder().encodeToString(png.toByteArray()));
        server.db.put("avatars", avatars);
        // as head_zoomOut of the work circle builds it
        Intent i = new Intent(app, InfoHead.class).putExtra("photoUrl", server.url() + "neas_sc/v1/users/10002/avatar")
                .putExtra("name", "李娜");
        InfoHead head = start(InfoHead.class, i);
        // The first child of llayout is taken as the avatar view.
        final ImageView avatar = (ImageView) ((LinearLayout) head.findViewById(R.id.llayout)).getChildAt(0);
        assertTrue(waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 40));
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point form a tap, sent straight to
        // onTouchEvent.
        head.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        head.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(head.isFinishing());
    }

    /** The "工作圈" demo list builds its ten posts from the local contacts. */
    @Test
    public void theWorkWorlListBuildsItsPostsFromLocalContacts() throws Exception {
        MainTabActivity main = login();
        // Counts the seeded contacts through the same query with a limit of 15, which is above
        // every count this test compares.
        int seeded = ContactDaoHelper.getInstance().tempQueryContact("", 15).size();
        assertTrue(seeded < 12); // the seed directory alone: the list still opens
        WorkWorlActivity.showActivity(main);
        WorkWorlActivity few = start(WorkWorlActivity.class, waitForStarted(WorkWorlActivity.class));
        // With fewer than twelve contacts, the screen shows one row per contact, up to ten.
        assertEquals(Math.min(seeded, 10), ((RecyclerView) few.findViewById(R.id.sky_rv)).getAdapter().getItemCount());
        List<Contact> twelve = new ArrayList<>();
        // Twelve contacts with uids 20001 to 20012; n=1 gives uid 20001, name 同事1 and phone
        // 15000001001.
        for (int n = 1; n <= 12; n++) {
            Contact c = new Contact();
            c.setUid(String.valueOf(20000 + n));
            c.setName("同事" + n);
            c.setPhone("1500000" + (1000 + n));
            twelve.add(c);
        }
        ContactDaoHelper.getInstance().addList(twelve);
        WorkWorlActivity.showActivity(main);
        WorkWorlActivity w = start(WorkWorlActivity.class, waitForStarted(WorkWorlActivity.class));
        RecyclerView rv = (RecyclerView) w.findViewById(R.id.sky_rv);
        // With more than ten contacts, the list stops at ten rows.
        assertEquals(10, rv.getAdapter().getItemCount());
        // Binds row 0 with view type 0 so its texts can be read without layout.
        RecyclerView.ViewHolder vh = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(vh, 0);
        View row = vh.itemView;
        // Row 0's poster name must equal the first contact the same query returns, so list order
        // follows that query.
        assertEquals(ContactDaoHelper.getInstance().tempQueryContact("", 15).get(0).getName(),
                ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.content_tv)).getText().toString().startsWith("为配合政企公司需求"));
        assertEquals("1张图片 · 2赞 · 2评论", ((TextView) row.findViewById(R.id.count_tv)).getText().toString());
    }
}
