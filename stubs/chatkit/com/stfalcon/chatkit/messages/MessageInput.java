// Stand-in for ChatKit (com.stfalcon.chatkit is not served): only what the app calls, written from its callers.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * A row with an attachment button, a text field and a send button. Send hands the text to the
 * InputListener and clears the field when the listener returns true. The send button is enabled
 * while the field holds text (the app may enable it itself, e.g. for an attachment).
 */
public class MessageInput extends LinearLayout implements View.OnClickListener, TextWatcher {

    protected EditText messageInput;
    protected ImageButton messageSendButton;
    protected ImageButton attachmentButton;

    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;

    public MessageInput(Context context) {
        super(context);
        init(context);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The attrs are never read here, so the attachment button always shows and no style
        // attributes apply. In ChatKit, the button shows only when the layout turns
        // showAttachmentButton on.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        attachmentButton = new ImageButton(context);
        attachmentButton.setId(AppIds.get(context, "attachmentButton"));
        attachmentButton.setImageResource(android.R.drawable.ic_menu_gallery);
        attachmentButton.setContentDescription("Attach");
        attachmentButton.setOnClickListener(this);
        addView(attachmentButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        messageInput = new EditText(context);
        messageInput.setId(AppIds.get(context, "messageInput"));
        messageInput.setHint("Type a message");
        messageInput.setMaxLines(5);
        messageInput.addTextChangedListener(this);
        addView(messageInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        messageSendButton = new ImageButton(context);
        messageSendButton.setId(AppIds.get(context, "messageSendButton"));
        messageSendButton.setImageResource(android.R.drawable.ic_menu_send);
        messageSendButton.setContentDescription("Send");
        messageSendButton.setEnabled(false);
        messageSendButton.setOnClickListener(this);
        addView(messageSendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setAttachmentsListener(AttachmentsListener attachmentsListener) {
        this.attachmentsListener = attachmentsListener;
    }

    public EditText getInputEditText() {
        return messageInput;
    }

    public ImageButton getButton() {
        return messageSendButton;
    }

    @Override
    public void onClick(View view) {
        if (view == messageSendButton) {
            // The text is handed over as it is now; the field is cleared only if the listener
            // accepted it.
            CharSequence input = messageInput.getText().toString();
            if (inputListener != null && inputListener.onSubmit(input)) {
                messageInput.setText("");
            }
        } else if (view == attachmentButton && attachmentsListener != null) {
            attachmentsListener.onAddAttachments();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        messageSendButton.setEnabled(s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public interface InputListener {
        /**
         * @return true if the message was accepted, which clears the field
         */
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }
}
