/*
 * Shows a list of TvItemInfo names with one layout and keeps a single-choice selection. A tapped
 * row is marked selected, the previously tapped row is rebound to clear its mark, and the picked
 * item is passed to the listener.
 */
package com.cysaria.health.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysaria.health.common.R;
import com.cysaria.health.common.entity.TvItemInfo;
import com.cysaria.health.common.listeners.OnItemPickerListener;

import java.util.List;

/**
 * 配合RecyclerView 使用的普通回调对象Adapter
 */
public class BaseTvItemRecyclerViewAdapter extends RecyclerView.Adapter<BaseTvItemRecyclerViewAdapter.Holder> {
  private LayoutInflater mInflater;
  private List<TvItemInfo> mItemInfoList;
  private int mLayoutResID;
  private OnItemPickerListener mItemPickerListener;

  /**
   * The view last clicked. Its tag holds the adapter position it had at that click, and only that
   * position is bound as selected.
   */
  private View preSelectedItem;

  /**
   * The list is kept by reference, not copied. A null list shows no rows.
   */
  public BaseTvItemRecyclerViewAdapter(Context context, List<TvItemInfo> itemInfoList,
                                       int layoutResID) {
    this.mItemInfoList = itemInfoList;
    this.mLayoutResID = layoutResID;
    mInflater = LayoutInflater.from(context);
  }

  public void setItemPickerListener(OnItemPickerListener itemPickerListener) {
    this.mItemPickerListener = itemPickerListener;
  }

  @Override
  public int getItemCount() {
    return mItemInfoList == null ? 0 : mItemInfoList.size();
  }

  @Override
  public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new Holder(mInflater.inflate(mLayoutResID, parent, false));
  }

  @Override
  public void onBindViewHolder(Holder holder, int position) {
    TvItemInfo tvItemInfo = mItemInfoList.get(position);
    holder.nameTv.setText(tvItemInfo.getName());
    // Before the first click, this code does not touch any row's selected state. After it, each
    // rebind marks a row selected only when its position equals the stored tag.
    if (preSelectedItem != null && preSelectedItem.getTag() != null) {
      int tag = (int) preSelectedItem.getTag();
      if (tag == position) {
        holder.itemView.setSelected(true);
      } else {
        holder.itemView.setSelected(false);
      }
    }
  }

  public class Holder extends RecyclerView.ViewHolder {

    private TextView nameTv;

    public Holder(View itemView) {
      super(itemView);
      nameTv = (TextView) itemView.findViewById(R.id.tv_name);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The row of the previous click is rebound, and so deselected, wherever its view now is,
          // so at most one row shows as selected.
          if (preSelectedItem != null) {
            notifyItemChanged((int) preSelectedItem.getTag());
          }

          view.setSelected(true);

          preSelectedItem = view;

          // Storing the position lets onBindViewHolder match the row even after this view is
          // recycled. Example: clicks on row 2 and then row 5 set the tag to 5, so the rebind of
          // row 2 clears it.
          preSelectedItem.setTag(getAdapterPosition());

          if (mItemPickerListener != null) {
            mItemPickerListener.onPicker(mItemInfoList.get(getAdapterPosition()));
          }
        }
      });
    }
  }
}
