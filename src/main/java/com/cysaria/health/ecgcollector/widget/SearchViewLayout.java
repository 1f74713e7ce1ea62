/*
 * Search bar built entirely in code that toggles between a one-line collapsed hint and a
 * full-height panel holding an input field and a results area. expand(boolean) drives each toggle:
 * it records the target state at once, swaps the visible child and the layout height, cross-fades
 * the background, and runs a 0-to-1 animator that slides the toolbar up and fades the panel in, or
 * does the reverse. Its end listener applies the final visibility, height and keyboard state. The
 * setters only store the toolbar, background and listeners that expand reads. Keywords leave
 * through SearchListener when search or Enter is pressed.
 */
package com.cysaria.health.ecgcollector.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaria.health.ecgcollector.R;

/**
 * 可展开的搜索栏.
 * 收起时是一行搜索提示, 点击后展开: 隐藏 Toolbar, 自身铺满父布局, 显示输入框和搜索结果区域
 * (结果区域放置 setExpandedContentSupportFragment 给出的 Fragment). 点"取消"收起.
 * 在输入法上点搜索时, 通过 SearchListener 回调输入的关键字.
 */
public class SearchViewLayout extends FrameLayout {

    /**
     * In milliseconds, and shared by the background transition and the toggle animator so both
     * finish together.
     */
    private static final int ANIM_DURATION = 250;

    /**
     * onStart fires at the start of each accepted toggle with the target state, and onFinish fires
     * only when that toggle's animation runs to its end without being cancelled.
     */
    public interface OnToggleAnimationListener {
        void onStart(boolean expanding);

        void onFinish(boolean expanded);
    }

    public interface SearchListener {
        /**
         * Receives the trimmed input text, which may be empty.
         */
        void onFinished(String searchKeyword);
    }

    private final LinearLayout mCollapsedLayout;
    private final TextView mCollapsedHintTv;
    private final LinearLayout mExpandedLayout;
    private final EditText mSearchEt;
    private final ImageView mClearIv;
    private final FrameLayout mExpandedContentLayout;

    /**
     * When null, toggling leaves the toolbar alone.
     */
    private Toolbar mToolbar;
    /**
     * Null until setTransitionDrawables is called, and expand skips the cross-fade while it is
     * null.
     */
    private TransitionDrawable mBackground;
    private OnToggleAnimationListener mOnToggleAnimationListener;
    private SearchListener mSearchListener;

    /**
     * Target state, set when a toggle starts rather than when its animation ends.
     */
    private boolean mExpanded = false;
    /**
     * Height taken from the layout params on expand and put back once a collapse finishes.
     */
    private int mCollapsedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * The toggle animation in flight, or null when idle.
     */
    private ValueAnimator mAnimator;

    public SearchViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Pixel sizes for the current density, e.g. at density 2.0 the 12 dp padding is 24 px.
        int padding = dp(12);
        int iconSize = dp(24);

