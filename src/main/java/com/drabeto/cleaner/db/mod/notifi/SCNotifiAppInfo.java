/*
 * Holds one stored row (package and white flag) plus the ApplicationInfo and system-app flag that
 * callers attach after loading; only packageName is fixed. setWhite changes only this object, not
 * the stored row.
 */
package com.drabeto.cleaner.db.mod.notifi;

import android.content.pm.ApplicationInfo;

/**
 * An app on the notification cleaner's list; white-listed apps keep their notifications.
 */
public class SCNotifiAppInfo {

    private final String packageName;
    private boolean white;
    /**
     * appInfo is null and sysApp is false until their setters are called.
     */
    private ApplicationInfo appInfo;
    private boolean sysApp;

    public SCNotifiAppInfo(String packageName, boolean white) {
        this.packageName = packageName;
        this.white = white;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isWhite() {
        return white;
    }

    public void setWhite(boolean white) {
        this.white = white;
    }

    public ApplicationInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(ApplicationInfo appInfo) {
        this.appInfo = appInfo;
    }

    public boolean isSysApp() {
        return sysApp;
    }

    public void setSysApp(boolean sysApp) {
        this.sysApp = sysApp;
    }
}
