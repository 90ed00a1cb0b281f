/*
 * Shows the drawer menu as a RecyclerView list. onCreateViewHolder inflates a menu_row layout for
 * each row. onBindViewHolder fills that row's icon and title from the item at its position and
 * attaches a click listener that passes the item's id to the callback. The adapter keeps the
 * caller's list by reference, so changes to that list show only after the adapter is told to
 * rebind.
 */
package com.lorlatia.zt.abjad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlatia.zt.abjad.FortuneData;
import com.lorlatia.zt.abjad.R;

import java.util.List;

/**
 * The drawer menu: a row per item with its icon symbol and title. A tap hands on the item's id,
 * not its position.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.Holder> {

    /**
     * Receives MenuItem.id rather than the row position, so reordering or filtering the list
     * doesn't change what a tap means.
     */
    public interface OnItemClickListener { void onItemClick(int itemId); }

    private final Context context;
    private final List<FortuneData.MenuItem> items;
    private final OnItemClickListener listener;

    public MenuAdapter(Context context, List<FortuneData.MenuItem> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView icon;
        final TextView title;

        Holder(View row) {
            super(row);
            icon = row.findViewById(R.id.menuRowIcon);
            title = row.findViewById(R.id.menuRowTitle);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView add the row itself; parent only
        // supplies the layout params.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.menu_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final FortuneData.MenuItem item = items.get(position);
        // setText(int) loads a string resource, so the icon is a text symbol, not a drawable.
        holder.icon.setText(item.iconRes);
        holder.title.setText(item.title);
        // A new listener is made on each bind and captures this row's item, so a recycled holder
        // reports the item most recently bound to it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { listener.onItemClick(item.id); }
        });
    }

    @Override
    public int getItemCount() { return items.size(); }
}
