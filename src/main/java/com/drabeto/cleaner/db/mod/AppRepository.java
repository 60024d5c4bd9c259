/*
 * Lists the installed apps whose manifest category is game by asking the package manager on every
 * call. Nothing is cached, so each call reflects what is installed at that moment. The single
 * instance is created eagerly.
 */
package com.drabeto.cleaner.db.mod;

import android.content.pm.ApplicationInfo;

import org.litepal.LitePalApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed games.
 */
public final class AppRepository {

    private static final AppRepository INSTANCE = new AppRepository();

    private AppRepository() {
    }

    public static AppRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The installed apps whose category is game.
     */
    public List<ApplicationInfo> getApps() {
        List<ApplicationInfo> games = new ArrayList<>();
        // Flag 0 asks for no extra metadata; the context comes from LitePal, so this needs the
        // Application to have started.
        for (ApplicationInfo info : LitePalApplication.getContext().getPackageManager().getInstalledApplications(0)) {
            // Apps that declare no category report CATEGORY_UNDEFINED and are left out.
            if (info.category == ApplicationInfo.CATEGORY_GAME) {
                games.add(info);
            }
        }
        return games;
    }
}
