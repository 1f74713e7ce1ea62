/*
 * AsyncTask that decodes a local image file off the main thread at a reduced size. onPreExecute
 * shows the progress bar. doInBackground reads the image bounds and then decodes with a
 * power-of-two sample size. onPostExecute hides the bar and, if decoding succeeded, caches the
 * bitmap in ChatImageCache under its path and shows it.
 */
package com.cysaria.health.common.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * 异步加载本地大图: 按目标尺寸采样解码, 显示后放入 ChatImageCache
 */
public class LoadLocalBigImgTask extends AsyncTask<Void, Void, Bitmap> {

    private final String mPath;
    private final ImageView mImageView;
    private final ProgressBar mProgressBar;
    private final int mWidth;
    private final int mHeight;

    public LoadLocalBigImgTask(Context context, String path, ImageView imageView, ProgressBar progressBar,
                               int width, int height) {
        this.mPath = path;
        this.mImageView = imageView;
        this.mProgressBar = progressBar;
        this.mWidth = width;
        this.mHeight = height;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(mPath, options);
        int sampleSize = 1;
        // Doubles while the next halving still covers both target sides. A 4000x3000 image with a
        // 1000x700 target stops at 4, since 4000/8 is 500, which is below 1000.
        while (options.outWidth / (sampleSize * 2) >= mWidth && options.outHeight / (sampleSize * 2) >= mHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(mPath, options);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        mProgressBar.setVisibility(View.GONE);
        if (bitmap != null) {
            ChatImageCache.getInstance().put(mPath, bitmap);
            mImageView.setImageBitmap(bitmap);
        }
    }
}
