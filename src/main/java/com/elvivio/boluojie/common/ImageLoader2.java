package com.elvivio.boluojie.common;

import android.widget.ImageView;

import com.bumptech.glide.f;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageLoader2 {

    public static void loadImage(ImageView imageView, String path){
        // Every loader here caches with DiskCacheStrategy.ALL.
        com.bumptech.glide.l.c(imageView.getContext()).a(path).a(DiskCacheStrategy.ALL).a(imageView);
    }
    public static void loadImageResized(ImageView imageView, String path, int width, int height){
        com.bumptech.glide.l.c(imageView.getContext()).a(path).a(DiskCacheStrategy.ALL).e(width, height).a(imageView);
    }

    public static void loadImageWithTransform(ImageView imageView, String path, boolean transform){
        f<String> request = com.bumptech.glide.l.c(imageView.getContext())
                .a(path)
                .a(DiskCacheStrategy.ALL);
        if (transform)
            request.a(new com.bumptech.glide.load.f[]{new jp.wasabeef.glide.transformations.d(imageView.getContext())});
        request.a(imageView);
    }

    public static void loadImageTransformedPlaceholder(ImageView imageView, String path, boolean transform, int resId){
        f<String> request = com.bumptech.glide.l.c(imageView.getContext())
                .a(path)
                .a(DiskCacheStrategy.ALL);
        if (transform)
            request.a(new com.bumptech.glide.load.f[]{new jp.wasabeef.glide.transformations.d(imageView.getContext())});
        request.d(resId);
        request.a(imageView);
    }

    public static void loadLocalImage(ImageView imageview, String path){
        com.bumptech.glide.l.c(imageview.getContext()).a("file://"+path).a(DiskCacheStrategy.ALL).a(imageview);
    }

    public static void loadLocalImageWithListener(ImageView imageview, String path, com.bumptech.glide.request.e listener){
        com.bumptech.glide.l.c(imageview.getContext()).a("file://"+path).a(DiskCacheStrategy.ALL).a(listener).a(imageview);
    }

    /**
     * 在此处提供一些工具方法
     */

    public static void loadResourceImage(ImageView target, int resId) {
        // resId is the numeric resource id inside this app's package. The string builds an
        // android.resource URI, not a file path.
        com.bumptech.glide.l.c(target.getContext()).a("android.resource://com.elvivio.boluojie/drawable/" + resId).a(DiskCacheStrategy.ALL).a(target);
    }




}
