package com.evdanix.module_user.message.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list that grows page by page: setItems adds a loaded page at the
 * end, removeItem takes one row out.
 */
public abstract class AbstractAdapterManager<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final Context context;
    protected final LayoutInflater inflater;
    protected final List<T> list = new ArrayList<>();

    public AbstractAdapterManager(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /** The item at position, or null past the end. */
    public T getItem(int position) {
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    public List<T> getItems() {
        return list;
    }

    /** Adds a loaded page; null or an empty page changes nothing. */
    public void setItems(List<T> items) {
        if (items != null && !items.isEmpty()) {
            int start = list.size();
            list.addAll(items);
            notifyItemRangeInserted(start, items.size());
        }
    }

    public void removeItem(int position) {
        if (position >= 0 && position < list.size()) {
            list.remove(position);
            notifyItemRemoved(position);
        }
    }
}
