/*
 * Starts the junk scan through JunkScanner and rewrites its text with the selected size each time
 * an UpdateSelectedSizeEv arrives on the main thread. EventBus registration follows the view's
 * lifetime.
 */
package com.drabeto.cleaner.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeto.cleaner.db.mod.JunkScanner;
import com.drabeto.cleaner.event.UpdateSelectedSizeEv;
import com.drabeto.cleaner.util.SizeFormatter;

import fancy.hero.war.sniper.legend.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Starts the junk scan and shows how much it has found so far.
 */
public class SummaryFragment extends Fragment {

    private TextView progress;

    public static SummaryFragment newInstance() {
        return new SummaryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        progress = view.findViewById(R.id.result_text);
        progress.setText(R.string.junk_scanning);
        // Registered before the scan starts, so an event posted early is not missed.
        EventBus.getDefault().register(this);
        JunkScanner.getInstance().startScan(getContext());
    }

    @Override
    public void onDestroyView() {
        // Unregistering together with the view stops events from writing to a destroyed view's
        // text.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateSelectedSizeEv ev) {
        // The event's own content is not read; the text takes the current total from JunkScanner.
        progress.setText(getString(R.string.junk_found, SizeFormatter.format(JunkScanner.getInstance().getSelectedSize())));
    }
}
