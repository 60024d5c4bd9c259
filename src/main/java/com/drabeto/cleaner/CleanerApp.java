package com.drabeto.cleaner;

import com.drabeto.utils.util.firebase.FirebaseHelper;

import org.litepal.LitePalApplication;

/**
 * The application: keeps its context through LitePal and fetches the remote config at start.
 */
public class CleanerApp extends LitePalApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseHelper.fetchRemoteConfig(this);
    }
}
