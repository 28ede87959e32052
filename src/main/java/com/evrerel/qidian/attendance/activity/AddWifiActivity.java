/*
 * Shows the Wi-Fi networks from the device's last scan and lets the user tick at most one, then
 * returns the choice to the caller. A BSSID passed in under LOC_WIFI_MAC pre-selects a row, and an
 * id passed in under LOC_WIFI_ID is handed back unchanged. The inner adapter and the activity
 * share two fields: the scan list and loc_wifi_mac, the BSSID of the ticked row. Rows are redrawn
 * from loc_wifi_mac whenever a checkbox changes. Confirming looks up the matching ScanResult and
 * puts it in the result intent.
 */
package com.evrerel.qidian.attendance.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.base.activity.BaseActivity;
import com.evrerel.qidian.common.utils.MyLogger;

import java.util.List;

public class AddWifiActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result-intent key for the chosen ScanResult, which is Parcelable.
     */
    public static final String SELECT_WIFI = "select_wifi";

    public static final String LOC_WIFI_ID = "loc_wifi_id";

    public static final String LOC_WIFI_MAC = "loc_wifi_mac";

    /**
     * Read from the launching intent and returned untouched on confirm; -1 when the caller gave
     * none.
     */
    int loc_wifi_id = -1;

    /**
     * BSSID of the ticked row, or null when none is ticked. Setting it is how the checkbox
     * listener selects a row, because setData derives every checkbox state from it.
     */
    String loc_wifi_mac = null;

    private ListView listView_wifi;

    WifiManager wifiManager;

    Button btnConfirm;

    private TextView rl_nowifi_warming;

    WifiInfo wifiInfo;

    List<ScanResult> list;

    public static final int REQUEST_WIFI_SELECT = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attendance_wifi);
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

        btnConfirm = (Button) findViewById(R.id.title_confirm_btn);
        rl_nowifi_warming = (TextView) findViewById(R.id.rl_nowifi_warming);
        // getScanResults gives the results of the last scan, which may be null or empty.
        list = wifiManager.getScanResults();
        if (list == null || list.isEmpty()) {
            // Hiding the confirm button when there are no results also keeps onClick from looping
            // over a null list.
            rl_nowifi_warming.setVisibility(View.VISIBLE);
            btnConfirm.setVisibility(View.GONE);
        }

        WifiAdapter mAdapter = new WifiAdapter(this);

        listView_wifi.setAdapter(mAdapter);

        // Saved so that setData can mark the row whose BSSID matches the network the device is
        // connected to.
        wifiInfo = wifiManager.getConnectionInfo();

        btnConfirm.setOnClickListener(this);

        loc_wifi_id = getIntent().getIntExtra(LOC_WIFI_ID, -1);
        loc_wifi_mac = getIntent().getStringExtra(LOC_WIFI_MAC);

    }

    @Override
    protected void initView() {
        super.initView();

        setTitle("添加考勤wifi");

        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        listView_wifi = (ListView) findViewById(R.id.tv_wifi_name);
    }

    private void finishActivity() {

        finish();

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_confirm_btn:
                Intent intent = new Intent();
                // If the ticked BSSID is no longer in the list, the result carries no SELECT_WIFI
                // extra and only the id below.
                if (!TextUtils.isEmpty(loc_wifi_mac)) {
                    for (ScanResult result : list) {
                        if (loc_wifi_mac.equals(result.BSSID)) {
                            intent.putExtra(AddWifiActivity.SELECT_WIFI, result);
                            break;
                        }
                    }
                }
                intent.putExtra(LOC_WIFI_ID, loc_wifi_id);
                // RESULT_OK is returned even when no network is ticked, so the caller must check
                // whether SELECT_WIFI is present.
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    class WifiAdapter extends BaseAdapter {
        private Context mContext;

        public WifiAdapter(Context mContext) {
            this.mContext = mContext;

        }

        @Override
        public int getCount() {
            // A null scan list is treated as an empty one.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wifi_list, parent, false);
            }

            // The holder is created once per inflated row and reused through the tag when the row
            // is recycled.
            if (convertView.getTag() == null) {
                viewHolder = new ViewHolder();
                viewHolder.tvWifi = (TextView) convertView.findViewById(R.id.tv_wifi_list);
                viewHolder.tvMac = (TextView) convertView.findViewById(R.id.tv_wifi_mac);
                viewHolder.tvWifiWarming = (TextView) convertView.findViewById(R.id.tv_wifi_current);
                viewHolder.ck = (CheckBox) convertView.findViewById(R.id.ck_wifi);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The listener is set again on every bind so it captures the row's current position
            // rather than the position the recycled view had before.
            viewHolder.ck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox ck = (CheckBox) v;
                    if (ck.isChecked()) {
                        ck.setChecked(true);
                        loc_wifi_mac = list.get(position).BSSID;
                    } else {
                        ck.setChecked(false);
                        loc_wifi_mac = null;

                    }
                    // Redrawing every row keeps the selection single. For example, with A ticked,
                    // ticking B sets loc_wifi_mac to B's BSSID, and the redraw unticks A.
                    notifyDataSetChanged();
                }
            });

            setData(viewHolder, position);

            return convertView;
        }

        private void setData(ViewHolder holder, int position) {
            ScanResult result = list.get(position);
            // The checkbox state comes only from loc_wifi_mac, so a recycled row never keeps a
            // stale tick.
            if (loc_wifi_mac != null) {
                if (result.BSSID.equals(loc_wifi_mac)) {
                    holder.ck.setChecked(true);
                } else {
                    holder.ck.setChecked(false);
                }
            } else {
                holder.ck.setChecked(false);
            }

            if (result.BSSID.equals(wifiInfo.getBSSID())) {
                holder.tvWifiWarming.setVisibility(View.VISIBLE);
            } else {
                holder.tvWifiWarming.setVisibility(View.GONE);
            }
            holder.tvWifi.setText(result.SSID);
            holder.tvMac.setText(result.BSSID);
            MyLogger.getLogger().i("SSID=" + result.SSID);
        }


        class ViewHolder {
            TextView tvWifi;
            TextView tvMac;
            TextView tvWifiWarming;
            CheckBox ck;
        }


    }
}
