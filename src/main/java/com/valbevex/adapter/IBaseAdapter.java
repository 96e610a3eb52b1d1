package com.valbevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of T; each change refreshes the list. setData shows the given list
 * itself, so a list handed out by getData keeps its items when another one is set.
 */
public abstract class IBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Starts empty, so getCount is 0 until something is added or set.
     */
    private List<T> data = new ArrayList<>();

    public IBaseAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void add(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void add(int position, T item) {
        data.add(position, item);
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        // Keeps the caller's list itself, not a copy. A null list would throw on the next
        // getCount.
        this.data = data;
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when add(position, item) inserts ahead of a row.
        return position;
    }
}
