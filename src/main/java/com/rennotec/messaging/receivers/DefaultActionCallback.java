/*
 * Supplies a shared no-op zero-argument callback, used by ActionReceiver when no callback is
 * given.
 */
package com.rennotec.messaging.receivers;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DefaultActionCallback extends Lambda<Unit> implements Function0<Unit> {

    public static final DefaultActionCallback INSTANCE = new DefaultActionCallback();

    public final void doNothing() {
    }

    DefaultActionCallback() {
        // Passes arity 0 to the Kotlin Lambda base, matching Function0.
        super(0);
    }

    @Override
    public Unit invoke() {
        doNothing();
        return Unit.INSTANCE;
    }
}
