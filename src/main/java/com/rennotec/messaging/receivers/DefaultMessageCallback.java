/*
 * Supplies a shared callback that takes a conversation id and does nothing, the default for
 * MessageReceiver.
 */
package com.rennotec.messaging.receivers;

import androidx.annotation.NonNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DefaultMessageCallback extends Lambda<Unit> implements Function1<String, Unit> {

    public static final DefaultMessageCallback INSTANCE = new DefaultMessageCallback();

    public final void handleMessage(@NonNull String conversationId) {
    }

    DefaultMessageCallback() {
        // Arity 1 matches Function1; invoke returns Unit.INSTANCE as Kotlin callers expect.
        super(1);
    }

    @Override
    public Unit invoke(String conversationId) {
        handleMessage(conversationId);
        return Unit.INSTANCE;
    }
}
