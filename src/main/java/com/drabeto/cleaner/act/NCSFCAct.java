/*
 * Settings screen for the notification cleaner. A switch reads and writes the notify-clean flag in
 * AppConfigStore and, through updateStatus, shows or hides the app list. Turning it on enables
 * NotifManager and reloads the list; turning it off cancels the summary notification. LoadAppsTask
 * builds the list on a worker thread from NotifiAppDao, filters it against the PackageManager and
 * hands it to NotifiAppAdapter on the main thread. The adapter created in initViews must therefore
 * exist by the time a load completes.
 */
package com.drabeto.cleaner.act;

import android.app.NotificationManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.drabeto.cleaner.db.AppConfigStore;
import com.drabeto.cleaner.db.mod.notifi.NotifManager;
import com.drabeto.cleaner.db.mod.notifi.NotifiAppDao;
import com.drabeto.cleaner.db.mod.notifi.SCNotifiAppInfo;
import com.drabeto.cleaner.ui.adp.NotifiAppAdapter;
import com.drabeto.lock.app.prefs.LockPrefs;
import com.drabeto.utils.analytics.Analytics;

import fancy.hero.war.sniper.legend.R;

import java.util.Iterator;
import java.util.List;

public class NCSFCAct extends BActivity {

    private NotifiAppDao notifiAppDao;
    private RecyclerView recyclerView;
    private NotifiAppAdapter adapter;
    private LoadAppsTask loadAppsTask;
    private TextView tvStatus;
    private PackageManager packageManager;
    /**
     * Holds the notify-clean flag that the switch shows and changes.
     */
    private AppConfigStore appPrefs;

    @Override
    protected int getLayoutId() {
        return R.layout.w;
    }
    /**
     * ON shows the list and OFF hides it with GONE; the adapter's data is left as it was either
     * way.
     */
    private void updateStatus(boolean isEnabled) {

        if(isEnabled){
            tvStatus.setText("ON");
            recyclerView.setVisibility(View.VISIBLE);
        }else {
            tvStatus.setText("OFF");
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.pe);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.k2);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setupToolbar();
        packageManager = getPackageManager();
        notifiAppDao = new NotifiAppDao(this);
        appPrefs = new AppConfigStore(this);

        recyclerView = findViewById(R.id.m1);//notification相关app
        tvStatus = findViewById(R.id.kt);
        SwitchCompat switchCompat = findViewById(R.id.l0);
        // The stored state is applied before the listener is attached, so this first setChecked
        // writes nothing back and starts no load.
        boolean state = appPrefs.isNotifyCleanEnabled();
        switchCompat.setChecked(state);
        updateStatus(state);
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            appPrefs.setNotifyCleanEnabled(isChecked);
            updateStatus(isChecked);

            // Each switch to on enables NotifManager first and then runs a fresh load, so the list
            // is rebuilt from the store every time the feature comes on.
            if (isChecked) {
                NotifManager.getInstance(this).enable();
                loadApps();
                Analytics.logNotifyCleanOn(this, "NCSFCAct");
            } else {
                // Turning the feature off cancels the cleaner's summary notification and leaves
                // the stored app list alone.
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(NotifManager.SUMMARY_ID);
                Analytics.logNotifyCleanOff(this, "NCSFCAct");
            }
        });

        setupRecyclerView();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A load starts on every creation whatever the stored flag is; its result reaches the
        // adapter in onPostExecute.
        loadApps();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the page only if it is not already finishing or stopped. Other items get
        // the default handling.
        if (item.getItemId() == android.R.id.home && !isFinishing() && !stopped) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of queueing it behind
     * them on the default serial executor.
     */
    private void loadApps() {
        loadAppsTask = new LoadAppsTask();
        loadAppsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if(adapter == null) {
            adapter = new NotifiAppAdapter(this);
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Adds the apps installed since, then loads the stored notification app list off the main
     * thread and hands it to the adapter.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, List<SCNotifiAppInfo>> {

        /**
         * Runs on the worker thread, and the list returned by queryAll must support removal. Each
         * stored entry is looked up by package. A NameNotFoundException or a null icon drops it
         * through the iterator, so the loop can go on after a removal. Remaining entries get their
         * ApplicationInfo and a system flag from FLAG_SYSTEM, and whitelisted ones are counted.
         * Example: 5 stored apps, one no longer found and two whitelisted, give a list of 4 and a
         * count of 2.
         */
        private List<SCNotifiAppInfo> loadInBackground(Void... params) {
            NotifManager.getInstance(NCSFCAct.this).addInstalledApps(notifiAppDao);
            List<SCNotifiAppInfo> list = notifiAppDao.queryAll();

            Iterator<SCNotifiAppInfo> iterator = list.iterator();
            int whiteNum = 0;
            while (iterator.hasNext()){
                SCNotifiAppInfo sc = iterator.next();
                ApplicationInfo applicationInfo = null;
                try {
                    applicationInfo = packageManager.getApplicationInfo(sc.getPackageName(),
                            PackageManager.GET_UNINSTALLED_PACKAGES);
                    if(applicationInfo == null
                            || packageManager.getApplicationIcon(applicationInfo) == null){
                        iterator.remove();
                    }else {
                        sc.setAppInfo(applicationInfo);
                        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            sc.setSysApp(true);
                        }else{
                            sc.setSysApp(false);
                        }
                        if(sc.isWhite()){
                            whiteNum++;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    iterator.remove();
                }
            }
            // The whitelist count goes to LockPrefs under "lock_faviter_num" from this background
            // thread, before the list is published.
            LockPrefs.getInstance().putInt("lock_faviter_num",whiteNum);
            return list;
        }

        /**
         * Runs on the main thread from onPostExecute. super.onPostExecute does nothing in
         * AsyncTask, and the adapter then takes the filtered list.
         */
        protected void publishApps(List<SCNotifiAppInfo> scNotifiApps) {
            super.onPostExecute(scNotifiApps);
            adapter.setData(scNotifiApps);
        }

        @Override
        protected List<SCNotifiAppInfo> doInBackground(Void... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(List<SCNotifiAppInfo> scNotifiApps) {
            publishApps(scNotifiApps);
        }
    }
}
