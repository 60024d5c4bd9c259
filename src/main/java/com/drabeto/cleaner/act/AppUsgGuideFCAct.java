/*
 * Guides the user to grant usage access for the feature named in the feature extra. It picks a
 * boost or cooler animation and message, plus a looping button that opens the usage access
 * settings with request code 1 and queues the base class guide window one second later. On return,
 * if access is granted, it logs per feature, opens CFCAct for the cooler feature, and finishes;
 * otherwise it stays open. The skip link finishes and, for the cooler feature, also opens CFCAct.
 */
package com.drabeto.cleaner.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.drabeto.cleaner.util.PermissionChecker;
import com.drabeto.utils.analytics.Analytics;
import com.drabeto.utils.util.log.Logger;

import fancy.hero.war.sniper.legend.R;

/**
 * guide layer to lead user to grant usage access permission.
 */
public class AppUsgGuideFCAct extends BActivity {

    /**
     * Static, so all instances share it and each initViews overwrites it; it is null when the
     * extra is absent.
     */
    private static String featureName;

    private void setupGuideView() {
        TextView tvGuideMsg = findViewById(R.id.q5);
        // The else branch runs only when featureName equals the ct string and not the gz string;
        // for example a null featureName makes !equals(null, ct) true, so the boost animation is
        // shown.
        if (TextUtils.equals(featureName, getString(R.string.gz))
                || !TextUtils.equals(featureName, getString(R.string.ct))) {
            LottieAnimationView gvGuideAnim = findViewById(R.id.c6);
            LottieComposition composition =
                    LottieComposition.Factory.fromFileSync(AppUsgGuideFCAct.this, "boost_guide.json");
            gvGuideAnim.loop(true);
            gvGuideAnim.setComposition(composition);
            tvGuideMsg.setText(getString(R.string.i1));
        } else {
            LottieAnimationView gvGuideAnim = findViewById(R.id.c6);
            LottieComposition composition =
                    LottieComposition.Factory.fromFileSync(AppUsgGuideFCAct.this, "cooler_guide.json");
            // Unlike the boost animation, the cooler animation is not set to loop.
            gvGuideAnim.setComposition(composition);
            tvGuideMsg.setText(getString(R.string.i2));
        }
        LottieAnimationView gvGuideBtn = findViewById(R.id.gw);
        LottieComposition composition = LottieComposition.Factory.fromFileSync(AppUsgGuideFCAct.this,
                "guide_btn.json");
        gvGuideBtn.setComposition(composition);
        gvGuideBtn.loop(true);
        gvGuideBtn.setOnClickListener((v) -> {
            startActivityForResult(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS), 1);
            if (handler != null) {
                if (handler.hasMessages(0))
                    handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.pe);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // A null or empty feature name falls back to the gz string as the title.
            ab.setTitle(TextUtils.isEmpty(featureName)
                    ? getString(R.string.gz) : featureName);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.as;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Read before setupToolbar and setupGuideView, which both depend on it.
        featureName = getIntent().getStringExtra("feature");
        setupToolbar();
        setupGuideView();
        TextView skipMe = findViewById(R.id.q2);
        skipMe.setOnClickListener(v -> {
            finish();
            if(getString(R.string.ct).equals(featureName)) {
                startActivity(new Intent(AppUsgGuideFCAct.this, CFCAct.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1 == requestCode) {
            if (PermissionChecker.hasUsageAccess(this)) {
                Logger.log("AppUsgGuideFCAct", "onActivityResult----usage permission grant");
                // Names are compared with resource strings, so the extra must carry exactly that
                // text; any value other than the a8 or ct string is logged as boost.
                if (getString(R.string.a8).equals(featureName)) {
                    Analytics.logAppManagerUsageGranted(this);
                } else if (getString(R.string.ct).equals(featureName)) {
                    Analytics.logCoolerUsageGranted(this);
                    startActivity(new Intent(this, CFCAct.class));
                } else {
                    Analytics.logBoostUsageGranted(this);
                }
                // Finishes only on grant; on denial the guide stays open and its button can be
                // tapped again.
                finish();
            } else {
                Logger.log("AppUsgGuideFCAct", "onActivityResult----usage permission deny");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void onCreateHook() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("xxx", "AppUsgGuideFCAct onCreate -- thread current id" + Thread.currentThread().getName());
        onCreateHook();
        Analytics.logUsageGuideShown(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!isFinishing() && !stopped) {
                    finish();
                    return true;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
