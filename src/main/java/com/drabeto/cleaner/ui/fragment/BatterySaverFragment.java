package com.drabeto.cleaner.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeto.cleaner.db.AppConfigStore;
import com.drabeto.cleaner.db.mod.mm.RunningAppInfo;
import com.drabeto.cleaner.db.mod.mm.RunningAppManager;

import fancy.hero.war.sniper.legend.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The battery saver: finds and kills the running apps, stores the check time and shows how many
 * it stopped.
 */
public class BatterySaverFragment extends Fragment {

    private final List<RunningAppInfo> apps = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper(), this::onMessage);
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
        RunningAppManager.INSTANCE.scan(handler);
    }

    private boolean onMessage(Message msg) {
        if (!isAdded()) {
            return true;
        }
        switch (msg.what) {
            case 1:
                apps.add((RunningAppInfo) msg.obj);
                break;
            case 2:
                RunningAppManager.INSTANCE.boost(apps, handler);
                break;
            case 4:
                stopped++;
                break;
            case 5:
                new AppConfigStore(getContext()).setLastBatteryCheck(System.currentTimeMillis());
                status.setText(getResources().getQuantityString(R.plurals.battery_saved, stopped, stopped));
                break;
        }
        return true;
    }
}
