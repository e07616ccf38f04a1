// Stand-in for ChatKit (com.stfalcon.chatkit is not served): only what the app calls, written from its callers.
package com.stfalcon.chatkit.commons.models;

import androidx.annotation.Nullable;

/**
 * Content types other than text. A message is shown as an image when it implements Image and
 * getImageUrl() is not null.
 */
public interface MessageContentType extends IMessage {

    interface Image extends IMessage {
        @Nullable
        String getImageUrl();
    }
}
