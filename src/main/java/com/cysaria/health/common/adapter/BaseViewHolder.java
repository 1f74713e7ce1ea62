package com.cysaria.health.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * Base class that can help you to create an ViewHolder for any project you are
 * working on.
 */
public abstract class BaseViewHolder<D> extends RecyclerView.ViewHolder {
    /**
     * This is the list passed to the constructor, held as given.
     */
    protected List<D> mData;

    /**
     * This constructor is private, so subclasses must go through the constructor that takes a data
     * list.
     */
    private BaseViewHolder(View itemView) {
        super(itemView);
    }

    public BaseViewHolder(View itemView, List<D> data) {
        this(itemView);
        mData = data;
    }

    protected abstract void setupItemView(D data);
}
