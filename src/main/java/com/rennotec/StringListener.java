/*
 * Callback that passes one String to whoever implements it.
 */
package com.rennotec;

public interface StringListener {
    void onStringReceived(String string);
}
