package com.dalterio.framework.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片加载回调（主线程），view 为调用 load 时传入的 ImageView（可为 null）
 */
public interface ImageCallback {
    void onSuccess(ImageView view, Bitmap bitmap, String url);

    void onFailure(ImageView view, String url, String msg);
}
