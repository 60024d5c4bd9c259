package com.drabeto.cleaner;

import com.drabeto.cleaner.helper.SystemEventReceiver;
import com.drabeto.utils.util.firebase.FirebaseHelper;

import org.litepal.LitePalApplication;

/**
 * The application: keeps its context through LitePal, fetches the remote config at start and
 * registers the receiver of the system broadcasts that open screens.
 */
public class CleanerApp extends LitePalApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseHelper.fetchRemoteConfig(this);
        SystemEventReceiver.register(this);
    }
}
