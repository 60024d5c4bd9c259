/*
 * Shows a full-screen boost result with two actions. One closes the screen; the other logs a
 * click, opens the system usage-access settings and closes the screen. The screen view is logged
 * when the views are set up.
 */
package com.drabeto.cleaner.act;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.drabeto.utils.analytics.Analytics;

import fancy.hero.war.sniper.legend.R;

public class BPFCAct extends BActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.d;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Lays the root out under the status bar and hides the bar, so the result fills the whole
        // screen.
        this.findViewById(R.id.ef).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);

        Analytics.logScreen(this, "boost_result_act");
        this.findViewById(R.id.bu).setOnClickListener(view -> BPFCAct.this.finish());
        this.findViewById(R.id.eo).setOnClickListener(view -> openUsageSettings());
    }

    private void openUsageSettings() {
        Analytics.logClick(this, "boost_result_act_click");

        // The activity finishes right after launching settings, so it is no longer on the back
        // stack when the user leaves settings.
        startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        finish();
        // post a delayed message, replacing any pending one
        if (handler != null) {
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }
}
