/* Stand-in for the banner library (not served by the registry); written for this project from its callers. */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Fills one page of the banner with the given image. */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
