package com.rennotec.api.deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rennotec.api.model.MessageThread;
import com.rennotec.api.model.ThreadMessage;
import com.rennotec.api.model.ThreadMessageAttachment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ConversationDeserializer implements JsonDeserializer<MessageThread> {

    // Returns null unless the element is a non-empty array
    private final List<ThreadMessageAttachment> parseAttachments(JsonElement jsonArray) {
        // f() is reached only when n() is false and l() is true. Every other element returns null
        // before any iteration.
        JsonArray array = !jsonArray.n() && jsonArray.l() ? jsonArray.f() : null;
        if (array == null) {
            return null;
        }
        ArrayList<ThreadMessageAttachment> attachments = null;
        if (array.size() > 0) {
            attachments = new ArrayList<>();
            // Each element yields one attachment in array order. An id or file_type for which n()
            // holds becomes an empty string.
            for (JsonElement value : array) {
                JsonObject jsonObject = value.h();
                JsonElement id = jsonObject.w("id");
                String attachmentId = id.n() ? "" : id.j();
                JsonElement type = jsonObject.w("file_type");
                String attachmentType = type.n() ? "" : type.j();
                ThreadMessageAttachment attachment = new ThreadMessageAttachment(attachmentId, attachmentType);
                attachments.add(attachment);
            }
        }
        return attachments;
    }

    /**
     * Every string field falls back to "" and the timestamp to 0.0 when n() holds. The constructor
     * is therefore never given null, except for the attachment list.
     */
    private final ThreadMessage parseMessage(JsonObject messageObject) {
        JsonElement body = messageObject.w("body");
        String bodyValue = body.n() ? "" : body.j();

        JsonElement read = messageObject.w("read");
        // Short-circuit order matters: when n() holds, the message counts as read and c() is never
        // called.
        boolean isReadValue = read.n() || read.c();

        JsonElement createdAtMicro = messageObject.w("created_at_micro_seconds");
        double valueCreatedMicroSeconds = createdAtMicro.n() ? 0.0 : createdAtMicro.d();

        JsonElement userEmail = messageObject.w("user_email");
        String emailAddressValue = userEmail.n() ? "" : userEmail.j();

        JsonElement rennotec = messageObject.w("rennotec_number");
        String rennotecNumberValue = rennotec.n() ? "" : rennotec.j();

        JsonElement contact = messageObject.w("contact_number");
        String contactNumberValue = contact.n() ? "" : contact.j();

        JsonElement direction = messageObject.w("message_direction");
        String directionValue = direction.n() ? "" : direction.j();

        JsonElement createdAt = messageObject.w("created_at");
        String createdAtValue = createdAt.n() ? "" : createdAt.j();

        JsonElement updatedAt = messageObject.w("updated_at");
        String updatedAtValue = updatedAt.n() ? "" : updatedAt.j();

        JsonElement id = messageObject.w("id");
        String idValue = id.n() ? "" : id.j();

        JsonElement attachments = messageObject.w("attachments");
        // The null test covers only the lookup result. parseAttachments may still return null, and
        // that null is passed through.
        List attachmentsValue = attachments != null ? parseAttachments(attachments) : null;

        return new ThreadMessage(bodyValue, isReadValue, valueCreatedMicroSeconds, emailAddressValue, rennotecNumberValue, contactNumberValue, directionValue, createdAtValue, updatedAtValue, idValue, attachmentsValue);
    }

    @Override
    public MessageThread deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json != null) {
            JsonObject threadObject = json.h();
            if (threadObject != null) {
                JsonElement threadIdElement = threadObject.w("conversation_id");
                String threadId = threadIdElement.n() ? "" : threadIdElement.j();

                JsonElement contactElement = threadObject.w("contact_number");
                String contactValue = contactElement.n() ? "" : contactElement.j();

                JsonElement rennotecElement = threadObject.w("rennotec_number");
                String rennotecValue = rennotecElement.n() ? "" : rennotecElement.j();

                JsonElement lastMessageAtElement = threadObject.w("last_message_at");
                String lastMessageAtValue = lastMessageAtElement.n() ? "" : lastMessageAtElement.j();

                JsonObject lastMessageObject = threadObject.x("last_message");
                // The last message is parsed before the thread is built because hasAttachments is
                // derived from its attachment list.
                ThreadMessage lastMessage = parseMessage(lastMessageObject);
                Collection lastMessageAttachments = lastMessage.getAttachments();
                // True only for a non-null list with at least one element. Both a null list and an
                // empty list give false.
                boolean hasAttachments = lastMessageAttachments != null ? lastMessageAttachments.size() > 0 : false;

                return new MessageThread(threadId, contactValue, rennotecValue, lastMessageAtValue, lastMessage, hasAttachments);
            }
        }
        return new MessageThread();
    }

}
