/*
 * Hosts the battery screen, placing either a saver fragment or an analysis fragment in one
 * container. The choice depends on the launch intent's entry point and on how long ago the battery
 * was last checked, as stored in AppConfigStore. The activity listens on the default EventBus from
 * onCreate to onDestroy, and a BatterySaverEv later swaps the saver fragment in. Ad and analytics
 * events are sent from onCreate.
 */
package com.drabeto.cleaner.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;

import com.ads.config.AdConfig;
import com.drabeto.cleaner.db.AppConfigStore;
import com.drabeto.cleaner.event.BatterySaverEv;
import com.drabeto.cleaner.ui.fragment.BatteryAnalysisFragment;
import com.drabeto.cleaner.ui.fragment.BatterySaverFragment;
import com.drabeto.utils.analytics.Analytics;
import com.drabeto.utils.util.AdUnitIds;
import com.drabeto.utils.util.log.Logger;

import fancy.hero.war.sniper.legend.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BMFCAct extends BActivity {
    private Toolbar toolbar;

    @Override
    protected int getLayoutId() {
        return R.layout.c;
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.pe);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.a9);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initToolbar();

        AppConfigStore appConfigStore = new AppConfigStore(this);

        // A stored 0 means no check was recorded. Both that and a check older than 15 minutes (15
        // * 60 * 1000 = 900000 ms) make the analysis fragment offer saving. For example, a check
        // 10 minutes ago leaves showSaving false.
        long bcTime = appConfigStore.getLastBatteryCheck();
        boolean showSaving = false;
        if (bcTime == 0 || System.currentTimeMillis() - bcTime > 15 * 60 * 1000) {
            showSaving = true;
        }

        boolean saverScan = false;
        Intent intent = getIntent();
        // Only an explicit entry_point extra is logged. The exact, case-sensitive value
        // auto_battery_saver skips the analysis and goes straight to the saver.
        if (intent != null && intent.hasExtra("entry_point")) {
            String entryPoint = intent.getStringExtra("entry_point");
            Analytics.logBatteryEntry(this, entryPoint);

            if (entryPoint.equals("auto_battery_saver")) {
                saverScan = true;
            }
        }

        FragmentTransaction ft;
        Fragment fragment;
        if (saverScan) {
            // An auto launch clears the pending-saver flag and raises the stored saver count by
            // one, so a count of 2 becomes 3.
            appConfigStore.clearPendingSaver();
            int saverCount = appConfigStore.getSaverCount();
            appConfigStore.setSaverCount(saverCount + 1);

            fragment = BatterySaverFragment.newInstance();
            ft = getSupportFragmentManager().beginTransaction();
            // replace leaves only this fragment in the container. The tag tells it apart from the
            // analysis fragment.
            ft.replace(R.id.eh, fragment, "BOFragment").commit();
        } else {
            fragment = BatteryAnalysisFragment.newInstance(showSaving);
            ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.eh, fragment, "BAFragment").commit();
        }
        // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the default
        // status bar color.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (window != null) {
                window.setStatusBarColor(getResources().getColor(R.color.ay));
            }
        }
    }

    private void initData() {
    }

    private void releaseResources() {
    }

    private void reportSaverEvents() {
        AdConfig config = AdConfig.getInstance(this);
        config.loadNative("saver_native", AdUnitIds.getNativeAdId());
        config.logEvent("battery_saver_in");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration pairs with unregister in onDestroy. Without it onEvent would never
        // receive a BatterySaverEv.
        EventBus.getDefault().register(this);

        initData();
        reportSaverEvents();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BatterySaverEv ev) {
        Logger.log("BMFCAct", "onEvent--BatterySaverEv ---" + ev);
        Fragment fragment = BatterySaverFragment.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.eh, fragment, "BOFragment").commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it instead of the intent that first
        // launched the activity.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow finishes only while the activity is neither finishing nor stopped.
                // Otherwise the item falls through to the default handling.
                if (!isFinishing() && !stopped) {
                    finish();
                    return true;
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        releaseResources();
        super.onPause();
    }
}
