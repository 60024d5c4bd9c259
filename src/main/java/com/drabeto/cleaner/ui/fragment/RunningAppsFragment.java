package com.drabeto.cleaner.ui.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.drabeto.cleaner.db.mod.mm.RunningAppInfo;
import com.drabeto.cleaner.db.mod.mm.RunningAppManager;
import com.drabeto.cleaner.ui.adp.RunningAppAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A page that scans the running apps, may list them, and may boost them. RunningAppManager's
 * messages other than the found apps reach {@link #onProgress} while the page is added.
 */
abstract class RunningAppsFragment extends Fragment {

    protected final List<RunningAppInfo> apps = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper(), this::onMessage);
    private RunningAppAdapter adapter;

    /**
     * Starts a scan, listing the apps found in the given list when there is one.
     */
    protected void scan(RecyclerView list) {
        if (list != null) {
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new RunningAppAdapter(apps);
            list.setAdapter(adapter);
        }
        RunningAppManager.INSTANCE.scan(handler);
    }

    protected void boost() {
        RunningAppManager.INSTANCE.boost(apps, handler);
    }

    /**
     * @param what 2 (scan finished), 3 (boost started), 4 (an app killed) or 5 (boost finished)
     */
    protected void onProgress(int what) {
    }

    private boolean onMessage(Message msg) {
        if (!isAdded()) {
            return true;
        }
        if (msg.what == 1) {
            apps.add((RunningAppInfo) msg.obj);
            if (adapter != null) {
                adapter.notifyItemInserted(apps.size() - 1);
            }
        } else if (msg.what != 0) {
            onProgress(msg.what);
        }
        return true;
    }
}
