/*
 * Hosts the CPU cooler screen in one container. CoolerFragment gets a flag chosen from the last
 * cooling time in AppConfigStore and the current usage percent from ProcessStore. When the flag is
 * false, the toolbar and status bar are recolored. Later IntHolder events on the default EventBus
 * recolor both with the value they carry. The entry point is logged, and a notification-style
 * entry is remembered in fromNotification.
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
import com.drabeto.cleaner.db.mod.ProcessStore;
import com.drabeto.cleaner.event.IntHolder;
import com.drabeto.cleaner.ui.fragment.CoolerFragment;
import com.drabeto.utils.analytics.Analytics;
import com.drabeto.utils.util.AdUnitIds;
import com.drabeto.utils.util.log.Logger;

import fancy.hero.war.sniper.legend.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CFCAct extends BActivity {
    private Toolbar toolbar;

    private boolean fromNotification;

    @Override
    protected int getLayoutId() {
        return R.layout.k;
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.pe);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.ab);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initToolbar();

        AppConfigStore appConfigStore = new AppConfigStore(this);
        long cTime = appConfigStore.getLastCoolerTime();

        Fragment fragment;
        // The flag is true only if usage is below 50 percent and a cooling was recorded (non-zero
        // time) within the last 3 minutes (180000 ms). For example, usage 40 cooled 2 minutes ago
        // gives true. Usage 60, no recorded cooling, or a cooling 4 minutes ago each give false.
        if (!(ProcessStore.getInstance().getUsagePercent() >= 50) && cTime != 0
                && System.currentTimeMillis() - cTime <= 3 * 60 * 1000) {
            fragment = CoolerFragment.newInstance(true);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.eh, fragment, "CFragment").commit();
        } else {
            fragment = CoolerFragment.newInstance(false);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.eh, fragment, "CFragment").commit();

            // Only the false case recolors here; in the true case the toolbar and status bar keep
            // their current colors.
            int color = getResources().getColor(R.color.ey);
            if (toolbar != null) {
                toolbar.setBackgroundColor(color);
            }

            // setStatusBarColor needs API 21 (Lollipop), hence the version check.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.setStatusBarColor(color);
            }
        }

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("entry_point")) {
            String entryPoint = intent.getStringExtra("entry_point");
            Analytics.logCoolerEntry(this, entryPoint);

            // Matched case-insensitively, so notification in lowercase also counts. Any other
            // entry leaves fromNotification false.
            if (entryPoint.equalsIgnoreCase("Conf_Notification_Cooler")
                    || entryPoint.equalsIgnoreCase("Notification")
                    || entryPoint.equalsIgnoreCase("FloatingWindow")) {
                fromNotification = true;
            }
        }
    }

    private void reportCoolerEvents() {
        AdConfig config = AdConfig.getInstance(this);

        config.logEvent("cpu_cooler_in");

        config.loadNative("cooler_native", AdUnitIds.getNativeAdId());
    }

    private void handleBack() {
    }

    @Override
    public void onBackPressed() {
        handleBack();

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so IntHolder events reach onEvent only while the
        // activity exists.
        EventBus.getDefault().register(this);

        reportCoolerEvents();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void releaseResources() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntHolder ev) {
        Logger.log("CFCAct", "CoolingDownEv :" + ev.value);
        if (toolbar != null) {
            toolbar.setBackgroundColor(ev.value);
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ev.value);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent instead of the launching one.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes only while the activity is neither finishing nor stopped; otherwise
                // the default handling runs.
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
