/*
 * Runs the saver without a list. onViewCreated starts a scan, and onProgress starts the boost on
 * message 2 and counts each message 4. On message 5 it stores the check time in AppConfigStore and
 * shows the count.
 */
package com.drabeto.cleaner.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeto.cleaner.db.AppConfigStore;

import fancy.hero.war.sniper.legend.R;

/**
 * The battery saver: finds and kills the running apps, stores the check time and shows how many
 * it stopped.
 */
public class BatterySaverFragment extends RunningAppsFragment {

    private TextView status;
    private int stopped;

    public static BatterySaverFragment newInstance() {
        return new BatterySaverFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        status = view.findViewById(R.id.result_text);
        status.setText(R.string.battery_saving);
        // With null, the apps found only gather in the inherited apps list, which boost() then
        // uses.
        scan(null);
    }

    @Override
    protected void onProgress(int what) {
        if (what == 2) {
            boost();
        } else if (what == 4) {
            stopped++;
        } else if (what == 5) {
            new AppConfigStore(getContext()).setLastBatteryCheck(System.currentTimeMillis());
            // With three message-4s before message 5, the plural text gets 3 as both its quantity
            // and its argument.
            status.setText(getResources().getQuantityString(R.plurals.battery_saved, stopped, stopped));
        }
    }
}
