/*
 * Generic RecyclerView adapter over its own list: init replaces the contents, addMore appends, and
 * each bind passes the item at that position to the holder's setupItemView.
 */
package com.cysaria.health.common.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class that can help you to create an adapter for any project you are
 * working on.
 */
public abstract class BaseNormalListAdapter<D, VH extends BaseViewHolder<D>> extends RecyclerView.Adapter<VH> {

    protected List<D> mData;

    public BaseNormalListAdapter() {
        mData = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        D data = mData.get(position);
        // A null element is skipped, so the holder keeps whatever it showed before.
        if (data != null) {
            holder.setupItemView(data);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void init(List<D> data) {
        // A null list empties the adapter. A non-null list has its elements added to mData, so
        // later changes to the caller's list are not seen.
        if (data == null) {
            mData.clear();
        }
        if (data != null) {
            mData.clear();
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addMore(List<D> data) {
        if (data != null) {
            mData.addAll(data);
        }
        // Notifies even when nothing was added.
        notifyDataSetChanged();
    }
}
