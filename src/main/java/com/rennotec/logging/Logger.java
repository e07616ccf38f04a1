package com.rennotec.logging;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Logs messages to logcat and to Crashlytics.
 */
public final class Logger {

    public static final class Companion {
        public final void log(int priority, @NonNull String tag, @Nullable String message) {
            // Log.println does not accept a null message, so logcat gets an empty string. The
            // Crashlytics line is built from the raw message.
            String actualMessage = message == null ? "" : message;
            Log.println(priority, tag, actualMessage);
            getCrashlytics().log(tag + ": " + message);
        }

        private Companion() {
        }
    }

    public static final Companion companion = new Companion();

    /**
     * The static form that Kotlin callers use as Logger.log(priority, tag, message).
     */
    public static void log(int priority, @NonNull String tag, @Nullable String message) {
        companion.log(priority, tag, message);
    }

    /**
     * Resolved when Logger is first loaded, so Firebase must be initialised before anything logs.
     */
    private static final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    /**
     * Returns the crashlytics property.
     */
    public static FirebaseCrashlytics getCrashlytics() {
      return crashlytics;
    }
}
