/*
 * Sums the memory of the apps marked selected in RunningAppManager's list and shows the total. It
 * then opens BPFCAct when AppConfigStore's boostResultGuide flag is on and usage access is
 * missing.
 */
package com.drabeto.cleaner.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeto.cleaner.act.BPFCAct;
import com.drabeto.cleaner.db.AppConfigStore;
import com.drabeto.cleaner.db.mod.mm.RunningAppInfo;
import com.drabeto.cleaner.db.mod.mm.RunningAppManager;
import com.drabeto.cleaner.util.PermissionChecker;
import com.drabeto.cleaner.util.SizeFormatter;

import fancy.hero.war.sniper.legend.R;

/**
 * The phone boost's result: the memory the boost freed (the selected apps of the last scan).
 */
public class ResultFragment extends Fragment {

    public static ResultFragment newInstance() {
        return new ResultFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        long freedKb = 0;
        for (RunningAppInfo app : RunningAppManager.INSTANCE.getRunningApps()) {
            if (app.selected) {
                // memorySize is summed as kilobytes. Two selected apps of 20480 and 10240 give
                // 30720, so 31457280 bytes go to SizeFormatter. A total of 0 shows the c4 text
                // instead.
                freedKb += app.memorySize;
            }
        }
        ((TextView) view.findViewById(R.id.result_text)).setText(freedKb > 0
                ? getString(R.string.boost_freed, SizeFormatter.format(freedKb * 1024))
                : getString(R.string.c4));
        // The guide opens over this page on each view creation while both conditions hold.
        if (AppConfigStore.boostResultGuide && !PermissionChecker.hasUsageAccess(getContext())) {
            startActivity(new Intent(getContext(), BPFCAct.class));
        }
    }
}
