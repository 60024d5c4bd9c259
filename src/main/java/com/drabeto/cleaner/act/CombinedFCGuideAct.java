/*
 * Shows the auto boost guide, which the user leaves only through one of its two buttons because
 * back presses are ignored. Both buttons share one handler, which opens the home screen and
 * finishes the guide. Only the confirm button reads the boost checkbox and may enable auto boost.
 * An underlined terms link opens another screen without closing this one.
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.drabeto.cleaner.db.AppConfigStore;
import com.drabeto.utils.analytics.Analytics;

import fancy.hero.war.sniper.legend.R;

/**
 * Auto Boost 引导页
 **/

public class CombinedFCGuideAct extends BActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.j;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Both buttons go through handleClick, which branches on the view id.
        findViewById(R.id.l1).setOnClickListener(view -> handleClick(view));
        findViewById(R.id.e1).setOnClickListener(view -> handleClick(view));

        TextView termsLink = findViewById(R.id.ac);
        SpannableString spannableString = new SpannableString(termsLink.getText());
        // Underlines the whole existing text so it reads as a link.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        termsLink.setText(spannableString);
        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CombinedFCGuideAct.this, PIFCAct.class));
            }
        });

        // Logged on each initViews call.
        Analytics.logGuideShow(this);
    }

    private void handleClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.e1:
                Analytics.logGuideSkip(this);
                intent = new Intent(this, HFCAct.class);
                break;
            case R.id.l1:
                CheckBox boostCheckbox = findViewById(R.id.dq);
                CheckBox notifyCheckbox = findViewById(R.id.dr);

                AppConfigStore store = new AppConfigStore(this);

                // An unchecked box leaves the stored auto boost setting unchanged rather than
                // writing false.
                if (boostCheckbox.isChecked()) {
                    store.setAutoBoostEnabled(true);
                    Analytics.logEvent(view.getContext(), "EnableActivity");
                }
                intent = new Intent(this, HFCAct.class);
                break;
            default:
                // Unknown ids return before startActivity and finish, so nothing happens.
                return;
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Not allowed to skip
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setStatusBarColor exists from API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed
        // for the window to paint that color.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.ep));
        }
        super.onCreate(savedInstanceState);
    }
}
