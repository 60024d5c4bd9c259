package com.drabeto.cleaner.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabeto.cleaner.act.AppUsgGuideFCAct;
import com.drabeto.cleaner.util.PermissionChecker;

import fancy.hero.war.sniper.legend.R;

/**
 * Asks for usage access; its button opens the usage-access guide for the boost feature. Once
 * access is granted, the page goes on to the boost's status page when it resumes.
 */
public class PermissionFragment extends Fragment {

    private static final String GRANTED = "granted";

    /**
     * @param granted whether usage access is already granted, which hides the button
     */
    public static PermissionFragment newInstance(boolean granted) {
        PermissionFragment fragment = new PermissionFragment();
        Bundle args = new Bundle();
        args.putBoolean(GRANTED, granted);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permission, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        View grant = view.findViewById(R.id.grant_button);
        grant.setVisibility(getArguments().getBoolean(GRANTED) ? View.GONE : View.VISIBLE);
        grant.setOnClickListener(v -> startActivity(new Intent(getContext(), AppUsgGuideFCAct.class)
                .putExtra("feature", getString(R.string.gz))));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PermissionChecker.hasUsageAccess(getContext())) {
            getFragmentManager().beginTransaction().replace(getId(), BoostStatusFragment.newInstance(false))
                    .commitAllowingStateLoss();
        }
    }
}
