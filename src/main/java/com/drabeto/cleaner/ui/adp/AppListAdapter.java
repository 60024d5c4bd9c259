/*
 * Binds a list of installed apps to rows that show each app's icon and label from the
 * PackageManager. Tapping anywhere on a row launches that app through its launch intent. The
 * adapter keeps the caller's list itself, in the caller's order, so later changes to that list
 * show once the adapter is notified.
 */
package com.drabeto.cleaner.ui.adp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fancy.hero.war.sniper.legend.R;

import java.util.List;

/**
 * The games, with icon and name; a tap launches the game.
 */
public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<ApplicationInfo> apps;
    private final Context context;
    /**
     * Taken once from the context, so each bind reuses it for the icon, the label and the launch
     * intent.
     */
    private final PackageManager packageManager;

    public AppListAdapter(List<ApplicationInfo> apps, Context context) {
        this.apps = apps;
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_running_app, parent, false);
        // The row spans the list, so a tap anywhere on it launches the game; the layout stays
        // narrow for the running-apps sheet's horizontal row.
        row.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the row, and
        // each bind looks its views up again instead of caching them.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ApplicationInfo app = apps.get(position);
        ((ImageView) holder.itemView.findViewById(R.id.app_icon)).setImageDrawable(packageManager.getApplicationIcon(app));
        ((TextView) holder.itemView.findViewById(R.id.app_name)).setText(packageManager.getApplicationLabel(app));
        // The listener is set again on every bind, so a recycled row launches the app now at its
        // position, not the one it showed before.
        holder.itemView.setOnClickListener(v -> {
            Intent launch = packageManager.getLaunchIntentForPackage(app.packageName);
            // Apps without a launcher activity give null here, and a tap on them does nothing.
            if (launch != null) {
                context.startActivity(launch);
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
