/*
 * Thin Glide helpers: a plain load into an ImageView, and a circular variant that decodes to a
 * bitmap, center-crops it and wraps it in a circular drawable.
 */
package com.velrerio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.velrerio.xmatou.R;

/**
 * Glide 加载图片
 */
public class ImageUtils {

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 加载圆形图片
     */
    public static void loadCircleImage(final Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).asBitmap().centerCrop()
                .placeholder(R.drawable.gr).error(R.drawable.gr)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Replaces the default bitmap set: the cropped bitmap is wrapped so it
                        // draws clipped to a circle, and view is the ImageView the target was
                        // built with.
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        drawable.setCircular(true);
                        view.setImageDrawable(drawable);
                    }
                });
    }
}
