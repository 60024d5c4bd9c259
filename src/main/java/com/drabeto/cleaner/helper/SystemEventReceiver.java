package com.drabeto.cleaner.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.drabeto.cleaner.act.BDFCAct;
import com.drabeto.cleaner.act.CADFCAct;
import com.drabeto.cleaner.act.CLFCAct;
import com.drabeto.cleaner.db.AppConfigStore;
import com.drabeto.cleaner.db.mod.mm.RunningAppManager;
import com.drabeto.utils.util.firebase.remoteconf.config.AutoBoostConfigure;

/**
 * The screens that system broadcasts open: an app installed or removed opens its prompt
 * (CADFCAct), the screen going off opens the lock screen (CLFCAct), and an unlock runs the auto
 * boost check, which opens the running-apps sheet (BDFCAct). Registered at run time by the
 * Application, since manifest receivers no longer get these broadcasts.
 */
public class SystemEventReceiver extends BroadcastReceiver {

    public static void register(Context context) {
        SystemEventReceiver receiver = new SystemEventReceiver();
        IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packages.addDataScheme("package");
        context.registerReceiver(receiver, packages);
        IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screen.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, screen);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            start(context, new Intent(context, CLFCAct.class));
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            autoBoost(context);
        } else if (intent.getData() != null && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            String packageName = intent.getData().getSchemeSpecificPart();
            if (packageName.equals(context.getPackageName())) {
                return;
            }
            // An uninstalled app's label is gone, so its prompt names the package.
            boolean added = Intent.ACTION_PACKAGE_ADDED.equals(action);
            start(context, new Intent(context, CADFCAct.class)
                    .putExtra("extra_dialog_type", added ? "dialog_type_install" : "dialog_type_uninstall")
                    .putExtra("extra_app_name", added ? label(context, packageName) : packageName));
        }
    }

    private static String label(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /**
     * When auto boost is on remotely and in the settings and its interval has passed since the
     * last one, stores now as the last one and scans; any running app opens the sheet.
     */
    private static void autoBoost(final Context context) {
        AutoBoostConfigure config = AutoBoostConfigure.getCurrentConfigure();
        AppConfigStore store = new AppConfigStore(context);
        long now = System.currentTimeMillis();
        if (!config.enable || !store.isAutoBoostEnabled() || now - store.getLastAutoBoostTime() < config.interval) {
            return;
        }
        store.setLastAutoBoostTime(now);
        RunningAppManager.INSTANCE.scan(new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 2 && !RunningAppManager.INSTANCE.getRunningApps().isEmpty()) {
                start(context, new Intent(context, BDFCAct.class));
            }
            return true;
        }));
    }

    private static void start(Context context, Intent intent) {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
