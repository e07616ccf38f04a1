/*
 * Runs a supplied Kotlin callback for every broadcast it receives, ignoring the context and
 * intent.
 */
package com.rennotec.messaging.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActionReceiver extends BroadcastReceiver {

    @NonNull
    private Function0<Unit> callback = DefaultActionCallback.INSTANCE;

    public ActionReceiver(@NonNull final Activity activity, int anchorViewId) {
        super();
    }

    /**
     * Delegates to the two-argument constructor, then replaces the default callback, which
     * otherwise does nothing.
     */
    public ActionReceiver(@NonNull final Activity activity, int anchorViewId, @NonNull Function0<Unit> callback) {
        this(activity, anchorViewId);
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        callback.invoke();
    }
}
