/*
 * Stand-in for com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView of QMUI Android 1.x (not
 * served by any registry), with its Section. Own code written from the callers (ProfileFragment,
 * SettingsActivity, SecurityCenterActivity, EGGSettingsActivity): a vertical list of sections,
 * each a block of QMUICommonListItemView rows with thin dividers, separated by a gap.
 */
package com.qmuiteam.qmui.widget.grouplist;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class QMUIGroupListView extends LinearLayout {

    public QMUIGroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public static Section newSection(Context context) {
        return new Section(context);
    }

    /** A row with the given text, no icon, no detail and no accessory. */
    public QMUICommonListItemView createItemView(CharSequence titleText) {
        QMUICommonListItemView itemView = new QMUICommonListItemView(getContext());
        itemView.setText(titleText);
        itemView.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_NONE);
        return itemView;
    }

    public static class Section {
        private final Context mContext;
        private final List<QMUICommonListItemView> mItems = new ArrayList<>();

        public Section(Context context) {
            mContext = context;
        }

        /** Adds a row; a non-null listener makes it clickable. */
        public Section addItemView(QMUICommonListItemView itemView, View.OnClickListener onClickListener) {
            if (onClickListener != null) {
                itemView.setOnClickListener(onClickListener);
            }
            mItems.add(itemView);
            return this;
        }

        /** Appends this section's rows to the list, after a gap. */
        public void addTo(QMUIGroupListView groupListView) {
            float density = mContext.getResources().getDisplayMetrics().density;
            View gap = new View(mContext);
            groupListView.addView(gap, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (15 * density)));
            for (int i = 0; i < mItems.size(); i++) {
                if (i > 0) {
                    View divider = new View(mContext);
                    divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
                    groupListView.addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, (int) (0.5f * density))));
                }
                groupListView.addView(mItems.get(i), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