        // 收起状态: 搜索图标 + 提示文字
        mCollapsedLayout = new LinearLayout(context);
        mCollapsedLayout.setOrientation(LinearLayout.HORIZONTAL);
        mCollapsedLayout.setGravity(Gravity.CENTER_VERTICAL);
        mCollapsedLayout.setPadding(padding, padding, padding, padding);
        ImageView searchIv = new ImageView(context);
        searchIv.setImageResource(android.R.drawable.ic_menu_search);
        mCollapsedLayout.addView(searchIv, new LinearLayout.LayoutParams(iconSize, iconSize));
        mCollapsedHintTv = new TextView(context);
        mCollapsedHintTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mCollapsedHintTv.setTextColor(Color.GRAY);
        mCollapsedHintTv.setPadding(padding, 0, 0, 0);
        mCollapsedLayout.addView(mCollapsedHintTv, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mCollapsedLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expand(true);
            }
        });
        addView(mCollapsedLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 展开状态: 搜索框一行 + 结果区域
        mExpandedLayout = new LinearLayout(context);
        mExpandedLayout.setOrientation(LinearLayout.VERTICAL);
        mExpandedLayout.setVisibility(GONE);

        LinearLayout searchBar = new LinearLayout(context);
        searchBar.setOrientation(LinearLayout.HORIZONTAL);
        searchBar.setGravity(Gravity.CENTER_VERTICAL);
        // No end padding here, because the cancel text that follows carries its own horizontal
        // padding.
        searchBar.setPadding(padding, padding / 2, 0, padding / 2);
        ImageView searchIcon = new ImageView(context);
        searchIcon.setImageResource(android.R.drawable.ic_menu_search);
        searchBar.addView(searchIcon, new LinearLayout.LayoutParams(iconSize, iconSize));

        mSearchEt = new EditText(context);
        mSearchEt.setSingleLine(true);
        mSearchEt.setBackgroundColor(Color.TRANSPARENT);
        mSearchEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mSearchEt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchEt.setPadding(padding, padding / 2, padding, padding / 2);
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the keyboard's search action and a hardware Enter, matching only
                // the key-down event of Enter. Returning true consumes the event, and other
                // actions return false for default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    hideKeyboard();
                    if (mSearchListener != null) {
                        mSearchListener.onFinished(mSearchEt.getText().toString().trim());
                    }
                    return true;
                }
                return false;
            }
        });
        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while there is text, so it also hides when a
                // collapse or the clear icon empties the field.
                mClearIv.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }
        });
        // Zero width with weight 1 lets the input take all the space left between the icons and
        // the cancel text.
        searchBar.addView(mSearchEt, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        mClearIv = new ImageView(context);
        mClearIv.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mClearIv.setVisibility(GONE);
        mClearIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEt.setText("");
            }
        });
        searchBar.addView(mClearIv, new LinearLayout.LayoutParams(iconSize, iconSize));

        TextView cancelTv = new TextView(context);
        cancelTv.setText("取消");
        cancelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cancelTv.setTextColor(Color.DKGRAY);
        cancelTv.setPadding(padding, padding / 2, padding, padding / 2);
        cancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expand(false);
            }
        });
        searchBar.addView(cancelTv, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mExpandedLayout.addView(searchBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mExpandedContentLayout = new FrameLayout(context);
        // 固定的 id, Activity 重建时 FragmentManager 才能把 Fragment 放回这里
        mExpandedContentLayout.setId(R.id.search_view_layout_expanded_content);
        // Zero height with weight 1 gives the results area everything below the search bar.
        mExpandedLayout.addView(mExpandedContentLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        addView(mExpandedLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 展开后在结果区域中显示的 Fragment
     */
    public void setExpandedContentSupportFragment(FragmentActivity activity, Fragment fragment) {
        // replace removes any fragment already in the results area. The FragmentManager carries
        // out commit asynchronously, and like any commit it throws IllegalStateException after the
        // activity has saved its state.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(mExpandedContentLayout.getId(), fragment)
                .commit();
    }

    /**
     * 展开时把 toolbar 向上移出并隐藏, 收起时再显示
     */
    public void handleToolbarAnimation(Toolbar toolbar) {
        // Only stores the toolbar; expand does the sliding and the visibility changes.
        mToolbar = toolbar;
    }

    public void setCollapsedHint(String hint) {
        mCollapsedHintTv.setText(hint);
    }

    public void setExpandedHint(String hint) {
        mSearchEt.setHint(hint);
    }

    /**
     * 收起与展开时的背景, 切换时渐变
     */
    public void setTransitionDrawables(ColorDrawable collapsedDrawable, ColorDrawable expandedDrawable) {
        // Layer 0 is the collapsed color and layer 1 the expanded one. startTransition fades
        // toward layer 1, and reverseTransition fades back.
        mBackground = new TransitionDrawable(new Drawable[]{collapsedDrawable, expandedDrawable});
        mBackground.setCrossFadeEnabled(true);
        setBackground(mBackground);
        // A zero-length transition shows the expanded color at once if the panel is already open.
        if (mExpanded) {
            mBackground.startTransition(0);
        }
    }

    public void setOnToggleAnimationListener(OnToggleAnimationListener listener) {
        mOnToggleAnimationListener = listener;
    }

    public void setSearchListener(SearchListener listener) {
        mSearchListener = listener;
    }

    private void expand(final boolean expanding) {
        // A request for the current target state, such as a second click, is ignored.
        if (mExpanded == expanding) {
            return;
        }
        mExpanded = expanding;
        // Cancelling makes the old animator's end listener return early, so only the new toggle
        // applies the final state. ValueAnimator calls onAnimationEnd after onAnimationCancel,
        // which is why the listener keeps its own flag.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (mOnToggleAnimationListener != null) {
            mOnToggleAnimationListener.onStart(expanding);
        }

        ViewGroup.LayoutParams params = getLayoutParams();
        if (expanding) {
            if (params != null) {
                // Keeps the current height to restore later, and fills the parent while expanded.
                mCollapsedHeight = params.height;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                setLayoutParams(params);
            }
            // The panel replaces the hint at once but starts fully transparent, so the animator
            // can fade it in.
            mCollapsedLayout.setVisibility(GONE);
            mExpandedLayout.setVisibility(VISIBLE);
            mExpandedLayout.setAlpha(0f);
            if (mBackground != null) {
                mBackground.startTransition(ANIM_DURATION);
            }
        } else {
            // Collapsing clears the text, which also hides the clear icon. It then makes the
            // toolbar visible again so the toolbar can slide back into view.
            hideKeyboard();
            mSearchEt.setText("");
            if (mBackground != null) {
                mBackground.reverseTransition(ANIM_DURATION);
            }
            if (mToolbar != null) {
                mToolbar.setVisibility(VISIBLE);
            }
        }

        // Read once per toggle, e.g. with a 168 px toolbar, progress 0.5 puts it at translationY
        // -84.
        final float toolbarHeight = mToolbar == null ? 0 : mToolbar.getHeight();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // Progress runs from 0 to 1 when expanding and from 1 to 0 when collapsing, so one
                // update rule serves both directions.
                float progress = expanding ? fraction : 1f - fraction;
                if (mToolbar != null) {
                    mToolbar.setTranslationY(-toolbarHeight * progress);
                }
                mExpandedLayout.setAlpha(progress);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled animator's toggle has been replaced by a newer one. Returning here
                // also keeps it from nulling mAnimator, which now holds the newer animator.
                if (mCanceled) {
                    return;
                }
                mAnimator = null;
                if (expanding) {
                    if (mToolbar != null) {
                        // After sliding out, the toolbar is removed from layout. The input then
                        // gets focus and the keyboard is requested.
                        mToolbar.setVisibility(GONE);
                    }
                    mSearchEt.requestFocus();
                    // Called after requestFocus, so the keyboard attaches to the input field.
                    showKeyboard();
                } else {
                    // The hint returns only after the panel has faded out, and then the saved
                    // height is put back.
                    mExpandedLayout.setVisibility(GONE);
                    mCollapsedLayout.setVisibility(VISIBLE);
                    ViewGroup.LayoutParams params = getLayoutParams();
                    if (params != null) {
                        params.height = mCollapsedHeight;
                        setLayoutParams(params);
                    }
                }
                if (mOnToggleAnimationListener != null) {
                    mOnToggleAnimationListener.onFinish(expanding);
                }
            }
        });
        mAnimator.start();
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mSearchEt, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides the keyboard open for this window, using the input field's window token.
            imm.hideSoftInputFromWindow(mSearchEt.getWindowToken(), 0);
        }
    }

    private int dp(int value) {
        // The pixel value is truncated toward zero, e.g. 13.5 px becomes 13.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach skips the end listener's work, so onFinish is not called and the
        // views stay as they were mid-toggle, while mExpanded keeps the target state.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }
}
