/*
 * Shows the saved words in a RecyclerView. Each row holds a word, its big and small values, and a
 * delete control. The values are converted to decimal strings and passed through
 * NumberConverter.formatNumber before display. A tap on delete only reports the item's id through
 * DeleteListener; the adapter removes nothing itself, so the owner must update the list and the
 * rows.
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

import shared.tools.util.NumberConverter;

/**
 * The saved words: a row per word with its big and small values and a delete control that hands
 * on the word's database id.
 */
public class SavedAdapter extends RecyclerView.Adapter<SavedAdapter.Holder> {

    /**
     * Receives SavedItem.getId(), not the adapter position, so the owner can delete the stored
     * record without mapping positions back to records.
     */
    public interface DeleteListener { void onDelete(int id); }

    private final Context context;
    private final List<FortuneData.SavedItem> items;
    private final DeleteListener listener;
    /**
     * A single converter per adapter is reused for every bound row.
     */
    private final NumberConverter converter = new NumberConverter();

    public SavedAdapter(Context context, List<FortuneData.SavedItem> items, DeleteListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView word;
        final TextView bigValue;
        final TextView smallValue;
        final TextView deleteButton;

        Holder(View row) {
            super(row);
            word = row.findViewById(R.id.savedWord);
            bigValue = row.findViewById(R.id.savedBigValue);
            smallValue = row.findViewById(R.id.savedSmallValue);
            deleteButton = row.findViewById(R.id.savedDeleteBtn);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.saved_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final FortuneData.SavedItem item = items.get(position);
        holder.word.setText(item.getWord());
        // The int is turned into its decimal string first, and formatNumber gives the displayed
        // form; the saved-list test reads 110 back as ۱۱۰.
        holder.bigValue.setText(converter.formatNumber(String.valueOf(item.getBigValue())));
        holder.smallValue.setText(converter.formatNumber(String.valueOf(item.getSmallValue())));
        // The listener is rebuilt on each bind, so a recycled row deletes the item it currently
        // shows, not one it showed before.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { listener.onDelete(item.getId()); }
        });
    }

    @Override
    public int getItemCount() { return items.size(); }
}
