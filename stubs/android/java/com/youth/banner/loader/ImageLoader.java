// Stand-in for the youth banner library (com.youth.banner). The real library is not served by any
// registry here, so this class keeps only what ListAdapter uses.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Makes and fills the banner's image views.
 */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
