/*
 * Handles a broadcast about new messages in a thread: it reads the conversationId extra, refreshes
 * that thread through ThreadsDataManager, and then either hands the id to a callback or shows a
 * notification, depending on the activity it was built with. The start and end of each broadcast
 * are logged.
 */
package com.rennotec.messaging.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.rennotec.data.ThreadsDataManager;
import com.rennotec.logging.Logger;
import com.rennotec.messaging.compose.ComposeOrReplyTextMessageActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MessageReceiver extends BroadcastReceiver {

    @NonNull
    private Activity activity;

    @NonNull
    private Function1<? super String, Unit> callback = DefaultMessageCallback.INSTANCE;

    public MessageReceiver(@NonNull final Activity activity, int anchorViewId) {
        super();
        this.activity = activity;
    }

    public MessageReceiver(@NonNull final Activity activity, int anchorViewId, @NonNull Function1<? super String, Unit> callback) {
        this(activity, anchorViewId);
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.companion.log(Log.INFO, "TMNReceiver", "New messages in thread");

        if (intent != null && intent.getExtras() != null) {
            String conversationId = null;
            Bundle extras = intent.getExtras();
            if (extras != null) {
                conversationId = extras.getString("conversationId");
            }

            // A missing or empty id skips both the refresh and the notification, but the end
            // message is still logged.
            if (conversationId != null && (!conversationId.isEmpty())) {
                ThreadsDataManager.Companion.getInstance(context).updateThread(conversationId);

                // The thread is already refreshed by this point. When the activity is a
                // ComposeOrReplyTextMessageActivity, the callback gets the id instead of a
                // notification, and with the default callback nothing more happens.
                if (activity instanceof ComposeOrReplyTextMessageActivity) {
                    callback.invoke(conversationId);
                } else {
                    TextMessageNotifier.Companion.showTextMessageNotification(activity, conversationId);
                }
            }
        }

        Logger.companion.log(Log.INFO, "TMNReceiver", "End message refresh from broadcast receiver");
    }
}
