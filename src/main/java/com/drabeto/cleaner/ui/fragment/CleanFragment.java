package com.drabeto.cleaner.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeto.cleaner.db.mod.JunkScanner;
import com.drabeto.cleaner.util.SizeFormatter;

import fancy.hero.war.sniper.legend.R;

/**
 * Deletes the selected junk and shows what was freed, or that all is clean.
 */
public class CleanFragment extends Fragment {

    public static CleanFragment newInstance() {
        return new CleanFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        long freed = JunkScanner.getInstance().clean();
        ((TextView) view.findViewById(R.id.result_text)).setText(freed > 0
                ? getString(R.string.junk_freed, SizeFormatter.format(freed))
                : getString(R.string.junk_clean));
    }
}
