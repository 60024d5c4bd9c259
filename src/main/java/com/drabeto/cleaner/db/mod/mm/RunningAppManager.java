/*
 * The single enum instance owns one worker thread that runs scans, boosts and kills one at a time,
 * in the order they are submitted. A scan reads the running processes, merges them by package into
 * RunningAppInfo with summed PSS, and stores the result as the latest list before reporting. boost
 * kills every selected app of a list in a single task. A kill queue, by contrast, advances one app
 * per killNext call, so the caller decides when to step. The queue fields are read and written
 * only on the calling thread, never on the worker.
 */
package com.drabeto.cleaner.db.mod.mm;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;

import org.litepal.LitePalApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scans and kills the running apps, off the main thread, and reports to a handler.
 * A scan sends 0 (started), 1 per app (obj = the app) and 2 (finished); a boost sends 3, 4 per
 * killed app (obj = the app) and 5; a kill queue sends 7 before and 8 after each kill (obj = the
 * app, arg1 = its index, arg2 = the queue's size).
 */
public enum RunningAppManager {
    INSTANCE;

    /**
     * Tasks run in order, so a boost submitted after a scan starts only once that scan's messages
     * have been sent.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * volatile so the list the worker stores is visible to other threads; scan and clear replace
     * it and never change it in place.
     */
    private volatile List<RunningAppInfo> runningApps = new ArrayList<>();
    /**
     * Must be set by setHandler before the no-argument scan() is called.
     */
    private Handler handler;
    /**
     * The step-by-step kill state; setKillQueue and finishKilling replace these fields together.
     */
    private List<RunningAppInfo> killQueue = new ArrayList<>();
    private Handler killHandler;
    private long killDelay;
    private int killIndex;

    public List<RunningAppInfo> getRunningApps() {
        return runningApps;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Scans to the handler given by {@link #setHandler}.
     */
    public void scan() {
        scan(handler);
    }

    public void clear() {
        // Swaps in a new empty list instead of clearing the old one, so a list already returned by
        // getRunningApps stays unchanged.
        runningApps = new ArrayList<>();
    }

    public void scan(final Handler target) {
        final Context context = LitePalApplication.getContext();
        worker.execute(() -> {
            target.sendEmptyMessage(0);
            List<RunningAppInfo> apps = readRunningApps(context);
            // The list is stored before the per-app messages, so when 2 arrives getRunningApps
            // already returns this scan's result; the auto boost check relies on this.
            runningApps = apps;
            for (RunningAppInfo app : apps) {
                target.obtainMessage(1, app).sendToTarget();
            }
            target.sendEmptyMessage(2);
        });
    }

    private static List<RunningAppInfo> readRunningApps(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        Map<String, RunningAppInfo> apps = new LinkedHashMap<>();
        if (processes == null) {
            return new ArrayList<>();
        }
        // The pids keep the order of processes, so memory[i] belongs to processes.get(i).
        int[] pids = new int[processes.size()];
        for (int i = 0; i < pids.length; i++) {
            pids[i] = processes.get(i).pid;
        }
        Debug.MemoryInfo[] memory = am.getProcessMemoryInfo(pids);
        for (int i = 0; i < pids.length; i++) {
            ActivityManager.RunningAppProcessInfo process = processes.get(i);
            // A process serving several packages counts only under its first package. Without a
            // package list the process name is used; a name such as "com.example.app:push" matches
            // no installed package and is skipped at the lookup below.
            String pkg = process.pkgList != null && process.pkgList.length > 0
                    ? process.pkgList[0] : process.processName;
            // This app's own processes are never listed, so a boost never kills them.
            if (pkg == null || pkg.equals(context.getPackageName())) {
                continue;
            }
            // A missing or short memory answer counts as 0 KB instead of failing the scan.
            int pss = memory != null && i < memory.length && memory[i] != null ? memory[i].getTotalPss() : 0;
            RunningAppInfo app = apps.get(pkg);
            // The first process of a package creates its entry, and later ones add their PSS: two
            // processes of 30,000 and 12,000 KB give a memorySize of 42,000.
            if (app == null) {
                ApplicationInfo info;
                try {
                    info = pm.getApplicationInfo(pkg, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    continue;
                }
                app = new RunningAppInfo();
                app.packageName = pkg;
                app.name = pm.getApplicationLabel(info).toString();
                app.icon = pm.getApplicationIcon(info);
                // Only non-system apps start selected; system apps are still listed.
                app.selected = (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
                apps.put(pkg, app);
            }
            app.memorySize += pss;
        }
        return new ArrayList<>(apps.values());
    }

    private static void kill(RunningAppInfo app) {
        ActivityManager am = (ActivityManager) LitePalApplication.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission and ends only
        // processes that the system treats as background.
        am.killBackgroundProcesses(app.packageName);
    }

    /**
     * Kills the selected apps of the list.
     */
    public void boost(final List<RunningAppInfo> apps, final Handler target) {
        // The list is copied on the caller's thread, so later changes to the caller's list do not
        // affect this boost. The RunningAppInfo objects themselves are shared, though, so each
        // app's selected flag is read only when the worker reaches it.
        final List<RunningAppInfo> copy = new ArrayList<>(apps);
        worker.execute(() -> {
            target.sendEmptyMessage(3);
            for (RunningAppInfo app : copy) {
                if (app.selected) {
                    kill(app);
                    target.obtainMessage(4, app).sendToTarget();
                }
            }
            target.sendEmptyMessage(5);
        });
    }

    public void setKillQueue(List<RunningAppInfo> apps, Handler target, long delayMillis) {
        killQueue = new ArrayList<>(apps);
        killHandler = target;
        killDelay = delayMillis;
        // Restarts at the queue's first app.
        killIndex = 0;
    }

    /**
     * Kills the next app of the queue (when selected) and reports it {@code delayMillis} later.
     */
    public void killNext() {
        // When no queue is set or the queue is finished, no message is sent; the last 8 can be
        // recognized by arg1 + 1 == arg2.
        if (killHandler == null || killIndex >= killQueue.size()) {
            return;
        }
        final Handler target = killHandler;
        final RunningAppInfo app = killQueue.get(killIndex);
        // The index advances on the caller's thread before the kill runs. For a queue of 3, the
        // messages carry arg1 values 0, 1 and 2, each with arg2 3.
        final int index = killIndex++;
        final int total = killQueue.size();
        final long delay = killDelay;
        target.obtainMessage(7, index, total, app).sendToTarget();
        worker.execute(() -> {
            if (app.selected) {
                kill(app);
            }
            // The delay starts after the kill; an app that is not selected still gets its 7 and 8,
            // but it is not killed.
            target.sendMessageDelayed(target.obtainMessage(8, index, total, app), delay);
        });
    }

    public void finishKilling() {
        // An empty queue and a null handler make later killNext calls return at once; messages
        // already posted to the handler still arrive.
        killQueue = new ArrayList<>();
        killHandler = null;
        killIndex = 0;
    }
}
