/*
 * Shows the time, the long date and the battery level as of each resume. Nothing updates them in
 * between, so the values are only as fresh as the last time the page came to the front.
 */
package com.drabeto.cleaner.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeto.cleaner.util.BatteryInfo;

import fancy.hero.war.sniper.legend.R;

import java.util.Date;

/**
 * The lock screen's page: time, date and battery level.
 */
public class LockScreenFragment extends Fragment {

    public static LockScreenFragment newInstance() {
        return new LockScreenFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lock_screen, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        // One Date feeds both the time and the date, so the two lines agree even across midnight.
        Date now = new Date();
        ((TextView) view.findViewById(R.id.lock_time)).setText(DateFormat.getTimeFormat(getContext()).format(now));
        ((TextView) view.findViewById(R.id.lock_date)).setText(DateFormat.getLongDateFormat(getContext()).format(now));
        ((TextView) view.findViewById(R.id.lock_battery)).setText(
                getString(R.string.battery_level, BatteryInfo.getLevel(getContext())));
    }
}
