/*
 * Shows a bottom sheet over an activity with no layout, listing running apps from
 * RunningAppManager in a horizontal list with their count and total memory. The sheet's button
 * opens FBFCAct. A countdown close button either closes on tap or, when the countdown ends
 * untouched, also opens FBFCAct. Each button path dismisses the dialog and finishes, and
 * dismissing the dialog by any means finishes the activity too.
 */
package com.drabeto.cleaner.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drabeto.cleaner.db.mod.mm.RunningAppInfo;
import com.drabeto.cleaner.db.mod.mm.RunningAppManager;
import com.drabeto.cleaner.ui.adp.RunningAppAdapter;
import com.drabeto.cleaner.ui.view.widgets.CountDownCloseButton;
import com.drabeto.cleaner.util.SizeFormatter;
import com.drabeto.utils.analytics.Analytics;

import fancy.hero.war.sniper.legend.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: Activity hosting a bottom sheet dialog that lists running apps.
 */

public class BDFCAct extends BActivity {
    /**
     * A copy of the manager's list, taken once in initViews and shared by the adapter, the size
     * total and the summary.
     */
    List<RunningAppInfo> runningApps;
    /**
     * Set by either button, so the countdown callback does nothing after the user has acted.
     */
    private boolean userClicked = false;
    private BottomSheetDialog dialog = null;

    @Override
    protected int getLayoutId() {
        // -1 tells BActivity not to set a content view.
        return -1;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        userClicked = false;

        // 获取运行app缓存列表
        runningApps = new ArrayList<>();
        runningApps.addAll(RunningAppManager.INSTANCE.getRunningApps());

        View contentView = LayoutInflater.from(this).inflate(R.layout.e, null);
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(contentView);
        // Ties the activity's life to the dialog: any dismissal finishes it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        final CountDownCloseButton closeButton = contentView.findViewById(R.id.cv);
        if (closeButton != null) {
            closeButton.setOnClickListener((v) -> {
                userClicked = true;
                Analytics.logBottomSheetClose(v.getContext());
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    //ignore exception silently
                }
                finish();
            });

            // When the countdown ends without a user click, open the main screen
            closeButton.setOnCountDownListener(() -> {
                // Without this check, tapping close and then reaching the end of the countdown
                // would also open the main screen.
                if (userClicked) {
                    return;
                }

                openMainWithEntry("SkipOver");

                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                }

                finish();
            });
            closeButton.startCountDown();
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        final AppCompatTextView btnView = contentView.findViewById(R.id.c5);
        int totalSizeKb = 0;
        // memorySize is summed as kilobytes and converted to bytes with a long multiply; for
        // example 1000, 2000 and 500 give 3500 KB, which is formatted from 3,584,000 bytes.
        for (RunningAppInfo item : runningApps) {
            totalSizeKb += item.memorySize;
        }
        builder.append(getResources().getString(R.string.cd)).append(" ")
                .append(SizeFormatter.format(totalSizeKb * 1024L));
        btnView.setText(builder);

        btnView.setOnClickListener((v) -> {
            userClicked = true;
            openMainWithEntry("ButtonClick");

            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }

            finish();
        });

        setupRecycler(contentView);

        if (dialog != null) {
            // Touching outside does not close the sheet; the buttons, the countdown or onDestroy
            // close it.
            dialog.setCanceledOnTouchOutside(false);
            if (!isFinishing()) {
                try {
                    dialog.show();
                } catch (Exception e) {}
            }
        }

        bindSummary(contentView);

        Analytics.logBottomSheetShown(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(-1, -1);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        overridePendingTransition(0, 0);
        // Dismisses a still-showing dialog while the activity is destroyed, then drops the
        // reference.
        if (dialog != null) {
            if (dialog.isShowing())
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }

            dialog = null;
        }
        super.onDestroy();
    }

    /**
     * The entry value goes only to analytics; the intent always carries BottomSheet as its
     * entry_point.
     */
    private void openMainWithEntry(String entry) {
        Analytics.logBottomSheetAction(this, entry);

        Intent intent = new Intent(this, FBFCAct.class);
        intent.putExtra("entry_point", "BottomSheet");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void bindSummary(final View contentView) {
        TextView countView = contentView.findViewById(R.id.gg);
        TextAppearanceSpan countStyle = new TextAppearanceSpan(getApplicationContext()
                , R.style.e8);
        TextAppearanceSpan labelStyle = new TextAppearanceSpan(getApplicationContext()
                , R.style.e7);
        SpannableStringBuilder builder = new SpannableStringBuilder();

        int start;
        start = builder.length();
        // The count gets style e8 and the label after it gets style e7; with 5 apps the text is
        // "5" followed by the c6 string.
        builder.append(runningApps.size() + "");
        builder.setSpan(countStyle, start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        start = builder.length();
        builder.append(getApplicationContext().getResources().getString(R.string.c6));
        builder.setSpan(labelStyle, start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        countView.setText(builder);
    }

    private void setupRecycler(View contentView) {
        RecyclerView recyclerView = contentView.findViewById(R.id.ck);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        RunningAppAdapter adapter = new RunningAppAdapter(runningApps);
        recyclerView.setAdapter(adapter);
    }
}
