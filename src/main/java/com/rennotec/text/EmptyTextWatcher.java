/*
 * Calls one of two caller-supplied callbacks after every edit, depending on whether the text is
 * now empty. beforeTextChanged and onTextChanged only log. The choice is made in afterTextChanged,
 * so a callback fires on every change, not only when the text switches between empty and
 * non-empty.
 */
package com.rennotec.text;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import com.rennotec.logging.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class EmptyTextWatcher implements TextWatcher {
    private final Function0<Unit> emptyListener;
    private final Function0<Unit> nonEmptyListener;

    @Override
    public void beforeTextChanged(CharSequence string, int index, int count, int after) {
        Logger.Companion.log(Log.DEBUG, "EmptyTextWatcher", "beforeTextChanged called");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Logger.Companion.log(Log.DEBUG, "EmptyTextWatcher", "onTextChanged called");
    }

    @Override
    public void afterTextChanged(Editable messageText) {
        Logger.Companion.log(Log.DEBUG, "EmptyTextWatcher", "afterTextChanged called");
        Logger.Companion.log(Log.DEBUG, "EmptyTextWatcher", messageText != null ? messageText.toString() : null);
        boolean isEmpty = false;
        Function0<Unit> listener;
        // Null counts as empty. A lone space has length 1, so whitespace-only text counts as
        // non-empty.
        if (messageText == null || messageText.length() == 0) {
            isEmpty = true;
        }

        if (isEmpty) {
            Logger.Companion.log(Log.DEBUG, "EmptyTextWatcher", "text is empty");
            listener = this.emptyListener;
        } else {
            Logger.Companion.log(Log.DEBUG, "EmptyTextWatcher", "text is not empty");
            listener = this.nonEmptyListener;
        }

        // For example, typing "ab" calls nonEmptyListener twice. Deleting both characters then
        // calls nonEmptyListener once and emptyListener once.
        listener.invoke();
    }

    public EmptyTextWatcher(Function0<Unit> emptyListener, Function0<Unit> nonEmptyListener) {
        super();
        this.emptyListener = emptyListener;
        this.nonEmptyListener = nonEmptyListener;
    }
}
