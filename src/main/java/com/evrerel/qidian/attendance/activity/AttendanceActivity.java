/*
 * Runs the first-version attendance screen, where every result arrives as an event in
 * onEventMainThread. onCreate asks the manager for the rules, the current address and the records.
 * A successful rules event starts the location client and geofence registration once. Geofence
 * events update placeId, and address events update address. A sign button combines a matching rule
 * Wi-Fi, placeId and address into one signIn call; a successful sign-in reloads the record list.
 * onDestroy releases the registration and the client.
 */
package com.evrerel.qidian.attendance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.attendence.AttendanceGetRulesEvent;
import com.evrerel.qidian.app.event.attendence.AttendanceLocationEvent;
import com.evrerel.qidian.app.event.attendence.AttendanceRecordsLoadEvent;
import com.evrerel.qidian.app.event.attendence.AttendanceSignInEvent;
import com.evrerel.qidian.app.event.attendence.GetCurrentAddressEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance.bean.AttendanceRecordBean;
import com.evrerel.qidian.attendance.manager.AttendanceMgr;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The first version's check-in screen: loads the corporation's rules (which also schedules the
 * on/off-duty reminders), watches the rule places (geofences) and the Wi-Fi, and signs in (上班) or
 * out (下班) at the place the user is in, or out of the places with the current address. Below, the
 * user's sign-in records; the header leads to the statistics and the rules.
 */
public class AttendanceActivity extends BaseEventActivity {

    private TextView tvPlace;
    private TextView tvAddress;
    private ListView lvRecords;
    /**
     * Backing list of recordAdapter. It is cleared and refilled in place, then the adapter is
     * notified, so the adapter must keep this same list instance.
     */
    private final List<String> records = new ArrayList<String>();
    private ArrayAdapter<String> recordAdapter;
    /**
     * Created only on the first successful rules event. It stays null if the rules never load,
     * which onDestroy checks.
     */
    private AMapLocationClient locationClient;
    /**
     * Set true only when the rules carry location_wifis. It blocks a second registration and
     * decides whether onDestroy unregisters.
     */
    private boolean fencesOn;
    /** The rule place the user is in (from the geofences), or null. */
    private String placeId;
    /**
     * The last address from a successful lookup. It stays null until one arrives, so an early sign
     * passes null.
     */
    private String address;

    public static void showActivity(Context context) {
        context.startActivity(new Intent(context, AttendanceActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        // These three requests return nothing here. Their results come back as events handled in
        // onEventMainThread.
        AttendanceMgr.getInstance().getAttendanceRules();
        AttendanceMgr.getInstance().getCurrentAddress(this);
        // The same call with the same arguments is repeated after a successful sign-in to refresh
        // the list.
        AttendanceMgr.getInstance().getAttendanceRecords(null, null, null, false, true);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("考勤");
        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvPlace = (TextView) findViewById(R.id.tv_attendance_place);
        tvAddress = (TextView) findViewById(R.id.tv_attendance_address);
        lvRecords = (ListView) findViewById(R.id.lv_attendance_records);
        recordAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, records);
        lvRecords.setAdapter(recordAdapter);
        ((Button) findViewById(R.id.btn_sign_in)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_sign_out)).setOnClickListener(this);
        findViewById(R.id.tv_attendance_statistics).setOnClickListener(this);
        findViewById(R.id.tv_attendance_rules).setOnClickListener(this);
        Switch remind = (Switch) findViewById(R.id.switch_attendance_remind);
        // The switch shows the manager's static flag as it is when the view is built.
        remind.setChecked(AttendanceMgr.NOTIFY_SHOW_WRAN);
        remind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle passes the new state, plus true, straight to the manager.
                AttendanceMgr.getInstance().set_notify_show_warn(isChecked, true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_sign_in:
                // Type 1 is the on-duty sign. The record rows later render type 1 as 上班 and
                // anything else as 下班.
                sign(1);
                break;
            case R.id.btn_sign_out:
                sign(2);
                break;
            case R.id.tv_attendance_statistics:
                StatisticsActivity.showActivity(this);
                break;
            case R.id.tv_attendance_rules:
                AttendanceRulesActivity.showActivity(this, AttendanceMgr.getInstance().getRules());
                break;
            default:
                break;
        }
    }

