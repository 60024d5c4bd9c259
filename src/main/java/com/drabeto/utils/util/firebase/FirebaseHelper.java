package com.drabeto.utils.util.firebase;

import android.content.Context;
import android.content.Intent;

import com.drabeto.utils.util.event.FirebaseInitEvent;
import com.drabeto.utils.util.firebase.remoteconf.ConfContainerHolderSingleton;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePalApplication;

/**
 * Starts the app's services and fetches the remote config.
 */
public final class FirebaseHelper {

    private FirebaseHelper() {
    }

    public static void startService(Class<?> service) {
        Context context = LitePalApplication.getContext();
        context.startService(new Intent(context, service));
    }

    /**
     * Asks the remote config for its values, stores them and posts {@link FirebaseInitEvent}.
     */
    public static void fetchRemoteConfig(Context context) {
        FirebaseRemoteConfig.getInstance(context).fetch(values -> {
            ConfContainerHolderSingleton.setValues(values);
            EventBus.getDefault().post(new FirebaseInitEvent());
        });
    }
}
