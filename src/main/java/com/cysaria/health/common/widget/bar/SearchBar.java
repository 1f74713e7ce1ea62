/*
 * A search input bar inflated from a layout that reports events to one OnSearchActionListener.
 * Searches are confirmed by the keyboard search action, the search button, or every text change
 * when auto search is on. The listener also hears about clearing, the back button and taps on a
 * mask. XML attributes set auto search, the hint, the maximum length and whether the bar is
 * editable. A non-editable bar disables the input and shows the mask, which receives the taps
 * instead. Every listener call is null-checked, so the listener may be set at any time.
 */
package com.cysaria.health.common.widget.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaria.health.common.R;

/** 搜索bar */
public class SearchBar extends RelativeLayout implements View.OnClickListener{
  private EditText mSearchEt;

  private View mCleanBtn;

  private View mSearchBtn;

  private View mMaskView;

  private OnSearchActionListener mSearchActionListener;

  /**
   * Off by default; it is set from the isNeedAutoSearch attribute or from setIsNeedAutoSearch.
   */
  private boolean mIsNeedAutoSearch=false;
  public interface OnSearchActionListener {
    /**
     * 搜索回车或者按钮点击事件触发
     * @param searchContent 搜索内容
     */
    void onSearchConfirmed(String searchContent);

    /**
     * 清空搜索按钮点击事件触发
     */
    void onCleanSearch();

    /**
     * 遮罩层被点击时事件
     */
    void onMaskClick();

    void onClickBack();
  }

  public SearchBar(Context context) {
    this(context, null);
  }

  public SearchBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // init inflates the layout first, because the view lookups and initAttrs depend on the
    // inflated children.
    init(context, attrs);
  }

  public void setOnSearchActionListener(OnSearchActionListener onSearchActionListener) {
    this.mSearchActionListener = onSearchActionListener;
  }

  /*设置输入时是否自动进行查询*/
  public void setIsNeedAutoSearch(boolean isNeedAutoSearch){
    this.mIsNeedAutoSearch=isNeedAutoSearch;
  }

  public void setSearchEtHint(String hintContent) {
    mSearchEt.setHint(hintContent);
  }
  public void setSearchEtInputType(int inputType) {
    mSearchEt.setInputType(inputType);
  }

  private void init(Context context, AttributeSet attrs) {
    LayoutInflater.from(context).inflate(R.layout.widget_search_bar, this);

    mSearchEt = (EditText) findViewById(R.id.et_search);
    mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action triggers a search, and blank trimmed input is ignored.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          String content = mSearchEt.getText().toString().trim();
          if (!TextUtils.isEmpty(content) && mSearchActionListener != null) {
            mSearchActionListener.onSearchConfirmed(content);
          }
        }
        // Returning true consumes every editor action, including ones that are not the search
        // action.
        return true;
      }
    });

    mCleanBtn = findViewById(R.id.layout_clean);
    mSearchBtn = findViewById(R.id.layout_search);
    mMaskView = findViewById(R.id.v_mask);

    // This runs after the mask view is looked up, because a non-editable attribute has to show it.
    initAttrs(attrs);

    setupEvents();
  }

  private void initAttrs(AttributeSet attrs) {
    if (attrs == null || getContext() == null) {
      return;
    }

    TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
            R.styleable.SearchBar);
    if (typedArray == null) {
      return;
    }

    mIsNeedAutoSearch=typedArray.getBoolean(R.styleable.SearchBar_isNeedAutoSearch,false);
    String hintContent = typedArray.getString(R.styleable.SearchBar_hintContent);
    if (!TextUtils.isEmpty(hintContent)) {
      mSearchEt.setHint(hintContent);
    }

    // 0 means no limit; a value of 20 installs a LengthFilter that caps input at 20 characters.
    int maxLength = typedArray.getInt(R.styleable.SearchBar_maxLength, 0);
    if (maxLength != 0) {
      mSearchEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    boolean editable = typedArray.getBoolean(R.styleable.SearchBar_editable, true);
    if (!editable) {
      mSearchEt.setEnabled(false);
      mMaskView.setVisibility(View.VISIBLE);
    }

    typedArray.recycle();
  }

  private void setupEvents() {
    mSearchEt.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        String content = mSearchEt.getText().toString().trim();
        // Whitespace-only input counts as empty, so it hides the clear button and fires
        // onCleanSearch.
        if (TextUtils.isEmpty(content)) {
          mCleanBtn.setVisibility(GONE);
          if (mSearchActionListener != null) {
            mSearchActionListener.onCleanSearch();
          }
        } else {
          mCleanBtn.setVisibility(VISIBLE);
          // 输入时自动查询
          if(mSearchActionListener !=null && mIsNeedAutoSearch){
            mSearchActionListener.onSearchConfirmed(content);
          }
        }
      }
    });

    mCleanBtn.setOnClickListener(this);
    mSearchBtn.setOnClickListener(this);
    findViewById(R.id.layout_back).setOnClickListener(this);
    mMaskView.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.layout_clean) {
      // Clearing the text triggers afterTextChanged, which hides the clear button and calls
      // onCleanSearch, so this branch does not call the listener directly.
      mSearchEt.setText("");
    } else if (view.getId() == R.id.layout_back) {
      if (mSearchActionListener != null) {
        mSearchActionListener.onClickBack();
      }
    } else if (view.getId() == R.id.layout_search) {
      // Typed content is trimmed, so "  abc " is sent as "abc".
      String content = mSearchEt.getText().toString().trim();
      if (!TextUtils.isEmpty(content) && mSearchActionListener != null) {
        mSearchActionListener.onSearchConfirmed(content);
      }

      // 未输入检索内容且遮罩层显示时，以空内容进行检索
      if (TextUtils.isEmpty(content) && mMaskView.getVisibility() == VISIBLE
              && mSearchActionListener != null) {
        // In practice the mask is visible only on a non-editable bar, whose input stays empty.
        mSearchActionListener.onSearchConfirmed("");
      }
    } else if (view.getId() == R.id.v_mask) {
      if (mSearchActionListener != null) {
        mSearchActionListener.onMaskClick();
      }
    }
  }
}
