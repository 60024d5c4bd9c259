/*
 * Screen that shows one fixed remote HTML page in a WebView under a toolbar titled from
 * R.string.jd, whose Up button finishes the screen.
 */
package com.drabeto.cleaner.act;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import fancy.hero.war.sniper.legend.R;

public class PIFCAct extends BActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.y;
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.pe);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.jd);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the page only if it is not already finishing or stopped. Other items get
        // the default handling.
        if (item.getItemId() == android.R.id.home && !isFinishing() && !stopped) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setupToolbar();
        // The page loads into the WebView as found in the layout; no WebView settings are changed
        // here before the load.
        WebView webView = findViewById(R.id.r1);
        webView.loadUrl("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/privacy_policy.html?alt=media&token=YOUR_TOKEN");
    }

}
