/*
 * Generic RecyclerView adapter. The constructor fixes one row layout and a HolderFactory.
 * onCreateViewHolder inflates that layout and asks the factory for a holder. onBindViewHolder
 * calls the holder's bind with its item and sets a tap handler that forwards to the
 * OnItemClickListener. Rows come from setItems, which redraws every row.
 */
package com.brilavio.tvproject.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose rows are ItemHolders made by a factory from one layout; a tap on a row reports
 * its position and item.
 */
public class ListAdapter<T> extends RecyclerView.Adapter<ListAdapter.ItemHolder<T>> {

    public abstract static class ItemHolder<T> extends RecyclerView.ViewHolder {
        public ItemHolder(View itemView) {
            super(itemView);
        }

        protected abstract void bind(T item);
    }

    public interface HolderFactory<T> {
        ItemHolder<T> create(View itemView);
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T item);
    }

    private final int layoutId;
    private final HolderFactory<T> factory;
    private List<T> items = new ArrayList<>();
    private OnItemClickListener<T> listener;

    public ListAdapter(int layoutId, HolderFactory<T> factory) {
        this.layoutId = layoutId;
        this.factory = factory;
    }

    public void setItems(List<T> items) {
        // The given list is kept, not copied, so later changes to it show only after another
        // notify. Callers pass an empty list rather than null, since getItemCount reads its size.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return factory.create(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemHolder<T> holder, int position) {
        final T item = items.get(position);
        holder.bind(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still gets the taps.
                if (listener != null) {
                    // The position is read at tap time rather than captured at bind, since rows
                    // can move without being rebound; the item is the one that was bound.
                    listener.onItemClick(holder.getAdapterPosition(), item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
