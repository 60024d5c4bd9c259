/*
 * Lists the notification cleaner's apps with icon, label and a system-app badge, plus a switch on
 * each row. A switch change goes both into the row's SCNotifiAppInfo and, through NotifiAppDao,
 * into storage; the notification listener calls NotifiAppDao.isWhite before it cancels a
 * notification. setData swaps in a new list and redraws every row.
 */
package com.drabeto.cleaner.ui.adp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeto.cleaner.db.mod.notifi.NotifiAppDao;
import com.drabeto.cleaner.db.mod.notifi.SCNotifiAppInfo;

import fancy.hero.war.sniper.legend.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification cleaner's apps, each with a switch that saves its white-list flag.
 */
public class NotifiAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final NotifiAppDao dao;
    private final PackageManager packageManager;
    /**
     * Starts empty, so the list shows no rows until setData is called.
     */
    private List<SCNotifiAppInfo> apps = new ArrayList<>();

    public NotifiAppAdapter(Context context) {
        dao = new NotifiAppDao(context);
        packageManager = context.getPackageManager();
    }

    public void setData(List<SCNotifiAppInfo> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notifi_app, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SCNotifiAppInfo app = apps.get(position);
        View row = holder.itemView;
        ((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(packageManager.getApplicationIcon(app.getAppInfo()));
        ((TextView) row.findViewById(R.id.app_name)).setText(packageManager.getApplicationLabel(app.getAppInfo()));
        row.findViewById(R.id.system_app).setVisibility(app.isSysApp() ? View.VISIBLE : View.GONE);
        SwitchCompat white = row.findViewById(R.id.white_switch);
        // The old listener is removed before setChecked because a recycled row still carries the
        // listener of the app it showed before. Without this, setChecked would fire that listener
        // and write this app's flag under the other package.
        white.setOnCheckedChangeListener(null);
        white.setChecked(app.isWhite());
        white.setOnCheckedChangeListener((button, checked) -> {
            // Updating the model keeps the switch right when the row is later rebound.
            app.setWhite(checked);
            dao.setWhite(app.getPackageName(), checked);
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
