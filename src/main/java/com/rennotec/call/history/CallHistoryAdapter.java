/*
 * Shows a list of Call records in a RecyclerView, one call_history_list_cell row per call. For
 * each row, onBindViewHolder picks the other party's number and a direction icon from the call's
 * direction and outcome. It shows a matching device contact's name and label, or else the caller
 * name, or else the number formatted through the US region. It also shows the call date relative
 * to today. A tap on the info area and a tap on the row each pass the bound call to their own
 * listener. The adapter keeps the list it was given, so the row count and bound rows follow any
 * change made to that list.
 */
package com.rennotec.call.history;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennotec.R;
import com.rennotec.contacts.Contact;
import com.rennotec.contacts.ContactsHelper;
import com.rennotec.api.model.Call;
import com.rennotec.logging.Logger;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.joda.time.DateTime;

public final class CallHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stored as passed in: getItemCount and onBindViewHolder read this list directly.
     */
    private final List<Call> calls;
    /**
     * Invoked with the row's call when the row is tapped; the Unit result is ignored.
     */
    private final Function1<? super Call, Unit> callHistoryCallListener;
    /**
     * Invoked with the row's call when the info area inside the row is tapped.
     */
    private final Function1<? super Call, Unit> callAnalyticsListener;
    private final PhoneNumberUtil phoneNumberUtil;
    private final ContentResolver contentResolver;
    private final Context context;

    public CallHistoryAdapter(List<Call> calls,
                              Function1<? super Call, Unit> callHistoryCallListener,
                              Function1<? super Call, Unit> callAnalyticsListener,
                              PhoneNumberUtil phoneNumberUtil,
                              ContentResolver contentResolver,
                              Context context) {
        this.calls = calls;
        this.callHistoryCallListener = callHistoryCallListener;
        this.callAnalyticsListener = callAnalyticsListener;
        this.phoneNumberUtil = phoneNumberUtil;
        this.contentResolver = contentResolver;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return calls.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final Call call = calls.get(position);
        // The cast holds because onCreateViewHolder creates only CallViewHolder instances.
        CallViewHolder callViewHolder = (CallViewHolder) viewHolder;
        // Marks the number view as selected, which a TextView set to marquee ellipsizing needs
        // before it scrolls.
        callViewHolder.getCallNumberView().setSelected(true);

        String number;

        // Inbound calls show the caller's number; every other call shows the number that was
        // called.
        if (call.isInbound()) {
            number = call.getCallerNumber();
            if (call.isMissed()) {
                // Rows are recycled, so every branch sets icon visibility, icon and text colour
                // itself; otherwise a red colour from a missed-call row could carry over to the
                // next call bound to that view.
                callViewHolder.getDirectionImageView().setVisibility(View.VISIBLE);
                callViewHolder.getDirectionImageView().setImageResource(R.drawable.ic_status_missed);
                // Red is used only for missed inbound calls.
                callViewHolder.getCallNumberView().setTextColor(Color.RED);
            } else if (call.isHangup()) {
                callViewHolder.getDirectionImageView().setVisibility(View.VISIBLE);
                callViewHolder.getDirectionImageView().setImageResource(R.drawable.ic_status_hang_up);
                callViewHolder.getCallNumberView().setTextColor(Color.BLACK);
            } else {
                // INVISIBLE keeps the icon's space, so answered inbound rows stay aligned with
                // rows that show an icon.
                callViewHolder.getDirectionImageView().setVisibility(View.INVISIBLE);
                callViewHolder.getCallNumberView().setTextColor(Color.BLACK);
            }
        } else {
            number = call.getCalledNumber();
            callViewHolder.getDirectionImageView().setVisibility(View.VISIBLE);
            callViewHolder.getDirectionImageView().setImageResource(R.drawable.ic_status_outgoing);
            callViewHolder.getCallNumberView().setTextColor(Color.BLACK);
        }

        // A null result means no device contact matched the number, and the code falls back to
        // data from the call itself.
        Contact contact = ContactsHelper.companion.findContactByPhone(context, contentResolver, number);
        if (contact != null) {
            callViewHolder.getCallNumberView().setText(contact.getDisplayName());

            callViewHolder.getAdditionalInfoView().setText(contact.getPhoneNumberLabel());
            callViewHolder.getAdditionalInfoView().setVisibility(View.VISIBLE);
        } else {
            Logger.companion.log(Log.DEBUG, "Call History", "No contact name available, falling back...");

            // The caller name is checked in both directions, including for outbound calls, and is
            // used whenever it is non-empty.
            if (call.getCallerCName() == null || call.getCallerCName().isEmpty()) {
                try {
                    // "US" is the region used for numbers without a leading +, so "2025550123"
                    // parses as a US number and shows as "+1 202-555-0123".
                    Phonenumber.PhoneNumber callerNumber = phoneNumberUtil.parse(number, "US");

                    String formattedPhoneNumber = phoneNumberUtil.format(callerNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    callViewHolder.getCallNumberView().setText(formattedPhoneNumber);
                } catch (NumberParseException exception) {
                    Logger.companion.log(Log.INFO, "Call History", "Failed to parse outgoing number : "
                            + number);

                    // If the number does not parse, the raw string is shown as it is.
                    callViewHolder.getCallNumberView().setText(number);
                }
            } else {
                callViewHolder.getCallNumberView().setText(call.getCallerCName());
            }

            // The label is cleared and hidden so a recycled row does not keep a contact label from
            // an earlier bind.
            callViewHolder.getAdditionalInfoView().setText("");
            callViewHolder.getAdditionalInfoView().setVisibility(View.GONE);
        }

        // The Z in the pattern expects an RFC 822 offset such as -0800; a date string in another
        // zone form goes to the ParseException branch.
        SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        simpleDateFormatter.setTimeZone(Calendar.getInstance().getTimeZone());
        try {
            Date date = simpleDateFormatter.parse(call.getDate());

            // Joda fields such as dayOfYear are read in the default time zone, the same zone as
            // DateTime.now(), so both sides of each comparison agree.
            DateTime dateTime = new DateTime(date);
            // Same day of year and year shows "Today". Same week number and week-year shows the
            // weekday name. Anything else shows MM/dd/yyyy.
            if (dateTime.dayOfYear().equals(DateTime.now().dayOfYear()) &&
                    dateTime.year().equals(DateTime.now().year())) {
                callViewHolder.getCallDateView().setText("Today");
            } else if (dateTime.weekOfWeekyear().equals(DateTime.now().weekOfWeekyear()) &&
                    dateTime.weekyear().equals(DateTime.now().weekyear())) {
                // Weeks here are ISO weeks starting Monday: on a Monday, a call from the day
                // before is in the previous week and shows MM/dd/yyyy, not "Sunday". The weekday
                // name comes from the default locale.
                callViewHolder.getCallDateView().setText(dateTime.dayOfWeek().getAsText());
            } else {
                CharSequence formattedDate = DateFormat.format("MM/dd/yyyy", date);
                callViewHolder.getCallDateView().setText(formattedDate);
            }
        } catch (ParseException exception) {
            // An unparseable date string shows "not available" instead of failing the bind.
            callViewHolder.getCallDateView().setText(context.getString(R.string.not_available));
        }

        // Listeners are set again on each bind so each captures this position's call. The info
        // layout is a child of the row, so a tap there is handled by its own listener and does not
        // reach the row's.
        callViewHolder.getInfoLayout().setOnClickListener(view -> callAnalyticsListener.invoke(call));

        callViewHolder.itemView.setOnClickListener(view -> callHistoryCallListener.invoke(call));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.call_history_list_cell,
                viewGroup, false);

        return new CallViewHolder(view);
    }

    /**
     * Looks up the row's views once per inflated view, so later binds reuse them instead of
     * searching the hierarchy again.
     */
    public final class CallViewHolder extends RecyclerView.ViewHolder {
        private TextView callNumberView;
        private TextView additionalInfoView;
        private TextView callDateView;
        private LinearLayout infoLayout;
        private ImageView directionImageView;

        public CallViewHolder(View view) {
            super(view);
            callNumberView = view.findViewById(R.id.callHistoryNumber);
            additionalInfoView = view.findViewById(R.id.callHistoryAdditionalCallerInfo);
            callDateView = view.findViewById(R.id.callHistoryCallDate);
            infoLayout = view.findViewById(R.id.callHistoryInfo);
            directionImageView = view.findViewById(R.id.callHistoryDirectionImage);
        }

        public final TextView getAdditionalInfoView() {
            return additionalInfoView;
        }

        public final TextView getCallDateView() {
            return callDateView;
        }

        public final ImageView getDirectionImageView() {
            return directionImageView;
        }

        public final TextView getCallNumberView() {
            return callNumberView;
        }

        public final LinearLayout getInfoLayout() {
            return infoLayout;
        }
    }
}
