package com.drabeto.cleaner.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

/**
 * Checks the app's special permissions.
 */
public final class PermissionChecker {

    private PermissionChecker() {
    }

    /**
     * True when the usage-stats app-op is allowed for this app.
     */
    public static boolean hasUsageAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}
