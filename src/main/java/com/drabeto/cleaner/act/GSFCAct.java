/*
 * Lists the apps from AppRepository in a vertical RecyclerView under a toolbar with an up arrow.
 * The entry point passed in the intent, if any, is sent to analytics once in onCreate, after
 * super.onCreate.
 */
package com.drabeto.cleaner.act;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.drabeto.cleaner.db.mod.AppRepository;
import com.drabeto.cleaner.ui.adp.AppListAdapter;
import com.drabeto.utils.analytics.Analytics;

import fancy.hero.war.sniper.legend.R;

public class GSFCAct extends BActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.r;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleEntryPoint();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setupToolbar();
        // Each item gets the same spacing on all four sides, so neighbouring items end up two
        // spacings apart. With a 12 px dimension, 24 px separate two rows and 12 px sit above the
        // first one.
        final int spacing = getResources().getDimensionPixelSize(R.dimen.dk);
        final RecyclerView list = findViewById(R.id.m1);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = spacing;
                outRect.bottom = spacing;
                outRect.left = outRect.right = spacing;
            }
        });
        list.setAdapter(new AppListAdapter(AppRepository.getInstance().getApps(), this));
    }

    private void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.pe);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the title and up arrow are set only when a bar
        // exists.
        if (actionBar != null) {
            actionBar.setTitle(R.string.cu);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Reads an optional entry_point extra. With no intent or no extra, nothing is logged.
     */
    private void handleEntryPoint() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("entry_point")) {
            Analytics.trackGsEntry(this, intent.getStringExtra("entry_point"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen only while it is not already finishing or stopped. Otherwise the
        // item goes to the default handling.
        if (item.getItemId() == android.R.id.home && !isFinishing() && !stopped) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
