/*
 * Binds the thread list held by ThreadsDataManager into RecyclerView rows. Each row shows a
 * contact name or formatted number, an avatar, a relative date, an unread marker and a preview of
 * the last message. Item count and binding both read the LiveData's current value on each call, so
 * the adapter keeps no copy of the list. Binding the last loaded row asks the manager for more
 * threads while the server total is larger. Row taps and long presses go to the caller's
 * listeners, and taps on a row's delete overlay add or remove the thread in selectedThreads. Each
 * holder's delete-mode observer is attached on bind and removed on recycle.
 */
package com.rennotec.messaging.history;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.rennotec.R;
import com.rennotec.api.model.MessageThread;
import com.rennotec.contacts.Contact;
import com.rennotec.contacts.ContactsHelper;
import com.rennotec.data.ThreadsDataManager;
import com.rennotec.logging.Logger;

import de.hdodenhof.circleimageview.CircleImageView;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import org.joda.time.DateTime;

public final class ThreadRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Lifecycle that scopes the delete-mode observers attached in onBindViewHolder.
     */
    private final LifecycleOwner viewLifecycleOwner;
    /**
     * Called with the bound thread when its row is tapped.
     */
    private final Function1<MessageThread, Unit> threadCellListener;
    /**
     * Called with the thread and its bind-time position on long press; the Boolean it returns
     * tells the view whether the long click was consumed.
     */
    private final Function2<MessageThread, Integer, Boolean> threadLongPressListener;
    /**
     * Parses and formats numbers that match no contact, using "US" as the default region.
     */
    private final PhoneNumberUtil phoneNumberUtil;
    /**
     * Delete-mode flag; every bound holder's observer shows or hides its delete overlay from it.
     */
    private final LiveData<Boolean> isInDeleteMode;
    private final ContentResolver contentResolver;
    /**
     * Threads picked for deletion. Only the overlay click handler adds or removes entries, and it
     * adds only when contains() is false, so a thread appears at most once as judged by
     * MessageThread equality.
     */
    private final List<MessageThread> selectedThreads;
    private final Context context;

    /**
     * Returns the list itself, so callers read and change the same selection the rows use.
     */
    public final List<MessageThread> getSelectedThreads() {
        return this.selectedThreads;
    }

    private final void setGenericAvatar(final ThreadRecyclerAdapter.ThreadViewHolder holder) {
        holder.getAvatar().setImageResource(R.drawable.ic_person);
    }

    @Override
    public int getItemCount() {
        // Counts the LiveData's current value, or 0 when either the LiveData or its value is null.
        LiveData<List<MessageThread>> threadsLive = ThreadsDataManager.Companion.getInstance(this.context).getThreadsLive();
        if (threadsLive != null) {
            List<MessageThread> threads = threadsLive.getValue();
            if (threads != null) {
                return threads.size();
            }
        }

        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.thread_list_cell, parent, false);
        return new ThreadRecyclerAdapter.ThreadViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Reads the same list getItemCount used. When the LiveData, its value or the item at this
        // position is null, the holder keeps whatever it last showed.
        LiveData<List<MessageThread>> threadsLive = ThreadsDataManager.Companion.getInstance(this.context).getThreadsLive();
        if (threadsLive != null) {
            List<MessageThread> threads = threadsLive.getValue();
            if (threads != null) {
                final MessageThread thread = threads.get(position);
                if (thread != null) {
                    ThreadRecyclerAdapter.ThreadViewHolder genericHolder = (ThreadRecyclerAdapter.ThreadViewHolder) holder;
                    genericHolder.getContactNumber().setSelected(true);
                    // Reached the last loaded cell while more threads exist: load the next page
                    if (position + 1 == this.getItemCount() && this.getItemCount() < ThreadsDataManager.Companion.getInstance(this.context).getTotalThreads()) {
                        Logger.log(Log.INFO, "ThreadRecyclerAdapter", "Fetching more threads.");
                        // Example: with 25 threads loaded and 60 in total, binding position 24
                        // passes 24 + 1 == 25 and 25 < 60, so the call gets 0, 25 and 25.
                        // Rebinding that row before the list grows makes the same call again.
                        ThreadsDataManager.Companion.getInstance(this.context).fetchThreadsFromApi(0, this.getItemCount(), 25);
                    }

                    // A contact matching the thread's number supplies both the display name and
                    // the avatar.
                    Contact contact = ContactsHelper.companion.findContactByPhone(this.context, this.contentResolver, thread.getContactNumber());
                    if (contact != null) {
                        genericHolder.getContactNumber().setText(contact.getDisplayName());
                        ContactsHelper.ContactsCompanion contactsHelper = ContactsHelper.companion;
                        ContentResolver resolver = this.contentResolver;
                        Context currentContext = this.context;
                        // A null context, or null Resources, ends binding with a
                        // NullPointerException here instead of using the generic avatar.
                        if (currentContext == null) {
                            throw new NullPointerException();
                        }

                        Resources resources = currentContext.getResources();
                        Integer avatarColor;
                        if (resources != null) {
                            avatarColor = resources.getColor(R.color.generated_avatar);
                        } else {
                            avatarColor = null;
                        }

                        if (avatarColor == null) {
                            throw new NullPointerException();
                        }

                        // A stream from the contacts helper is decoded into a bitmap; a null
                        // stream falls back to the generic person icon.
                        ByteArrayInputStream input = contactsHelper.getContactAvatar(resolver, contact, avatarColor);
                        if (input != null) {
                            Logger.log(Log.INFO, "ThreadRecyclerAdapter", "Found Avatar for Contact.");
                            genericHolder.getAvatar().setImageBitmap(BitmapFactory.decodeStream(input));
                        } else {
                            Logger.log(Log.INFO, "ThreadRecyclerAdapter", "No Avatar found for Contact and could not generate one. Defaulting to generic image.");
                            this.setGenericAvatar(genericHolder);
                        }
                    } else {
                        try {
                            // The "US" region lets a number without a country code parse. For
                            // example, "5551234567" displays as "+1 555-123-4567", while text that
                            // cannot parse is shown as stored.
                            Phonenumber.PhoneNumber phoneNumberProto = this.phoneNumberUtil.parse(thread.getContactNumber(), "US");
                            genericHolder.getContactNumber().setText(this.phoneNumberUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
                        } catch (NumberParseException parseException) {
                            Logger.log(Log.INFO, "Threads", "Failed to parse outgoing number : " + thread.getContactNumber());
                            genericHolder.getContactNumber().setText(thread.getContactNumber());
                        }

                        // The welcome thread is the one whose conversation id equals the string
                        // resource. Without a context, only a null id matches.
                        String conversationId = thread.getConversationId();
                        Context currentContext = this.context;
                        boolean isWelcomeThread;
                        if (currentContext != null) {
                            isWelcomeThread = Objects.equals(conversationId, currentContext.getString(R.string.welcome_message_conversationID));
                        } else {
                            isWelcomeThread = Objects.equals(conversationId, null);
                        }

                        if (isWelcomeThread) {
                            Logger.log(Log.INFO, "ThreadRecyclerAdapter", "Using Brightwave logo as Avatar for Welcome Thread.");
                            genericHolder.getAvatar().setImageDrawable(this.context.getResources().getDrawable(R.drawable.tr_logo_centered));
                        } else {
                            this.setGenericAvatar(genericHolder);
                        }
                    }

                    // The stored timestamp must match this pattern, including the trailing zone
                    // field; anything else throws ParseException and takes the fallback below.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                    Calendar calendar = Calendar.getInstance();
                    format.setTimeZone(calendar.getTimeZone());

                    // "Today" needs the same day of year and the same year. Failing that, the same
                    // week number in the same week-year shows the weekday name. Anything else shows
                    // MM/dd/yyyy. Joda property equality compares field value, field type and
                    // chronology, so both sides use the default zone.
                    try {
                        Date date = format.parse(thread.getLastMessageAt());
                        // The DateTime uses the default zone, the same zone DateTime.now() uses in
                        // the comparisons.
                        DateTime dateTime = new DateTime(date);
                        if (Objects.equals(dateTime.dayOfYear(), DateTime.now().dayOfYear()) && Objects.equals(dateTime.year(), DateTime.now().year())) {
                            genericHolder.getDate().setText("Today");
                        } else if (Objects.equals(dateTime.weekOfWeekyear(), DateTime.now().weekOfWeekyear()) && Objects.equals(dateTime.weekyear(), DateTime.now().weekyear())) {
                            // The weekday name comes from getAsText in the default locale.
                            genericHolder.getDate().setText(dateTime.dayOfWeek().getAsText());
                        } else {
                            genericHolder.getDate().setText(DateFormat.format("MM/dd/yyyy", date));
                        }
                    } catch (ParseException parseException) {
                        // An unparseable timestamp shows today's date as MM/dd/yyyy rather than
                        // "Today", so it still differs from a timestamp that parsed.
                        Logger.log(Log.INFO, "Threads", "Failed to parse thread time, using current time instead");
                        Logger.log(Log.INFO, "Threads", "String that was an issue is : " + thread.getLastMessageAt());
                        Calendar cal = Calendar.getInstance();
                        Date msgDate = cal.getTime();
                        genericHolder.getDate().setText(DateFormat.format("MM/dd/yyyy", msgDate));
                    }

                    // An unread last message shows the marker. INVISIBLE rather than GONE keeps
                    // the marker's space, so read and unread rows line up.
                    if (!thread.getLastMessage().getRead()) {
                        genericHolder.getReadImage().setVisibility(View.VISIBLE);
                    } else {
                        genericHolder.getReadImage().setVisibility(View.INVISIBLE);
                    }

                    TextView lastMessageView;
                    String lastMessageText;
                    // Only an attachment whose body is empty or whitespace gets the label; an
                    // attachment sent with text shows that text.
                    if (thread.getLastMessageHasAttachment() && StringsKt.isBlank(thread.getLastMessage().getBody())) {
                        lastMessageView = genericHolder.getLastMessage();
                        lastMessageText = "Photo Attachment";
                    } else {
                        lastMessageView = genericHolder.getLastMessage();
                        lastMessageText = thread.getLastMessage().getBody();
                    }

                    lastMessageView.setText(lastMessageText);
                    // The listeners are replaced on each bind, so a recycled row acts on the
                    // thread bound now. Each listener captures this bind's thread and position.
                    genericHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            ThreadRecyclerAdapter.this.threadCellListener.invoke(thread);
                        }
                    });
                    genericHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public final boolean onLongClick(View view) {
                            // The position is the one from this bind, not looked up at press time.
                            return ThreadRecyclerAdapter.this.threadLongPressListener.invoke(thread, position);
                        }
                    });
                    // Toggles the thread's selection for deletion
                    genericHolder.getDeleteView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // Selected overlays use alpha 0.2 and unselected ones 0. The bind code
                            // sets the same two values, so a rebind matches the toggle.
                            if (ThreadRecyclerAdapter.this.getSelectedThreads().contains(thread)) {
                                ThreadRecyclerAdapter.this.getSelectedThreads().remove(thread);
                                view.setAlpha(0.0F);
                            } else {
                                view.setAlpha(0.2F);
                                ThreadRecyclerAdapter.this.getSelectedThreads().add(thread);
                            }

                        }
                    });
                    // The holder's own observer is registered when it is bound, tied to
                    // viewLifecycleOwner's lifecycle; LiveData ignores the same observer again, and
                    // onViewRecycled takes it off.
                    this.isInDeleteMode.observe(this.viewLifecycleOwner, genericHolder.deleteVisibilityObserver);
                    // A recycled row shows this thread's selection, not the last thread's.
                    genericHolder.getDeleteView().setAlpha(this.getSelectedThreads().contains(thread) ? 0.2F : 0.0F);
                }
            }
        }
    }

    /** A holder put aside stops observing until it is bound again, as in VoicemailAdapter. */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Without this, a holder in the recycled pool would keep reacting to delete-mode changes
        // for a thread it no longer shows.
        this.isInDeleteMode.removeObserver(((ThreadRecyclerAdapter.ThreadViewHolder) holder).deleteVisibilityObserver);
    }

    public ThreadRecyclerAdapter(Function1<? super MessageThread, Unit> threadCellListener, Function2<? super MessageThread, ? super Integer, Boolean> threadLongPressListener, LiveData<Boolean> isInDeleteMode, LifecycleOwner viewLifecycleOwner, PhoneNumberUtil phoneNumberUtil, ContentResolver contentResolver, Context context) {
        super();
        // The casts narrow Kotlin's wildcard function types. The adapter only ever passes a
        // MessageThread and an Integer to these listeners.
        this.threadCellListener = (Function1<MessageThread, Unit>) threadCellListener;
        this.threadLongPressListener = (Function2<MessageThread, Integer, Boolean>) threadLongPressListener;
        this.isInDeleteMode = isInDeleteMode;
        this.viewLifecycleOwner = viewLifecycleOwner;
        this.phoneNumberUtil = phoneNumberUtil;
        this.contentResolver = contentResolver;
        this.context = context;
        // The selection starts empty and belongs to this adapter for its whole life.
        this.selectedThreads = new ArrayList<>();
    }

    /**
     * Looks up each row view once, at creation, and keeps one delete-mode observer for the
     * holder's lifetime.
     */
    public final class ThreadViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView readImage;
        private CircleImageView avatar;
        private TextView contactNumber;
        private TextView date;
        private TextView lastMessage;
        private final View deleteView;
        /**
         * A single observer instance per holder lets observe() skip a repeat registration and lets
         * removeObserver find the same object.
         */
        final DeleteVisibilityObserver deleteVisibilityObserver = new DeleteVisibilityObserver(this);

        public final AppCompatImageView getReadImage() {
            return this.readImage;
        }

        public final CircleImageView getAvatar() {
            return this.avatar;
        }

        public final TextView getContactNumber() {
            return this.contactNumber;
        }

        public final TextView getDate() {
            return this.date;
        }

        public final TextView getLastMessage() {
            return this.lastMessage;
        }

        public final View getDeleteView() {
            return this.deleteView;
        }

        public ThreadViewHolder(View view) {
            super(view);
            this.readImage = (AppCompatImageView) view.findViewById(R.id.threadReadImage);
            this.avatar = (CircleImageView) view.findViewById(R.id.threadAvatar);
            this.contactNumber = (TextView) view.findViewById(R.id.threadContactNumber);
            this.date = (TextView) view.findViewById(R.id.threadDate);
            this.lastMessage = (TextView) view.findViewById(R.id.threadLastMessage);
            this.deleteView = view.findViewById(R.id.view_delete_thread);
        }
    }
}
