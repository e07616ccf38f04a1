// Stand-in for ChatKit (com.stfalcon.chatkit is not served): only what the app calls, written from its callers.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

import androidx.annotation.Nullable;

/**
 * Loads the avatar or the image of a message into a view; the app supplies it to the adapter.
 */
public interface ImageLoader {
    void loadImage(ImageView imageView, @Nullable String url, @Nullable Object payload);
}
