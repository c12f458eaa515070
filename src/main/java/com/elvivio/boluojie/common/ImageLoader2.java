package com.elvivio.boluojie.common;

import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageLoader2 {

    public static void loadImage(ImageView imageView, String path){
        com.bumptech.glide.Glide.with(imageView.getContext()).load(path).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }
    /**
     * override makes Glide decode at width by height pixels instead of the view's measured size.
     */
    public static void loadImageResized(ImageView imageView, String path, int width, int height){
        com.bumptech.glide.Glide.with(imageView.getContext()).load(path).diskCacheStrategy(DiskCacheStrategy.ALL).override(width, height).into(imageView);
    }

    public static void loadImageWithTransform(ImageView imageView, String path, boolean transform){
        DrawableRequestBuilder<String> request = com.bumptech.glide.Glide.with(imageView.getContext())
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // With transform true the image is cropped to a circle; with false it loads unchanged.
        if (transform)
            request.bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(imageView.getContext())});
        request.into(imageView);
    }

    public static void loadImageTransformedPlaceholder(ImageView imageView, String path, boolean transform, int resId){
        DrawableRequestBuilder<String> request = com.bumptech.glide.Glide.with(imageView.getContext())
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        if (transform)
            request.bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(imageView.getContext())});
        // The placeholder resource is shown until the load finishes, whether or not the crop is
        // applied.
        request.placeholder(resId);
        request.into(imageView);
    }

    public static void loadLocalImage(ImageView imageview, String path){
        com.bumptech.glide.Glide.with(imageview.getContext()).load("file://"+path).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageview);
    }

    public static void loadLocalImageWithListener(ImageView imageview, String path, com.bumptech.glide.request.RequestListener listener){
        // The listener receives Glide's success and failure events for this request.
        com.bumptech.glide.Glide.with(imageview.getContext()).load("file://"+path).diskCacheStrategy(DiskCacheStrategy.ALL).listener(listener).into(imageview);
    }

    /**
     * 在此处提供一些工具方法
     */

    public static void loadResourceImage(ImageView target, int resId) {
        // Builds an android.resource URI from a fixed package name and the numeric resource id, so
        // it resolves only resources of that package.
        com.bumptech.glide.Glide.with(target.getContext()).load("android.resource://com.elvivio.boluojie/drawable/" + resId).diskCacheStrategy(DiskCacheStrategy.ALL).into(target);
    }




}
