/*
 * Computes a display size in pixels for a chat image from its bitmap dimensions, bounded by a
 * maximum and a minimum given in dp.
 */
package com.cysaria.health.common.utils.chat;

import android.content.Context;

import com.cysaria.health.common.entity.ImageSizeModel;

/**
 * 图片显示尺寸计算
 */
public class ImageUtil {

    /**
     * 按图片宽高比计算显示尺寸(px): 长边不超过 maxViewSizeDP, 短边不小于 minViewSizeDP
     * (短边放大到最小值后长边仍不超过最大值, 超出部分由 centerCrop 裁掉)
     */
    public static ImageSizeModel calculateImageSize(Context context, int bmpWidth, int bmpHeight,
                                                    int maxViewSizeDP, int minViewSizeDP) {
        float density = context.getResources().getDisplayMetrics().density;
        int maxSize = Math.round(maxViewSizeDP * density);
        int minSize = Math.round(minViewSizeDP * density);
        // Unknown or invalid dimensions get a square of the minimum size.
        if (bmpWidth <= 0 || bmpHeight <= 0) {
            return new ImageSizeModel(minSize, minSize);
        }

        float width = bmpWidth;
        float height = bmpHeight;
        // 长边缩到最大值以内
        float longSide = Math.max(width, height);
        if (longSide > maxSize) {
            float scale = maxSize / longSide;
            width *= scale;
            height *= scale;
        }
        // 短边放大到最小值
        float shortSide = Math.min(width, height);
        if (shortSide < minSize) {
            float scale = minSize / shortSide;
            width *= scale;
            height *= scale;
        }
        // Example at density 2 with max 100dp and min 50dp: 1000x250 shrinks to 200x50, grows to
        // 400x100, then is clamped to 200x100. The clamp means neither side ever exceeds maxSize.
        return new ImageSizeModel(Math.min(Math.round(width), maxSize), Math.min(Math.round(height), maxSize));
    }
}
