/*
 * Runs the junk-clean flow, showing either a summary or the clean result in one container. When
 * JunkScanner reports its scan finished, a recheck summary or the result is swapped in. The size
 * button shows JunkScanner's selected size and is kept current by UpdateSelectedSizeEv. Tapping it
 * records the clean in AppConfigStore, runs the clean and passes the freed byte count to the
 * result fragment. Events come from the default EventBus between onCreate and onDestroy.
 */
package com.drabeto.cleaner.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.ads.config.AdConfig;
import com.drabeto.cleaner.db.AppConfigStore;
import com.drabeto.cleaner.db.mod.JunkScanner;
import com.drabeto.cleaner.event.UpdateSelectedSizeEv;
import com.drabeto.cleaner.util.PermissionChecker;
import com.drabeto.cleaner.util.SizeFormatter;
import com.drabeto.cleaner.ui.fragment.CleanFragment;
import com.drabeto.cleaner.ui.fragment.SummaryFragment;
import com.drabeto.cleaner.ui.fragment.SummaryRecheckFragment;
import com.drabeto.utils.analytics.Analytics;
import com.drabeto.utils.util.AdUnitIds;
import com.drabeto.utils.util.log.Logger;

import fancy.hero.war.sniper.legend.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CJFCAct extends BActivity {
    private Toolbar toolbar;

    private AppBarLayout appBarLayout;

    private AppCompatTextView sizeText;

    /**
     * The bytes that the Clean tap deleted; only that tap deletes.
     */
    private long freed;

    @Override
    protected int getLayoutId() {
        return R.layout.i;
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.pe);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initToolbar();

        AppConfigStore appConfigStore = new AppConfigStore(this);
        // If the stored time is 0, the elapsed time below equals the full current epoch millis,
        // far beyond 3 minutes.
        long cTime = appConfigStore.getLastCleanTime();

        sizeText = findViewById(R.id.fl);
        sizeText.setOnClickListener(this::onCleanClick);

        appBarLayout = findViewById(R.id.b0);

        reportCleanEvents();

        // The result shows at once if a clean was recorded within 3 minutes (180000 ms), or on
        // Android 8.0 and later without usage access. Otherwise the summary runs. On this early
        // path freed is still 0, so the result fragment receives 0 bytes.
        if (!isFinishing() && (System.currentTimeMillis() - cTime <= 3 * 60 * 1000
                || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && !PermissionChecker.hasUsageAccess(this)))) {
            showCleanFragment();
        } else {
            showSummaryFragment();
        }
    }

    private void showSummaryFragment() {
        Fragment fragment = SummaryFragment.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.eh, fragment, "CSFragment").commit();
    }

    private void onCleanClick(View view) {
        // Marks the clean as done before deleting and hides the button so it cannot be tapped
        // again. It then stores what clean() returns for the result fragment.
        AppConfigStore appConfigStore = new AppConfigStore(view.getContext());
        appConfigStore.markCleanDone();

        sizeText.setVisibility(View.GONE);
        Analytics.logCleanClicked(this);
        freed = JunkScanner.getInstance().clean();
        showCleanFragment();
    }

    private void showSummaryRecheckFragment() {
        Fragment fragment = SummaryRecheckFragment.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // commitAllowingStateLoss lets this run from event callbacks even after the state has been
        // saved, where commit would throw IllegalStateException. The transaction may then be lost
        // on restore.
        ft.replace(R.id.eh, fragment, "CSRFragment").commitAllowingStateLoss();
    }

    private void showCleanFragment() {
        // Reads freed when called, so freed must already be set, as onCleanClick does before
        // calling this.
        Fragment fragment = CleanFragment.newInstance(freed);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.eh, fragment, "CleanFragment").commitAllowingStateLoss();
    }

    private void handleEntryPoint() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("entry_point")) {
            String entryPoint = intent.getStringExtra("entry_point");
            Analytics.logCleanEntry(this, entryPoint);
        }
    }

    private void reportCleanEvents() {
        AdConfig config = AdConfig.getInstance(this);

        config.loadNative("clean_native", AdUnitIds.getNativeAdId());

        config.logEvent("junk_clean_in");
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
        EventBus.getDefault().register(this);

        // Entry logging happens once per creation; onNewIntent only stores the new intent and does
        // not log it.
        handleEntryPoint();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void releaseResources() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateSelectedSizeEv ev) {
        Logger.log("CJFCAct", "onEvent --> UpdateSelectedSizeEv!");

        long selectedSize = JunkScanner.getInstance().getSelectedSize();
        // A zero selection shows "0 B" and disables the button, so nothing is cleaned.
        if (sizeText != null) {
            String[] sizeStr = SizeFormatter.formatSize(selectedSize);
            sizeText.setEnabled(selectedSize != 0);
            sizeText.setText(getString(R.string.e2, getString(R.string.dc), sizeStr[0], sizeStr[1]));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JunkScanner.ScanFinishedEvent ev) {
        Logger.log("CJFCAct", "onEvent --> onScanningFinished!");

        // The event alone is not enough; the scanner's own finished flag must be set as well.
        if (JunkScanner.getInstance().isScanFinished()) {
            long selectedSize = JunkScanner.getInstance().getSelectedSize();
            String[] sizeStr = SizeFormatter.formatSize(selectedSize);
            // There is nothing to clean if the size is 0 or its formatted number reads "0". Then
            // the clean counts as done and the result appears. Otherwise the recheck fragment
            // appears, and the button shows again with the size.
            if (selectedSize == 0 || sizeStr[0].equalsIgnoreCase("0")) {
                AppConfigStore appConfigStore = new AppConfigStore(this);
                appConfigStore.markCleanDone();
                showCleanFragment();
            } else {
                showSummaryRecheckFragment();

                if (sizeText != null) {
                    sizeText.setVisibility(View.VISIBLE);
                    sizeText.setText(getString(R.string.e2, getString(R.string.dc), sizeStr[0], sizeStr[1]));
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!isFinishing() && !stopped) {
                    // Up goes through onBackPressed, so it takes the same path as the back key.
                    onBackPressed();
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
