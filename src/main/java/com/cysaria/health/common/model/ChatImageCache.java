/*
 * Process-wide LRU cache of decoded bitmaps, keyed by file path and sized in kilobytes against the
 * VM's maximum heap.
 */
package com.cysaria.health.common.model;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 大图内存缓存(按图片路径), 最多占用可用内存的 1/8
 */
public class ChatImageCache {

    private static ChatImageCache sInstance;

    private final LruCache<String, Bitmap> mCache;

    private ChatImageCache() {
        // Capacity in KB: with a 256 MB maximum heap, 262144 KB / 8 gives 32768 KB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mCache = new LruCache<String, Bitmap>(cacheSize) {
            // Entry sizes use the same KB unit as the capacity; a bitmap under 1 KB counts as 0.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // 以 KB 计
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized ChatImageCache getInstance() {
        if (sInstance == null) {
            sInstance = new ChatImageCache();
        }
        return sInstance;
    }

    public Bitmap get(String path) {
        return mCache.get(path);
    }

    public void put(String path, Bitmap bitmap) {
        mCache.put(path, bitmap);
    }
}