    /** A rule Wi-Fi the phone is on wins, then the rule place the user is in; else out of the places. */
    private void sign(int type) {
        // A negative result counts as no matching Wi-Fi. For example, wifiId 3 sends "3" even when
        // placeId is set. wifiId -1 with placeId null sends null, meaning outside the places.
        int wifiId = AttendanceMgr.getInstance().checkWifi(this);
        String id = wifiId >= 0 ? String.valueOf(wifiId) : placeId;
        AttendanceMgr.getInstance().signIn(id, type, address);
    }

    @Override
    public void onEventMainThread(IEventType event) {
        if (event instanceof AttendanceGetRulesEvent) {
            // Only a successful result while fences are off starts location. A failure leaves
            // everything unstarted.
            if (((AttendanceGetRulesEvent) event).getResult() == AttendanceGetRulesEvent.RESULT_SUCCESS && !fencesOn) {
                // The application context keeps the client from holding this activity.
                locationClient = new AMapLocationClient(getApplicationContext());
                AttendanceMgr.getInstance().registLocationBroadcast(this, locationClient, new AMapLocationClientOption());
                fencesOn = AttendanceMgr.getInstance().getRules().getLocation_wifis() != null;
            }
        } else if (event instanceof AttendanceLocationEvent) {
            AttendanceLocationEvent e = (AttendanceLocationEvent) event;
            // Result 1 adopts the entered place as the current one, even if another was set.
            if (e.getResult() == 1) {
                placeId = e.getLocationId();
                tvPlace.setText("已进入考勤地点");
            } else if (e.getResult() == 0 && e.getLocationId() != null && e.getLocationId().equals(placeId)) {
                placeId = null;
                tvPlace.setText("不在考勤地点");
            }
        } else if (event instanceof GetCurrentAddressEvent) {
            GetCurrentAddressEvent e = (GetCurrentAddressEvent) event;
            // Only result 1 replaces the address. A failed lookup keeps the previous one.
            if (e.getResult() == 1) {
                address = e.getAddress();
                tvAddress.setText(address);
            }
        } else if (event instanceof AttendanceSignInEvent) {
            boolean ok = ((AttendanceSignInEvent) event).getResult() == AttendanceSignInEvent.RESULT_SUCCESS;
            // Shows a success or failure toast. The list reloads only on success.
            Toast.makeText(this, ok ? "签到成功" : "签到失败", Toast.LENGTH_SHORT).show();
            if (ok) {
                AttendanceMgr.getInstance().getAttendanceRecords(null, null, null, false, true);
            }
        } else if (event instanceof AttendanceRecordsLoadEvent) {
            AttendanceRecordsLoadEvent e = (AttendanceRecordsLoadEvent) event;
            // On an error or a null list, the old rows stay shown instead of being cleared.
            if (e.getResult() != AttendanceRecordsLoadEvent.RESULT_ERROR && e.getList() != null) {
                records.clear();
                for (AttendanceRecordBean r : e.getList()) {
                    // Each row reads time, direction, state name and place. A null type counts as
                    // 下班. An empty or null location falls back to the address, then to "". For
                    // example, type 1 with location "" and address X gives "time  上班  state  X".
                    records.add(r.getTime() + "  " + (r.getType() != null && r.getType() == 1 ? "上班" : "下班") + "  "
                            + StatisticsDetailActivity.stateName(r.getState()) + "  "
                            + (r.getLocation() == null || r.getLocation().isEmpty() ? (r.getAddress() == null ? "" : r.getAddress()) : r.getLocation()));
                }
                recordAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregister only what was registered. fencesOn is false when the rules lacked
        // location_wifis.
        if (fencesOn) {
            AttendanceMgr.getInstance().unregistLocationgBroadcast(this);
        }
        if (locationClient != null) {
            // The client is destroyed before super.onDestroy, and only if it was ever created.
            locationClient.onDestroy();
        }
        super.onDestroy();
    }
}
