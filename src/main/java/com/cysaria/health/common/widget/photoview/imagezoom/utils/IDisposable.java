/*
 * Lets an object release the resources it holds when dispose is called.
 */
package com.cysaria.health.common.widget.photoview.imagezoom.utils;

/**
 * 释放资源的接口
 */
public interface IDisposable {

    void dispose();

}
