/*
 * Glide transformation that turns a bitmap into a circle cut from the centre square of the source.
 * transform draws through a shader onto a square bitmap taken from Glide's pool. equals, hashCode
 * and updateDiskCacheKey all derive from the same fixed ID, so every instance counts as the same
 * transformation for Glide's memory and disk caches.
 */
package com.cysaria.health.common.libs.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide 圆形图片变换(头像): 取图片中心的正方形区域裁成圆形
 */
public class GlideCircleTransform extends BitmapTransformation {

    private static final String ID = "com.cysaria.health.common.libs.glide.GlideCircleTransform";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    public GlideCircleTransform(Context context) {
        super();
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The circle's diameter is the shorter side, so a 200x100 source gives size 100.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        // Keeps an alpha channel so the corners outside the circle stay transparent.
        result.setHasAlpha(true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        // 把源图中心移到结果图中心
        Matrix matrix = new Matrix();
        // For 200x100 the shift is (-50, 0), so the shader samples columns 50 to 149, the centre
        // of the wide image.
        matrix.setTranslate((size - toTransform.getWidth()) / 2f, (size - toTransform.getHeight()) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);

        Canvas canvas = new Canvas(result);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        // Detaches the canvas from the result bitmap before the bitmap is returned.
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideCircleTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
