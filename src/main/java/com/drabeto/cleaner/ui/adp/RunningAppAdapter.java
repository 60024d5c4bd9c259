/*
 * Shows RunningAppInfo entries as rows of icon and name, using the same item layout that
 * AppListAdapter inflates. It keeps the caller's list itself, so RunningAppsFragment can append to
 * that list and call notifyItemInserted to make each new app appear.
 */
package com.drabeto.cleaner.ui.adp;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeto.cleaner.db.mod.mm.RunningAppInfo;

import fancy.hero.war.sniper.legend.R;

import java.util.List;

/**
 * The running apps' icons and names.
 */
public class RunningAppAdapter extends RecyclerView.Adapter<RunningAppAdapter.Holder> {

    private final List<RunningAppInfo> apps;

    public RunningAppAdapter(List<RunningAppInfo> apps) {
        this.apps = apps;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_running_app, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        RunningAppInfo app = apps.get(position);
        holder.icon.setImageDrawable(app.icon);
        holder.name.setText(app.name);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Looks up the icon and name views once per row, so binding only sets their content.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.app_icon);
            name = itemView.findViewById(R.id.app_name);
        }
    }
}
