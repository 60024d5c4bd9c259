/*
 * Shows either a grant page or the user apps ordered by last use. onCreateView picks the view from
 * the current usage-access state, and onResume fills it only when it is the list, building a fresh
 * Adapter from userApps and lastUsed each time. lastUsed reads the whole usage-event history into
 * a map from package to latest timestamp. The Adapter sorts the apps by that time and binds a date
 * and an uninstall button to each row.
 */
package com.drabeto.cleaner.ui.fragment;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeto.cleaner.util.PermissionChecker;

import fancy.hero.war.sniper.legend.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app manager: without usage access, a button asking the host for it; with it, the installed
 * user apps, least recently used first, each with its last-used date and an uninstall action.
 */
public class AMFragment extends Fragment {

    /**
     * The host asks for usage access.
     */
    public interface UsageAccessCallback {
        void requestUsageAccess();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        if (!PermissionChecker.hasUsageAccess(context)) {
            View view = inflater.inflate(R.layout.fragment_permission, container, false);
            // The tap casts the host activity to UsageAccessCallback, so an activity hosting this
            // page without usage access has to implement it, or the tap fails with a
            // ClassCastException.
            view.findViewById(R.id.grant_button).setOnClickListener(
                    v -> ((UsageAccessCallback) getActivity()).requestUsageAccess());
            return view;
        }
        // A bare RecyclerView is the whole view, and onResume tells the two cases apart by this
        // type.
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        return list;
    }

    /**
     * Builds the list at each resume, so an app uninstalled meanwhile is gone from it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getView() instanceof RecyclerView) {
            ((RecyclerView) getView()).setAdapter(new Adapter(userApps(getContext()), lastUsed(getContext())));
        }
    }

    private static List<ApplicationInfo> userApps(Context context) {
        List<ApplicationInfo> apps = new ArrayList<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            // Keeps apps without FLAG_SYSTEM and drops this app itself, so neither system apps nor
            // the cleaner are offered for uninstall.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !info.packageName.equals(context.getPackageName())) {
                apps.add(info);
            }
        }
        return apps;
    }

    private static Map<String, Long> lastUsed(Context context) {
        Map<String, Long> lastUsed = new HashMap<>();
        UsageStatsManager usage = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // Asks for every event from time 0 to now, so the latest use of any recorded kind is found
        // for each package. With a null result or no events the map stays empty, and every app
        // reads as never used.
        UsageEvents events = usage.queryEvents(0, System.currentTimeMillis());
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.getNextEvent(event)) {
            Long seen = lastUsed.get(event.getPackageName());
            // Keeps the greatest timestamp per package whatever the event order: events at 100 and
            // then 50 for one package leave 100.
            if (seen == null || seen < event.getTimeStamp()) {
                lastUsed.put(event.getPackageName(), event.getTimeStamp());
            }
        }
        return lastUsed;
    }

    private static class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<ApplicationInfo> apps;
        private final Map<String, Long> lastUsed;

        Adapter(List<ApplicationInfo> apps, Map<String, Long> lastUsed) {
            this.apps = apps;
            this.lastUsed = lastUsed;
            // Sorts the given list in place, oldest use first, with apps that have no record (time
            // 0) ahead of all others. For example, never-used A, B at 200 and C at 100 come out as
            // A, C, B. lastUsed has to be assigned before this line because the comparator reads
            // it through time().
            Collections.sort(apps, (a, b) -> Long.compare(time(a), time(b)));
        }

        private long time(ApplicationInfo app) {
            Long time = lastUsed.get(app.packageName);
            return time == null ? 0 : time;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_app_manager, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ApplicationInfo app = apps.get(position);
            final Context context = holder.itemView.getContext();
            PackageManager pm = context.getPackageManager();
            ((ImageView) holder.itemView.findViewById(R.id.app_icon)).setImageDrawable(pm.getApplicationIcon(app));
            ((TextView) holder.itemView.findViewById(R.id.app_name)).setText(pm.getApplicationLabel(app));
            // A time of 0 means no usage record and shows the never-used text; any other time is
            // formatted with the device's date format for this context.
            long time = time(app);
            ((TextView) holder.itemView.findViewById(R.id.last_used)).setText(time == 0
                    ? context.getString(R.string.never_used)
                    : context.getString(R.string.last_used, DateFormat.getDateFormat(context).format(time)));
            // ACTION_DELETE with a package URI hands the uninstall prompt to the system. The row
            // leaves the list only when onResume rebuilds it.
            holder.itemView.findViewById(R.id.uninstall).setOnClickListener(v -> context.startActivity(
                    new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + app.packageName))));
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }
}
