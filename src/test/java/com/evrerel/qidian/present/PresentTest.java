/*
 * Runs the present module's screens against the test server's tables after a password login. It
 * covers signing in for credit and exchanging it, a refused second sign-in the same day, a refused
 * over-large exchange, recommending a colleague and seeing the record, and opening the
 * send-present page. The sign-in lookup reads a user's row straight from the server, so each test
 * can compare what a page shows with what the server stored.
 */
package com.evrerel.qidian.present;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.main.LoginTestBase;
import com.evrerel.qidian.present.activity.PresentSendActivity;
import com.evrerel.qidian.present.activity.RecommandActivity;
import com.evrerel.qidian.present.activity.RecommandContactActivity;
import com.evrerel.qidian.present.activity.RecommandContentActivity;
import com.evrerel.qidian.present.activity.SignedExchangeHistoryActivity;
import com.evrerel.qidian.present.activity.SignedExchangeStepActivity;
import com.evrerel.qidian.present.activity.SignedMainPageActivity;
import com.evrerel.qidian.present.activity.SignedScoreExchangeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in gift, recommending colleagues and the send-present page, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PresentTest extends LoginTestBase {

    /**
     * Returns the first sign-in row whose user_id matches, or null when there is none.
     */
    private JSONObject signin(String uid) {
        for (Object o : server.table("signins")) {
            if (uid.equals(((JSONObject) o).getString("user_id"))) return (JSONObject) o;
        }
        return null;
    }

    @Test
    public void signInThenExchangeCreditsAndSeeTheHistory() throws Exception {
        assertNotNull(passwordLogin("13800000001", "abc123"));
        final SignedMainPageActivity page = start(SignedMainPageActivity.class, new Intent());
        final ListView top = (ListView) page.findViewById(R.id.lv_scores_list);
        // The top list is filled asynchronously and must reach its two rows.
        assertTrue("top list", waitFor(() -> top.getAdapter().getCount() == 2));

        tap(page, R.id.sign_rl_btn);
        final TextView sign = (TextView) page.findViewById(R.id.tv_sign);
        // Both the server's total and the button label must change before going on.
        assertTrue(waitFor(() -> signin("10001").getIntValue("totalCredit") == 130 && "已签到".equals(sign.getText().toString())));
        // the page reloads its figures after the sign-in: wait until it shows the new total
        final TextView total = (TextView) page.findViewById(R.id.tv_top_right);
        assertTrue(waitFor(() -> total.getText().toString().contains("130")));

        tap(page, R.id.tvRight);
        Intent exchange = waitForStarted(SignedScoreExchangeActivity.class);
        // The exchange screen gets its figures as one comma-joined string extra, and the new total
        // of 130 appears in it.
        assertEquals("13,130,0,13,130", exchange.getStringExtra("datas"));
        SignedScoreExchangeActivity choose = start(SignedScoreExchangeActivity.class, exchange);
        tap(choose, R.id.tv_next);
        SignedExchangeStepActivity step = start(SignedExchangeStepActivity.class, waitForStarted(SignedExchangeStepActivity.class));
        tap(step, R.id.tv_charge);
        assertTrue(waitFor(() -> step.getString(R.string.scores_exchange_success).equals(ShadowToast.getTextOfLatestToast())));
        // Of the 130 total, 30 is left, so the default choice spent 100.
        assertEquals(30, signin("10001").getIntValue("leftCredit"));

        // The exchange screen's right title button opens the history.
        tap(choose, R.id.tvRight);
        SignedExchangeHistoryActivity history = start(SignedExchangeHistoryActivity.class, waitForStarted(SignedExchangeHistoryActivity.class));
        final ListView rows = (ListView) history.findViewById(R.id.lv_history_list);
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == 1));
        TextView phone = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_phone);
        // The history row shows the number the user logged in with.
        assertEquals("充值号码：13800000001", phone.getText().toString());
    }

    @Test
    public void aSecondSignInTheSameDayIsRefusedWithTheServersReason() throws Exception {
        assertNotNull(passwordLogin("13800000002", "abc123"));
        SignedMainPageActivity page = start(SignedMainPageActivity.class, new Intent());
        // The page's own status GET must have run first. Otherwise the server change below could
        // reach the page before it loads, and the tap would never go to the server.
        assertTrue(waitFor(() -> server.log.contains("GET /neas_sc/v1/activity/10002/signin")));
        signin("10002").put("lastSigninDate", System.currentTimeMillis()); // signed meanwhile on another device

        tap(page, R.id.sign_rl_btn);
        assertTrue(waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast())));
        // The refused sign-in leaves this user's total at 80.
        assertEquals(80, signin("10002").getIntValue("totalCredit"));
    }

    @Test
    public void exchangingMoreCreditThanLeftShowsTheServersReason() throws Exception {
        assertNotNull(passwordLogin("13800000002", "abc123"));
        // The step screen is started directly with its fee and credit as string extras. The 500
        // credits asked are more than this user has left.
        SignedExchangeStepActivity step = start(SignedExchangeStepActivity.class,
                new Intent().putExtra("exchange_fee", "50").putExtra("exchange_credit", "500"));
        tap(step, R.id.tv_charge);
        assertTrue(waitFor(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast())));
        // After the refusal the charge button is usable again, and the server has stored no
        // exchange.
        assertTrue(step.findViewById(R.id.tv_charge).isEnabled());
        assertEquals(0, server.table("exchanges").size());
    }

    @Test
    public void recommendedColleaguesShowInTheRecord() throws Exception {
        assertNotNull(passwordLogin("13800000001", "abc123"));
        RecommandActivity entry = start(RecommandActivity.class, new Intent());
        tap(entry, R.id.btnJoin);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ListView corps = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        corps.performItemClick(corps.getAdapter().getView(0, null, corps), 0, 0); // 星河科技
        RecommandContactActivity pick = start(RecommandContactActivity.class, waitForStarted(RecommandContactActivity.class));
        final ListView people = (ListView) pick.findViewById(R.id.main_list);
        assertTrue(waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() > 0));
        // Each row's views are scanned for a TextView holding the name, and any matching row is
        // clicked to select that colleague.
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            View row = people.getAdapter().getView(i, null, people);
            for (View v : all(row)) {
                if (v instanceof TextView && "李娜".contentEquals(((TextView) v).getText())) people.performItemClick(row, i, i);
            }
        }
        tap(pick, R.id.btnRecommand);
        assertTrue(waitFor(() -> pick.getString(R.string.inviteSucceed).equals(ShadowToast.getTextOfLatestToast())));
        // The server's first invite names the chosen colleague's uid.
        assertEquals("10002", server.table("invites").getJSONObject(0).getString("invitee"));

        tap(entry, R.id.tvRight); // 记录
        RecommandContentActivity content = start(RecommandContentActivity.class, waitForStarted(RecommandContentActivity.class));
        final TextView unconfirmed = (TextView) content.findViewById(R.id.tvFailedCount);
        // The unconfirmed count must show one person.
        assertTrue(waitFor(() -> "1人".equals(unconfirmed.getText().toString())));
        tap(content, R.id.llUnconfirmed);
        Intent record = waitForStarted(com.evrerel.qidian.present.activity.RecommandRecordActivity.class);
        // The record screen gets its list as a serializable extra, and its first entry names the
        // invitee.
        assertEquals("李娜", ((java.util.List<com.evrerel.qidian.present.bean.RecommandRecordBean>)
                record.getSerializableExtra("data")).get(0).getInvitee_name());
    }

    @Test
    public void sendPresentPageOpens() throws Exception {
        assertNotNull(passwordLogin("13800000001", "abc123"));
        PresentSendActivity page = start(PresentSendActivity.class, new Intent());
        assertTrue(shown(page, R.id.tvTip));
    }
}
