/*
 * Pages through a list of images for a ViewPager. It inflates one zoomable page per position and
 * keeps it in a cache keyed by position for reuse. Loading the picture is left to the Callback's
 * onDisplayImage, and taps and long presses on a page are forwarded to the Callback.
 */
package com.cysaria.health.common.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cysaria.health.common.R;
import com.cysaria.health.common.widget.photoview.OnPhotoTapListener;
import com.cysaria.health.common.widget.photoview.PhotoViewAttacher;
import com.cysaria.health.common.widget.photoview.imagezoom.ImageViewTouch;

import java.util.List;

public class BigImageListViewPagerAdapter extends PagerAdapter {

  private Context mContext;
  private List mImageDataList;
  private SparseArray<View> mCacheView;
  private Callback mCallback;

  /**
   * The list must be non-null because its size is used to presize the cache.
   */
  public BigImageListViewPagerAdapter(Context context, List imageDataList) {
    mImageDataList = imageDataList;
    mContext = context;
    mCacheView = new SparseArray<>(mImageDataList.size());
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // Cached pages are never evicted. destroyItem only detaches them, so a page that comes back is
    // re-added as the same view.
    View view = mCacheView.get(position);
    if (view == null) {
      view = LayoutInflater.from(mContext).inflate(
          R.layout.widget_big_image, container, false);
      view.setTag(position);
      ImageViewTouch image = (ImageViewTouch) view.findViewById(R.id.image);

      final PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(image);
      // onDisplayImage runs only when a page is first built, so a callback set later is not asked
      // to load pages already cached. The tap listeners below read mCallback when the event
      // happens instead.
      if (mCallback != null) {
        mCallback.onDisplayImage(position, image);
      }

      photoViewAttacher.setOnPhotoTapListener(new OnPhotoTapListener() {
        @Override
        public void onPhotoTap(ImageView view, float x, float y) {
          if (mCallback != null) {
            mCallback.onPhotoTap();
          }
        }
      });

      photoViewAttacher.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          if (mCallback != null) {
            mCallback.onPhotoLongClick();
          }
          // Returning true consumes the long press.
          return true;
        }
      });

      mCacheView.put(position, view);
    }
    container.addView(view);
    return view;
  }

  public void setCallback(Callback callback) {
    this.mCallback = callback;
  }

  @Override
  public int getCount() {
    return mImageDataList == null ? 0 : mImageDataList.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // instantiateItem returns the page view itself as the key object.
    return view == object;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    View view = (View) object;
    container.removeView(view);
  }

  public interface Callback {

    void onDisplayImage(int position, ImageView image);

    void onPhotoTap();

    void onPhotoLongClick();
  }
}
