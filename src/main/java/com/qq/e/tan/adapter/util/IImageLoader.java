package com.qq.e.tan.adapter.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片加载接口，所有需要图片加载能力的广告都使用这个接口来加载图片
 */
public interface IImageLoader {

    /**
     * 加载url图片到ImageView
     *
     * @param imageView 显示图片的imageView
     * @param url       图片地址
     */
    void displayImage(ImageView imageView, String url);

    /**
     * 加载bitmap图片到ImageView
     *
     * @param imageView 显示图片的imageView
     * @param bitmap    图片bitmap
     */
    void displayImage(ImageView imageView, Bitmap bitmap);

}
