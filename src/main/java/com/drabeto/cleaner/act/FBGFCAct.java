/*
 * Shows a guide screen that offers to turn on auto boost before moving on to HFCAct. The privacy
 * text is underlined and opens PIFCAct. The enable button stores the setting and logs a click, and
 * the dismiss button logs a dismissal; both then start HFCAct and close this screen. Back is
 * disabled, so those two buttons are the way out.
 */
package com.drabeto.cleaner.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.drabeto.cleaner.db.AppConfigStore;
import com.drabeto.utils.analytics.Analytics;

import fancy.hero.war.sniper.legend.R;

public class FBGFCAct extends BActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.p;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar colour is set only on Lollipop and later, where setStatusBarColor exists.
        // It takes effect only with the system-bar-backgrounds flag added first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.ep));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        final TextView btnPrivacy = findViewById(R.id.ac);
        SpannableString spannableString = new SpannableString(btnPrivacy.getText());
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // Underlines the whole existing text so it reads as a link.
        spannableString.setSpan(underlineSpan, 0, spannableString.length(), 0);
        btnPrivacy.setText(spannableString);
        btnPrivacy.setOnClickListener(this::handleClick);
        findViewById(R.id.l1).setOnClickListener(this::handleClick);
        findViewById(R.id.e1).setOnClickListener(this::handleClick);
        Analytics.logGuideShow(this);
    }

    private void handleClick(final View v) {
        switch (v.getId()) {
            case R.id.ac:
                startActivity(new Intent(this, PIFCAct.class));
                break;
            case R.id.l1:
                final AppConfigStore appConfigStore = new AppConfigStore(this);
                appConfigStore.setAutoBoostEnabled(true);
                Analytics.logClick(v.getContext(), "EnableActivity");
                startActivity(new Intent(this, HFCAct.class));
                finish();
                break;
            case R.id.e1:
                Analytics.trackGuideDismiss(this);
                startActivity(new Intent(this, HFCAct.class));
                finish();
                break;
        }
    }

    /**
     * Left empty so back does nothing, and the user has to choose l1 or e1.
     */
    @Override
    public void onBackPressed() {
    }
}
