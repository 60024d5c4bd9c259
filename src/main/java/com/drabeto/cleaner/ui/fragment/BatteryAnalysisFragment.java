package com.drabeto.cleaner.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeto.cleaner.db.mod.mm.RunningAppInfo;
import com.drabeto.cleaner.db.mod.mm.RunningAppManager;
import com.drabeto.cleaner.event.BatterySaverEv;
import com.drabeto.cleaner.ui.adp.RunningAppAdapter;
import com.drabeto.cleaner.util.BatteryInfo;

import fancy.hero.war.sniper.legend.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The battery level and the running apps; with saving due, a Save button that asks the screen
 * for the saver, otherwise that the battery is optimised.
 */
public class BatteryAnalysisFragment extends Fragment {

    private static final String SHOW_SAVING = "show_saving";

    private final List<RunningAppInfo> apps = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper(), this::onMessage);
    private RunningAppAdapter adapter;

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
        RecyclerView list = view.findViewById(R.id.app_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RunningAppAdapter(apps);
        list.setAdapter(adapter);
        View save = view.findViewById(R.id.save_button);
        TextView optimised = view.findViewById(R.id.battery_optimised);
        if (getArguments().getBoolean(SHOW_SAVING)) {
            optimised.setVisibility(View.GONE);
            save.setOnClickListener(v -> EventBus.getDefault().post(new BatterySaverEv()));
        } else {
            save.setVisibility(View.GONE);
        }
        RunningAppManager.INSTANCE.scan(handler);
    }

    private boolean onMessage(Message msg) {
        if (isAdded() && msg.what == 1) {
            apps.add((RunningAppInfo) msg.obj);
            adapter.notifyItemInserted(apps.size() - 1);
        }
        return true;
    }
}
