// Stand-in for the ImageLoader class of the com.youth.banner library, which no registry here
// serves: the app subclasses it to load each banner image into the ImageView the Banner made.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    /** Loads the image named by path (a URL, resource id, ...) into imageView. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
