/*
 * Immutable width and height pair in pixels, set once in the constructor and read back through
 * getters.
 */
package com.cysaria.health.common.entity;

/**
 * 图片显示尺寸(px)
 */
public class ImageSizeModel {

    private int width;
    private int height;

    public ImageSizeModel(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
