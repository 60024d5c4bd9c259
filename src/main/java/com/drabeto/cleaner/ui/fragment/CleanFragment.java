/*
 * Shows the Clean result from a single byte count passed in through newInstance.
 */
package com.drabeto.cleaner.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeto.cleaner.util.SizeFormatter;

import fancy.hero.war.sniper.legend.R;

/**
 * Shows what the Clean tap freed, or that all is clean.
 */
public class CleanFragment extends Fragment {

    private static final String FREED = "freed";

    /**
     * @param freed the bytes that the Clean tap deleted
     */
    public static CleanFragment newInstance(long freed) {
        // The count is stored in the arguments so it survives recreation of the fragment.
        CleanFragment fragment = new CleanFragment();
        Bundle args = new Bundle();
        args.putLong(FREED, freed);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Any count above 0 is formatted through SizeFormatter into the freed text. A count of 0,
        // which is also the default when the key is missing, shows the clean text.
        long freed = getArguments().getLong(FREED);
        ((TextView) view.findViewById(R.id.result_text)).setText(freed > 0
                ? getString(R.string.junk_freed, SizeFormatter.format(freed))
                : getString(R.string.junk_clean));
    }
}
