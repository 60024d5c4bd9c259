/*
 * Hosts the app manager screen: it logs where the user came from, then places a fresh AMFragment
 * in the container. When the fragment asks for usage access, this activity opens the system usage
 * access settings and schedules the base class guide window over them. When the user comes back
 * with access granted, the fragment is replaced so it reloads with the new permission.
 */
package com.drabeto.cleaner.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.drabeto.cleaner.ui.fragment.AMFragment;
import com.drabeto.cleaner.util.PermissionChecker;
import com.drabeto.utils.analytics.Analytics;
import com.drabeto.utils.util.log.Logger;

import fancy.hero.war.sniper.legend.R;

public class AMFCAct extends BActivity implements AMFragment.UsageAccessCallback {

    /**
     * Empty hooks, called from onCreate, onBackPressed and onDestroy.
     */
    private void onCreateHook() {
    }

    private void onBackHook() {
    }

    private void onDestroyHook() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.b;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.pe);
        setSupportActionBar(toolbar);

        // The entry_point extra is optional; without it no entry analytics event is logged.
        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("entry_point")) {
            Analytics.logAppManagerEntry(intent.getStringExtra("entry_point"));
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(R.string.a8);
            bar.setDisplayHomeAsUpEnabled(true);
        }

        // savedInstanceState is not checked, so every creation, including recreation, replaces
        // whatever fragment is in the container with a new one tagged AMFragment.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        AMFragment apm = new AMFragment();
        ft.replace(R.id.ee, apm, "AMFragment").commit();
    }



    @Override
    public void requestUsageAccess() {
        // Request code 1 is the one matched in onActivityResult.
        startActivityForResult(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS), 1);
        if (handler != null) {
            if (handler.hasMessages(0))
                handler.removeMessages(0);
            // Message 0 makes BActivity's handler open AppUsgGuideWinFCAct one second later;
            // removing a pending one first keeps only a single window queued.
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On denial only a log line is written and the current fragment stays in place.
        if(1 == requestCode) {
            if (PermissionChecker.hasUsageAccess(this)) {
                Logger.log("AMFCAct", "onActivityResult----usage permission grant");
                Analytics.logAppManagerUsageGranted(this);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                AMFragment apm = new AMFragment();
                ft.replace(R.id.ee, apm, "AMFragment").commit();
            } else {
                Logger.log("AMFCAct", "onActivityResult----usage permission deny");
            }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onBackHook();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BActivity's onCreate has already run initViews by this point, before the log line and
        // the hook below.
        super.onCreate(savedInstanceState);
        Logger.log("xxx", "AMFCAct onCreate -- thread current id" + Thread.currentThread().getName());
        onCreateHook();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onDestroyHook();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // If finishing or stopped, the home case falls through to the superclass handler.
                if(!isFinishing() && !stopped) {
                    finish();
                    return true;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
