package com.drabeto.cleaner.svc;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.drabeto.cleaner.db.AppConfigStore;
import com.drabeto.cleaner.db.mod.notifi.NotifManager;
import com.drabeto.cleaner.db.mod.notifi.NotifiAppDao;

/**
 * While notify-clean is on, cancels the clearable notifications of apps not on the white list,
 * counts them and shows the count in the summary notification.
 */
public class NotifiFCCleanSer extends NotificationListenerService {

    private NotifiAppDao dao;

    @Override
    public void onCreate() {
        super.onCreate();
        dao = new NotifiAppDao(this);
    }

    @Override
    public void onDestroy() {
        dao.close();
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (!new AppConfigStore(this).isNotifyCleanEnabled() || !sbn.isClearable()
                || getPackageName().equals(sbn.getPackageName())
                || dao.isWhite(sbn.getPackageName())) {
            return;
        }
        cancelNotification(sbn.getKey());
        NotifManager.getInstance(this).countCleaned();
    }
}
