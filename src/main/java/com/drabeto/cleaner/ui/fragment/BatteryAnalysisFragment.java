/*
 * Fills the battery-analysis page with the level from BatteryInfo, then either a Save button or
 * the optimised text depending on the argument, and a running-app list filled by the inherited
 * scan. Save only posts BatterySaverEv on the default EventBus, and whatever subscribes decides
 * what follows.
 */
package com.drabeto.cleaner.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeto.cleaner.event.BatterySaverEv;
import com.drabeto.cleaner.util.BatteryInfo;

import fancy.hero.war.sniper.legend.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The battery level and the running apps; with saving due, a Save button that asks the screen
 * for the saver, otherwise that the battery is optimised.
 */
public class BatteryAnalysisFragment extends RunningAppsFragment {

    private static final String SHOW_SAVING = "show_saving";

    /**
     * onViewCreated reads the flag from the arguments, so the page has to be created here or given
     * an equivalent bundle.
     */
    public static BatteryAnalysisFragment newInstance(boolean showSaving) {
        BatteryAnalysisFragment fragment = new BatteryAnalysisFragment();
        Bundle args = new Bundle();
        args.putBoolean(SHOW_SAVING, showSaving);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_battery_analysis, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.battery_level)).setText(
                getString(R.string.battery_level, BatteryInfo.getLevel(getContext())));
        View save = view.findViewById(R.id.save_button);
        TextView optimised = view.findViewById(R.id.battery_optimised);
        if (getArguments().getBoolean(SHOW_SAVING)) {
            optimised.setVisibility(View.GONE);
            save.setOnClickListener(v -> EventBus.getDefault().post(new BatterySaverEv()));
        } else {
            // Without saving due, the optimised text stays and the button goes, so only one of the
            // two is shown.
            save.setVisibility(View.GONE);
        }
        // onProgress is not overridden here, so the scan only fills the list.
        scan(view.findViewById(R.id.app_list));
    }
}
