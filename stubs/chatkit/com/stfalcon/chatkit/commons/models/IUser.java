// Stand-in for ChatKit (com.stfalcon.chatkit is not served): only what the app calls, written from its callers.
package com.stfalcon.chatkit.commons.models;

/**
 * The author of a message. Incoming messages show the avatar only when getAvatar() is not empty.
 */
public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
