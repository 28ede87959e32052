/*
 * Checks group SMS from number pick to sent-box entry, using Robolectric's SmsManager and
 * content-resolver shadows. pickAndSend prepares an SMS service, logs in and gives the screen two
 * picked numbers as the picker would. It then types, sends, and waits until the second number is
 * the last one sent. The tests act as the radio by firing the app's PendingIntent for each part.
 * They check that success is shown only after both parts report OK, that a failure is shown once
 * on the first bad part, and that the sent box receives two inserts.
 */
package com.evrerel.qidian.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.evrerel.qidian.R;
import com.evrerel.qidian.main.LoginTestBase;
import com.evrerel.qidian.sms.activity.SendSmsGroupActivity;
import com.evrerel.qidian.sms.asynctask.SendSmsTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/** Group SMS: two picked numbers, sent through SmsManager, results counted from the broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class SendSmsGroupTest extends LoginTestBase {

    private SendSmsGroupActivity pickAndSend() throws Exception {
        // the device's part: a phone has an SMS service (SmsManager.divideMessage asks it for the subscription)
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createNullProxy(ISms.class));
        // Without caching, the binder registered above is looked up again rather than an earlier
        // handle being reused.
        TelephonyManager.disableServiceHandleCaching();
        // SmsManager.getDefault() is one static instance for the whole JVM: forget the last test's message
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        assertNotNull(passwordLogin("13800000001", "abc123"));
        SendSmsGroupActivity sms = start(SendSmsGroupActivity.class, new Intent());
        // what the number picker (SelectLocalContactActivity, request 1001) hands back
        sms.onActivityResult(1001, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("phone", new ArrayList<>(Arrays.asList("13900000003", "18600000004")))
                .putStringArrayListExtra("name", new ArrayList<>(Arrays.asList("王强", "刘洋"))));
        // The count label reflects the two returned numbers.
        assertEquals("当前选择的人数：2", ((TextView) sms.findViewById(R.id.tv_total_count)).getText().toString());
        type(sms, R.id.et_sms, "下午三点开会");
        tap(sms, R.id.btn_send_sms);
        // The shadow keeps only the latest send, so the wait is for the second number.
        assertTrue(waitFor(() -> "18600000004".equals(lastSentTo())));
        return sms;
    }

    private static String lastSentTo() {
        SmsManager m = SmsManager.getDefault();
        // Gives null when nothing has been sent since the clear above.
        return shadowOf(m).getLastSentTextMessageParams() == null ? null : shadowOf(m).getLastSentTextMessageParams().getDestinationAddress();
    }

    /** The radio's part: reports a part's outcome through the PendingIntent the app gave (request codes 0, 1). */
    private void radioReports(int code, int result) throws Exception {
        // FLAG_NO_CREATE returns the PendingIntent the app already made for this request code and
        // action. It gives null if the app made none.
        PendingIntent pi = PendingIntent.getBroadcast(app, code, new Intent(SendSmsTask.ACTION_SMS_SEND), PendingIntent.FLAG_NO_CREATE);
        // The given result becomes the broadcast's result code, which the app's receiver reads.
        pi.send(app, result, null);
        // Runs the receiver on the main looper before the toast is checked.
        idle();
    }

    @Test
    public void smsToTwoPickedNumbersIsSentCountedAndStoredInTheSentBox() throws Exception {
        SendSmsGroupActivity sms = pickAndSend();
        ShadowToast.reset();
        radioReports(0, Activity.RESULT_OK);
        // After only one of the two parts, no toast is shown yet.
        assertNull(ShadowToast.getTextOfLatestToast());
        radioReports(1, Activity.RESULT_OK);
        assertEquals(sms.getString(R.string.send_msg_success), ShadowToast.getTextOfLatestToast());
        java.util.List<ShadowContentResolver.InsertStatement> sent = shadowOf(app.getContentResolver()).getInsertStatements();
        // There is one sent-box insert per number, and the second insert is for the second number.
        assertEquals(2, sent.size());
        assertEquals("content://sms/sent", sent.get(1).getUri().toString());
        assertEquals("18600000004", sent.get(1).getContentValues().getAsString("address"));
    }

    @Test
    public void aFailedPartReportsFailureOnce() throws Exception {
        SendSmsGroupActivity sms = pickAndSend();
        ShadowToast.reset();
        radioReports(0, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        // The first failed part shows the error toast at once.
        assertEquals(sms.getString(R.string.send_err), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        radioReports(1, Activity.RESULT_OK);
        // A later success after a failure shows no success toast, so the failure is reported only
        // once.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
