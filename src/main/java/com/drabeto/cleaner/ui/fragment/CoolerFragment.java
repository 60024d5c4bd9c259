/*
 * Drives the cooler page from a cooled flag. When already cooled, it shows the cooled look and
 * hides the button. Otherwise it shows the hot look and scans into the list, and the Cool button,
 * enabled at message 2, starts the boost. Message 5 stores the cooler time, switches to the cooled
 * look and posts the cool colour as an IntHolder on the default EventBus.
 */
package com.drabeto.cleaner.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drabeto.cleaner.db.AppConfigStore;
import com.drabeto.cleaner.event.IntHolder;

import fancy.hero.war.sniper.legend.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The CPU cooler: when already cooled, says so; otherwise lists the running apps, and its Cool
 * button kills them, stores the cooler time and posts the cool colour for the bars.
 */
public class CoolerFragment extends RunningAppsFragment {

    private static final String COOLED = "cooled";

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
        // status and coolButton are looked up before this branch because showCooled uses both.
        if (getArguments().getBoolean(COOLED)) {
            showCooled();
            return;
        }
        status.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ey));
        status.setText(R.string.cooler_hot);
        // Stays disabled until the scan finishes with message 2, so Cool boosts the complete list.
        coolButton.setEnabled(false);
        coolButton.setOnClickListener(v -> {
            v.setEnabled(false);
            boost();
        });
        scan(view.findViewById(R.id.app_list));
    }

    private void showCooled() {
        status.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cool));
        status.setText(R.string.cooler_cooled);
        // The button is hidden rather than disabled, so the cooled page offers no further action.
        coolButton.setVisibility(View.GONE);
    }

    @Override
    protected void onProgress(int what) {
        if (what == 2) {
            coolButton.setEnabled(true);
        } else if (what == 5) {
            new AppConfigStore(getContext()).setLastCoolerTime(System.currentTimeMillis());
            showCooled();
            // The colour is resolved to an int here, so subscribers get a ready colour value
            // rather than a resource id.
            EventBus.getDefault().post(new IntHolder(ContextCompat.getColor(getContext(), R.color.cool)));
        }
    }
}
