package com.evrerel.qidian.attendance.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerel.qidian.R;

import de.greenrobot.event.EventBus;

/**
 * A statistics page (first version): a title over rows, filled from the answer on EventBus to what load() asks.
 */
public abstract class BaseStatisticsFragment extends Fragment {

    protected LinearLayout llRows;
    protected TextView tvTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendance_statistics, container, false);
        llRows = (LinearLayout) view.findViewById(R.id.ll_statistics_rows);
        tvTitle = (TextView) view.findViewById(R.id.tv_statistics_title);
        EventBus.getDefault().register(this);
        load();
        return view;
    }

    /** Asks the manager for this page's data. */
    protected abstract void load();

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
