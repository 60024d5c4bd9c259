package com.drabeto.cleaner.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drabeto.cleaner.db.AppConfigStore;
import com.drabeto.cleaner.db.mod.mm.RunningAppInfo;
import com.drabeto.cleaner.db.mod.mm.RunningAppManager;
import com.drabeto.cleaner.event.IntHolder;
import com.drabeto.cleaner.ui.adp.RunningAppAdapter;

import fancy.hero.war.sniper.legend.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The CPU cooler: when already cooled, says so; otherwise lists the running apps, and its Cool
 * button kills them, stores the cooler time and posts the cool colour for the bars.
 */
public class CoolerFragment extends Fragment {

    private static final String COOLED = "cooled";

    private final List<RunningAppInfo> apps = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper(), this::onMessage);
    private RunningAppAdapter adapter;
    private TextView status;
    private Button coolButton;

    public static CoolerFragment newInstance(boolean cooled) {
        CoolerFragment fragment = new CoolerFragment();
        Bundle args = new Bundle();
        args.putBoolean(COOLED, cooled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cooler, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        status = view.findViewById(R.id.cooler_status);
        coolButton = view.findViewById(R.id.cool_button);
        if (getArguments().getBoolean(COOLED)) {
            showCooled();
            return;
        }
        status.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ey));
        status.setText(R.string.cooler_hot);
        RecyclerView list = view.findViewById(R.id.app_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RunningAppAdapter(apps);
        list.setAdapter(adapter);
        coolButton.setEnabled(false);
        coolButton.setOnClickListener(v -> {
            v.setEnabled(false);
            RunningAppManager.INSTANCE.boost(apps, handler);
        });
        RunningAppManager.INSTANCE.scan(handler);
    }

    private void showCooled() {
        status.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cool));
        status.setText(R.string.cooler_cooled);
        coolButton.setVisibility(View.GONE);
    }

    private boolean onMessage(Message msg) {
        if (!isAdded()) {
            return true;
        }
        switch (msg.what) {
            case 1:
                apps.add((RunningAppInfo) msg.obj);
                adapter.notifyItemInserted(apps.size() - 1);
                break;
            case 2:
                coolButton.setEnabled(true);
                break;
            case 5:
                new AppConfigStore(getContext()).setLastCoolerTime(System.currentTimeMillis());
                showCooled();
                EventBus.getDefault().post(new IntHolder(ContextCompat.getColor(getContext(), R.color.cool)));
                break;
        }
        return true;
    }
}
