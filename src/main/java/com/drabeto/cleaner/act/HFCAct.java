package com.drabeto.cleaner.act;

import android.content.Intent;
import android.os.Bundle;

import com.drabeto.cleaner.event.ShowGuideWindowEvent;
import com.drabeto.cleaner.util.PermissionChecker;

import fancy.hero.war.sniper.legend.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The home screen: one button per feature screen. It checks for a forced update when it opens,
 * and again at each remote-config fetch while it exists.
 */
public class HFCAct extends BActivity {

    private static final int[] BUTTONS = {R.id.home_boost, R.id.home_junk, R.id.home_cooler, R.id.home_battery,
            R.id.home_apps, R.id.home_games, R.id.home_notifications, R.id.home_about};
    private static final Class<?>[] SCREENS = {DBFCAct.class, CJFCAct.class, CFCAct.class, BMFCAct.class,
            AMFCAct.class, GSFCAct.class, NCSFCAct.class, AIFCAct.class};

    @Override
    protected int getLayoutId() {
        return R.layout.h;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setSupportActionBar(findViewById(R.id.pe));
        for (int i = 0; i < BUTTONS.length; i++) {
            final Class<?> screen = SCREENS[i];
            findViewById(BUTTONS[i]).setOnClickListener(v -> open(screen));
        }
        EventBus.getDefault().register(this);
        checkForceUpdate();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The screen above that asks for a permission opens the guide window, not home beneath it.
     */
    @Override
    @Subscribe
    public void onEvent(ShowGuideWindowEvent event) {
    }

    /**
     * The cooler needs usage access, so without it the usage-access guide opens for the cooler.
     */
    private void open(Class<?> screen) {
        if (screen == CFCAct.class && !PermissionChecker.hasUsageAccess(this)) {
            startActivity(new Intent(this, AppUsgGuideFCAct.class).putExtra("feature", getString(R.string.ct)));
        } else {
            startActivity(new Intent(this, screen));
        }
    }
}
