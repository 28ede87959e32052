/*
 * Shows a clock-in reminder dialog on top of an otherwise empty activity, with text chosen by the
 * work status passed in the launching intent. Confirming opens the main tab screen with a sign
 * notification type; dismissing just closes the activity.
 */
package com.evrerel.qidian.attendance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.DbConstants;
import com.evrerel.qidian.common.view.dialog.DialogFragment;
import com.evrerel.qidian.common.view.dialog.SimpleDialog;
import com.evrerel.qidian.main.activity.MainTabActivity;

public class AlarmAlertActivty extends AppCompatActivity {

    /**
     * Intent extra key carrying either WORK_ON or WORK_OFF.
     */
    public static final String WORK_STATUS = "work_status";

    public static final int WORK_ON = 10001;

    public static final int WORK_OFF = 10002;

    public static void startActivity(Context context ,int workStatus) {
        Intent intent = new Intent(context, AlarmAlertActivty.class);
        intent.putExtra(WORK_STATUS, workStatus);
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra defaults to WORK_ON, and any value other than WORK_ON, such as WORK_OFF,
        // falls to the off-work tip.
        int work = getIntent().getIntExtra(WORK_STATUS, WORK_ON);

        String alert = null;

        if (work == WORK_ON) {
            alert = getString(R.string.work_on_tip);
        } else {
            alert = getString(R.string.work_off_tip);
        }

        SimpleDialog.Builder warming_builder = new SimpleDialog.Builder(R.style.AppThemeDialog_Light) {
            @Override public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // Built on the application context, so the NEW_TASK flag is added. The launcher
                // action and category make the intent look like an app launch, with the SIGN type
                // extra for the main screen to read.
                Intent resultIntent = new Intent(RCSApp.getInstance(), MainTabActivity.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                resultIntent.setAction(Intent.ACTION_MAIN);
                resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                resultIntent.putExtra("notification_type", DbConstants.NotificationContants.SIGN);

                startActivity(resultIntent);

                // Closes this dialog-only activity so it does not stay behind the main screen.
                finish();
            }

            @Override public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                finish();
            }
        };
        warming_builder.message(alert)
                .title("签到提醒")
                .line(true, true)
                .cancel(false, false)
                .negativeAction("知道了")
                .positiveAction("马上去签到");
        // The dialog fragment is this activity's only UI, shown under the tag "sign_f".
        DialogFragment warming_fragment = DialogFragment.newInstance(warming_builder);
        warming_fragment.show(getSupportFragmentManager(), "sign_f");

    }
}
