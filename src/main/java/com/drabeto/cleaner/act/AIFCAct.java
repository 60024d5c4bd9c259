/*
 * Shows an about screen: a toolbar with an up button, a fixed version label, and an underlined
 * privacy-policy link that opens PIFCAct. BActivity inflates the layout returned by getLayoutId
 * and then calls initViews, which wires all of this up.
 */
package com.drabeto.cleaner.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import fancy.hero.war.sniper.legend.R;

/**
 * About Layer. provide some info about App.
 */

public class AIFCAct extends BActivity {

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.pe);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.a7));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setupToolbar();

        TextView versionText = findViewById(R.id.qq);
        // The version shown is a fixed literal, not read from the installed package.
        versionText.setText("1.0.9");

        TextView privacyPolicy = findViewById(R.id.ot);
        // Wrapping the text in u tags and parsing it with Html.fromHtml renders it underlined, so
        // it reads as a link.
        privacyPolicy.setText(Html.fromHtml("<u>" +
                getResources().getString(R.string.k0) + "</u>"));
        privacyPolicy.setTextColor(getResources().getColor(R.color.b1));
        privacyPolicy.setClickable(true);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFinishing()) {
                    Intent intent = new Intent(AIFCAct.this, PIFCAct.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // When the activity is already finishing or stopped, the home case falls through
                // to the default branch and the superclass handles the item.
                if(!isFinishing() && !stopped) {
                    finish();
                    return true;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
