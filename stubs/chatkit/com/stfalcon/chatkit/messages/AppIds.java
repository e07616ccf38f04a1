// Stand-in for ChatKit (com.stfalcon.chatkit is not served): only what the app calls, written from its callers.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.view.View;

/**
 * The library's view ids (messageInput, messageSendButton, attachmentButton, bubble, messageText,
 * messageTime, messageUserAvatar, image, imageOverlay) come, in the real library, from its own R
 * merged into the app's. This stand-in has no resources, so it looks each id up by name in the
 * app's resources, which declare them (item layouts and values/ids_compose.xml).
 */
final class AppIds {

    private AppIds() {
    }

    static int get(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id != 0 ? id : View.NO_ID;
    }
}
