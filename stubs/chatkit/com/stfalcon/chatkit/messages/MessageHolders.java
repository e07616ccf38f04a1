// Stand-in for ChatKit (com.stfalcon.chatkit is not served): only what the app calls, written from its callers.
package com.stfalcon.chatkit.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Which view holder class and item layout show each kind of message: incoming or outgoing
 * ("outcoming", as the library spells it), text or image. The holder classes need a public
 * constructor taking the item View.
 */
public class MessageHolders {

    static final int INCOMING_TEXT = 1;
    static final int OUTCOMING_TEXT = 2;
    static final int INCOMING_IMAGE = 3;
    static final int OUTCOMING_IMAGE = 4;

    @SuppressWarnings("rawtypes")
    private final Class[] holderClasses = new Class[5];
    private final int[] layouts = new int[5];

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder> holder, @LayoutRes int layout) {
        return set(INCOMING_TEXT, holder, layout);
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder> holder, @LayoutRes int layout) {
        return set(OUTCOMING_TEXT, holder, layout);
    }

    public MessageHolders setIncomingImageConfig(Class<? extends BaseMessageViewHolder> holder, @LayoutRes int layout) {
        return set(INCOMING_IMAGE, holder, layout);
    }

    public MessageHolders setOutcomingImageConfig(Class<? extends BaseMessageViewHolder> holder, @LayoutRes int layout) {
        return set(OUTCOMING_IMAGE, holder, layout);
    }

    private MessageHolders set(int viewType, Class<? extends BaseMessageViewHolder> holder, int layout) {
        holderClasses[viewType] = holder;
        layouts[viewType] = layout;
        return this;
    }

    /**
     * Outgoing when the author's id equals senderId; an image when the message is an Image with a
     * url. A kind with no image config falls back to text.
     */
    int getViewType(IMessage message, String senderId) {
        // This getViewType sorts messages only. ChatKit's version also gives a view type to the
        // date headers its adapter places between days.
        boolean outgoing = message.getUser() != null && senderId != null && senderId.equals(message.getUser().getId());
        boolean image = message instanceof MessageContentType.Image
                && ((MessageContentType.Image) message).getImageUrl() != null;
        if (image) {
            int type = outgoing ? OUTCOMING_IMAGE : INCOMING_IMAGE;
            if (holderClasses[type] != null) {
                return type;
            }
        }
        return outgoing ? OUTCOMING_TEXT : INCOMING_TEXT;
    }

    BaseMessageViewHolder<?> createViewHolder(ViewGroup parent, int viewType, ImageLoader imageLoader) {
        // A kind that was never configured has no holder here, so creating it throws. ChatKit's
        // MessageHolders starts with a default holder class and layout for every kind.
        if (holderClasses[viewType] == null) {
            throw new IllegalStateException("No holder configured for view type " + viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layouts[viewType], parent, false);
        try {
            Constructor<?> constructor = holderClasses[viewType].getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            BaseMessageViewHolder<?> holder = (BaseMessageViewHolder<?>) constructor.newInstance(view);
            holder.imageLoader = imageLoader;
            return holder;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + holderClasses[viewType].getName(), e);
        }
    }

    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {

        protected ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void onBind(MESSAGE message);

        protected <T extends View> T find(String idName) {
            return itemView.findViewById(AppIds.get(itemView.getContext(), idName));
        }

        protected static String formatTime(Date date) {
            return date == null ? "" : new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        }
    }

    /** Binds messageText and messageTime. */
    public static class BaseTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {

        protected ViewGroup bubble;
        protected TextView text;
        protected TextView time;

        public BaseTextMessageViewHolder(View itemView) {
            super(itemView);
            bubble = find("bubble");
            text = find("messageText");
            time = find("messageTime");
        }

        @Override
        public void onBind(MESSAGE message) {
            if (text != null) {
                text.setText(message.getText());
            }
            if (time != null) {
                time.setText(formatTime(message.getCreatedAt()));
            }
        }
    }

    /** Loads the image through the ImageLoader with the message's image url, and binds messageTime. */
    public static class BaseImageMessageViewHolder<MESSAGE extends MessageContentType.Image> extends BaseMessageViewHolder<MESSAGE> {

        protected ImageView image;
        protected View imageOverlay;
        protected TextView time;

        public BaseImageMessageViewHolder(View itemView) {
            super(itemView);
            image = find("image");
            imageOverlay = find("imageOverlay");
            time = find("messageTime");
        }

        @Override
        public void onBind(MESSAGE message) {
            if (image != null && imageLoader != null) {
                imageLoader.loadImage(image, message.getImageUrl(), null);
            }
            if (time != null) {
                time.setText(formatTime(message.getCreatedAt()));
            }
        }
    }

    /** Shows messageUserAvatar through the ImageLoader when the author has an avatar, else hides it. */
    static void bindAvatar(ImageView userAvatar, IMessage message, ImageLoader imageLoader) {
        if (userAvatar == null) {
            return;
        }
        String avatar = message.getUser() != null ? message.getUser().getAvatar() : null;
        boolean hasAvatar = imageLoader != null && avatar != null && !avatar.isEmpty();
        userAvatar.setVisibility(hasAvatar ? View.VISIBLE : View.GONE);
        if (hasAvatar) {
            imageLoader.loadImage(userAvatar, avatar, null);
        }
    }

    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseTextMessageViewHolder<MESSAGE> {

        protected ImageView userAvatar;

        public IncomingTextMessageViewHolder(View itemView) {
            super(itemView);
            userAvatar = find("messageUserAvatar");
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            bindAvatar(userAvatar, message, imageLoader);
        }
    }

    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseTextMessageViewHolder<MESSAGE> {

        public OutcomingTextMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class IncomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image> extends BaseImageMessageViewHolder<MESSAGE> {

        protected ImageView userAvatar;

        public IncomingImageMessageViewHolder(View itemView) {
            super(itemView);
            userAvatar = find("messageUserAvatar");
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            bindAvatar(userAvatar, message, imageLoader);
        }
    }

    public static class OutcomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image> extends BaseImageMessageViewHolder<MESSAGE> {

        public OutcomingImageMessageViewHolder(View itemView) {
            super(itemView);
        }
    }
}
