/*
 * onViewCreated leaves early in the two cases that post a FlagHolder, so only the full page shows
 * RAM use from ProcessStore, scans into the list and wires the Boost button. The button stays
 * disabled until message 2 ends the scan, so a tap boosts the full list found. Message 5 marks the
 * boost in AppConfigStore and posts FlagHolder(true) for the result page.
 */
package com.drabeto.cleaner.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drabeto.cleaner.db.AppConfigStore;
import com.drabeto.cleaner.db.mod.ProcessStore;
import com.drabeto.cleaner.event.FlagHolder;
import com.drabeto.cleaner.ui.view.dialog.PermissionGuideDialog;
import com.drabeto.cleaner.util.PermissionChecker;

import fancy.hero.war.sniper.legend.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The phone boost's first page: RAM use, the running apps and the Boost button. A recent boost
 * goes straight on to the result (FlagHolder(true)); on API 26+ without usage access it asks for
 * the permission (FlagHolder(false) for the permission page, with the guide dialog over it when
 * set).
 */
public class BoostStatusFragment extends RunningAppsFragment {

    private static final String RECENTLY_BOOSTED = "recently_boosted";

    private Button boostButton;

    public static BoostStatusFragment newInstance(boolean recentlyBoosted) {
        BoostStatusFragment fragment = new BoostStatusFragment();
        Bundle args = new Bundle();
        args.putBoolean(RECENTLY_BOOSTED, recentlyBoosted);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_boost_status, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // These early returns start no scan, so this page's handler drives no onProgress call
        // here, and boostButton is not read while it is still null.
        if (getArguments().getBoolean(RECENTLY_BOOSTED)) {
            EventBus.getDefault().post(new FlagHolder(true));
            return;
        }
        if (Build.VERSION.SDK_INT >= 26 && !PermissionChecker.hasUsageAccess(getContext())) {
            // A static flag in AppConfigStore decides whether the guide dialog is shown over the
            // permission page.
            if (AppConfigStore.appUsageGuideDialog) {
                PermissionGuideDialog.newInstance().show(getFragmentManager(), "permission_guide");
            }
            EventBus.getDefault().post(new FlagHolder(false));
            return;
        }
        ((TextView) view.findViewById(R.id.ram_usage)).setText(
                getString(R.string.ram_usage, ProcessStore.getInstance().getUsagePercent()));
        boostButton = view.findViewById(R.id.boost_button);
        // Disabled until message 2 arrives in onProgress, so boost runs only on a finished scan's
        // list.
        boostButton.setEnabled(false);
        boostButton.setOnClickListener(v -> {
            // Disabling the button on tap keeps a second tap from starting another boost over the
            // same apps.
            v.setEnabled(false);
            boost();
        });
        scan(view.findViewById(R.id.app_list));
    }

    @Override
    protected void onProgress(int what) {
        if (what == 2) {
            boostButton.setEnabled(true);
        } else if (what == 5) {
            new AppConfigStore(getContext()).markBoosted();
            EventBus.getDefault().post(new FlagHolder(true));
        }
    }
}
