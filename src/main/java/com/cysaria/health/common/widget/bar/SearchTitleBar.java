/*
 * A title bar with a tappable search hint, a left icon, and a right area holding an icon or text,
 * all inflated from a layout. The views are looked up first. XML attributes then set the hint and
 * the left icon, and make the right icon or text visible only when one is supplied. The public
 * setters do the same at runtime. Taps on the hint and the right area go to one
 * OnSearchActionListener, and the right area reports an image click while the image is visible,
 * otherwise a text click.
 */
package com.cysaria.health.common.widget.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaria.health.common.R;

public class SearchTitleBar extends LinearLayout implements View.OnClickListener{

  private TextView mSearchHintTv;
  private ImageView mLeftImage;
  private View mRightLayout;
  private ImageView mRightImage;
  private TextView mRightTv;

  private OnSearchActionListener mSearchActionListener;

  public SearchTitleBar(Context context) {
    this(context, null);
  }

  public SearchTitleBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SearchTitleBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  public void setOnSearchActionListener(OnSearchActionListener onSearchActionListener) {
    this.mSearchActionListener = onSearchActionListener;
  }


  private void init(Context context, AttributeSet attrs) {
    LayoutInflater.from(context).inflate(R.layout.widget_title_bar_search, this);

    // initViews must run first, because both initAttrs and setupEvents use the fields it assigns.
    initViews();
    initAttrs(attrs);
    setupEvents();
  }

  private void initViews() {
    mSearchHintTv=(TextView) findViewById(R.id.tv_search_hint);
    mLeftImage=(ImageView) findViewById(R.id.img_left);
    mRightLayout=findViewById(R.id.layout_right);
    mRightImage=(ImageView) findViewById(R.id.img_right);
    mRightTv=(TextView) findViewById(R.id.tv_right);

  }

  private void initAttrs(AttributeSet attrs) {
    if (attrs == null || getContext() == null) {
      return;
    }

    TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
            R.styleable.SearchTitleBar);
    // A null TypedArray leaves every view as the layout defined it.
    if (typedArray == null) {
      return;
    }
    // 查询提示
    String hintContent = typedArray.getString(R.styleable.SearchTitleBar_searchTitleBarHintContent);
    if (!TextUtils.isEmpty(hintContent)) {
      mSearchHintTv.setText(hintContent);
    }

    //左边图标
    Drawable leftDrawable=typedArray.getDrawable(R.styleable.SearchTitleBar_SearchTitleBarLeftImage);
    // Without the attribute, the left image keeps whatever the layout set.
    if(leftDrawable!=null){
      mLeftImage.setImageDrawable(leftDrawable);
    }
    //右边图标
    Drawable rightDrawable=typedArray.getDrawable(R.styleable.SearchTitleBar_SearchTitleBarRightImage);
    // The right icon and text are made visible only when their attribute is given; otherwise they
    // keep the layout's visibility.
    if(rightDrawable!=null){
      mRightImage.setVisibility(View.VISIBLE);
      mRightImage.setImageDrawable(rightDrawable);
    }
    String rightTxt = typedArray.getString(R.styleable.SearchTitleBar_SearchTitleBarRightTxt);
    if(!TextUtils.isEmpty(rightTxt)){
      mRightTv.setVisibility(View.VISIBLE);
      mRightTv.setText(rightTxt);
    }
    typedArray.recycle();
  }


  private void setupEvents() {
    mSearchHintTv.setOnClickListener(this);
    // Only the whole right area listens for taps; onClick decides whether that counts as an image
    // tap or a text tap.
    mRightLayout.setOnClickListener(this);
  }

  public void setSearchHint(String searchHint) {
    this.mSearchHintTv.setText(searchHint);
  }
  public void setLeftImageResource(int resId){
    mLeftImage.setImageResource(resId);
  }
  public void setRightImageResource(int resId){
    // Setting an image also makes it visible, so later right-area taps report onClickRightImage.
    mRightImage.setVisibility(View.VISIBLE);
    mRightImage.setImageResource(resId);
  }

  public void setRightTvTxt(String txt){
    this.mRightTv.setVisibility(VISIBLE);
    this.mRightTv.setText(txt);
  }

  public View getRightLayout() {
    return mRightLayout;
  }

  /**
   * Hiding the image sends right-area taps to onClickRightTxt when the text is visible.
   */
  public void setRightImageVisibility(int visibility){
    this.mRightImage.setVisibility(visibility);
  }

  @Override
  public void onClick(View v) {
    // Without a listener, every tap is ignored.
    if(mSearchActionListener!=null){
      if(v.getId()==R.id.tv_search_hint){
        mSearchActionListener.onClickSearch();
      }else if(v.getId()==R.id.layout_right){
        // The image takes priority: if both are visible, only onClickRightImage fires, and if
        // neither is visible, nothing is reported.
        if(mRightImage.getVisibility()== View.VISIBLE){
          mSearchActionListener.onClickRightImage();
        }else if(mRightTv.getVisibility()==View.VISIBLE){
          mSearchActionListener.onClickRightTxt();
        }
      }
    }
  }

  public interface OnSearchActionListener {
    void onClickSearch();
    void onClickRightTxt();
    void onClickRightImage();
  }

}
