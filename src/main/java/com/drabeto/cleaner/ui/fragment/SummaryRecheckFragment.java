/*
 * Shows the scanner's found items in a plain RecyclerView built in code, one check box per item
 * labelled with the file name and formatted size. Ticking or unticking a box writes the new state
 * straight into that item's selected field and then posts UpdateSelectedSizeEv. Whatever handles
 * the event can then recount the selected total from the same item objects.
 */
package com.drabeto.cleaner.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.drabeto.cleaner.db.mod.JunkScanner;
import com.drabeto.cleaner.event.UpdateSelectedSizeEv;
import com.drabeto.cleaner.util.SizeFormatter;

import fancy.hero.war.sniper.legend.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The junk found, each item with a check box; a change posts UpdateSelectedSizeEv.
 */
public class SummaryRecheckFragment extends Fragment {

    public static SummaryRecheckFragment newInstance() {
        return new SummaryRecheckFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(new ItemAdapter(JunkScanner.getInstance().getItems()));
        return list;
    }

    private static class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<JunkScanner.JunkItem> items;

        ItemAdapter(List<JunkScanner.JunkItem> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass. The
            // item_junk root must be a CheckBox, because onBindViewHolder casts itemView to one.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_junk, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            JunkScanner.JunkItem item = items.get(position);
            CheckBox box = (CheckBox) holder.itemView;
            // Clearing the listener first matters on a recycled row. Without it, setChecked below
            // would fire the previous item's listener, flip that item's selected flag and post a
            // stray event.
            box.setOnCheckedChangeListener(null);
            // A 1536-byte file named cache.tmp reads "cache.tmp  1.5 KB", with two spaces between
            // name and size.
            box.setText(item.file.getName() + "  " + SizeFormatter.format(item.size));
            box.setChecked(item.selected);
            box.setOnCheckedChangeListener((button, checked) -> {
                item.selected = checked;
                EventBus.getDefault().post(new UpdateSelectedSizeEv());
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
