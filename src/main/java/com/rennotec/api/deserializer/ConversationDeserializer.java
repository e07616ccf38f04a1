/*
 * Turns a JSON conversation object into a MessageThread that carries its most recent message and
 * that message's attachments. deserialize reads the thread's top-level strings and passes the
 * "last_message" object to parseMessage. parseMessage reads each message field and passes the
 * "attachments" element to parseAttachments. Each result flows back up as a constructor argument.
 * Absent or JSON-null scalars become "", 0.0 or true, so the attachment list is the only value
 * that can reach a constructor as null. hasAttachments is worked out from the parsed list, not
 * read from the JSON, and the class keeps no state between calls.
 */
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

/**
 * Declares no fields, so separate deserialize calls share nothing.
 */
public final class ConversationDeserializer implements JsonDeserializer<MessageThread> {

    // Returns null unless the element is a non-empty array
    private final List<ThreadMessageAttachment> parseAttachments(JsonElement jsonArray) {
        // getAsJsonArray() is reached only when isJsonNull() is false and isJsonArray() is true. Every other element returns null
        // before any iteration.
        JsonArray array = !jsonArray.isJsonNull() && jsonArray.isJsonArray() ? jsonArray.getAsJsonArray() : null;
        if (array == null) {
            return null;
        }
        // The list is created only for a non-empty array, so [] gives null just as a JSON null or
        // non-array does, never an empty list.
        ArrayList<ThreadMessageAttachment> attachments = null;
        if (array.size() > 0) {
            attachments = new ArrayList<>();
            // Each element yields one attachment in array order. An id or file_type that is absent or
            // for which isJsonNull() holds becomes an empty string.
            for (JsonElement value : array) {
                // getAsJsonObject throws IllegalStateException for an element that is not an
                // object, such as a bare string, so one malformed entry fails the whole thread.
                JsonObject jsonObject = value.getAsJsonObject();
                JsonElement id = jsonObject.get("id");
                // getAsString also accepts numeric primitives, so an id of 42 becomes "42".
                String attachmentId = id == null || id.isJsonNull() ? "" : id.getAsString();
                JsonElement type = jsonObject.get("file_type");
                String attachmentType = type == null || type.isJsonNull() ? "" : type.getAsString();
                ThreadMessageAttachment attachment = new ThreadMessageAttachment(attachmentId, attachmentType);
                attachments.add(attachment);
            }
        }
        return attachments;
    }

    /**
     * Every string field falls back to "" and the timestamp to 0.0 when its key is absent or isJsonNull() holds. The constructor
     * is therefore never given null, except for the attachment list.
     */
    private final ThreadMessage parseMessage(JsonObject messageObject) {
        JsonElement body = messageObject.get("body");
        String bodyValue = body == null || body.isJsonNull() ? "" : body.getAsString();

        JsonElement read = messageObject.get("read");
        // Short-circuit order matters: when the key is absent or isJsonNull() holds, the message counts as read and
        // getAsBoolean() is never called.
        boolean isReadValue = read == null || read.isJsonNull() || read.getAsBoolean();

        JsonElement createdAtMicro = messageObject.get("created_at_micro_seconds");
        // getAsDouble takes a number or a numeric string; the microsecond timestamp is kept as a
        // double rather than a long.
        double valueCreatedMicroSeconds = createdAtMicro == null || createdAtMicro.isJsonNull() ? 0.0 : createdAtMicro.getAsDouble();

        JsonElement userEmail = messageObject.get("user_email");
        String emailAddressValue = userEmail == null || userEmail.isJsonNull() ? "" : userEmail.getAsString();

        JsonElement rennotec = messageObject.get("rennotec_number");
        String rennotecNumberValue = rennotec == null || rennotec.isJsonNull() ? "" : rennotec.getAsString();

        JsonElement contact = messageObject.get("contact_number");
        String contactNumberValue = contact == null || contact.isJsonNull() ? "" : contact.getAsString();

        JsonElement direction = messageObject.get("message_direction");
        String directionValue = direction == null || direction.isJsonNull() ? "" : direction.getAsString();

        JsonElement createdAt = messageObject.get("created_at");
        String createdAtValue = createdAt == null || createdAt.isJsonNull() ? "" : createdAt.getAsString();

        JsonElement updatedAt = messageObject.get("updated_at");
        String updatedAtValue = updatedAt == null || updatedAt.isJsonNull() ? "" : updatedAt.getAsString();

        JsonElement id = messageObject.get("id");
        String idValue = id == null || id.isJsonNull() ? "" : id.getAsString();

        JsonElement attachments = messageObject.get("attachments");
        // An absent key skips the call, while a present key may still yield null from
        // parseAttachments, so the list is null for absent, null, non-array and empty values
        // alike.
        List attachmentsValue = attachments != null ? parseAttachments(attachments) : null;

        return new ThreadMessage(bodyValue, isReadValue, valueCreatedMicroSeconds, emailAddressValue, rennotecNumberValue, contactNumberValue, directionValue, createdAtValue, updatedAtValue, idValue, attachmentsValue);
    }

    @Override
    public MessageThread deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json != null) {
            // getAsJsonObject throws IllegalStateException for a JSON array, primitive or
            // JsonNull, so only a Java null json reaches the fallback below.
            JsonObject threadObject = json.getAsJsonObject();
            if (threadObject != null) {
                JsonElement threadIdElement = threadObject.get("conversation_id");
                String threadId = threadIdElement == null || threadIdElement.isJsonNull() ? "" : threadIdElement.getAsString();

                JsonElement contactElement = threadObject.get("contact_number");
                String contactValue = contactElement == null || contactElement.isJsonNull() ? "" : contactElement.getAsString();

                JsonElement rennotecElement = threadObject.get("rennotec_number");
                String rennotecValue = rennotecElement == null || rennotecElement.isJsonNull() ? "" : rennotecElement.getAsString();

                JsonElement lastMessageAtElement = threadObject.get("last_message_at");
                String lastMessageAtValue = lastMessageAtElement == null || lastMessageAtElement.isJsonNull() ? "" : lastMessageAtElement.getAsString();

                // last_message is required: when the key is absent this returns null and
                // parseMessage throws NullPointerException, and a value that is not an object
                // fails the cast.
                JsonObject lastMessageObject = threadObject.getAsJsonObject("last_message");
                ThreadMessage lastMessage = parseMessage(lastMessageObject);
                Collection lastMessageAttachments = lastMessage.getAttachments();
                // Example: "attachments": [] parses to null, giving false; one element gives a
                // list of size 1, giving true; an absent key also gives false.
                boolean hasAttachments = lastMessageAttachments != null ? lastMessageAttachments.size() > 0 : false;

                return new MessageThread(threadId, contactValue, rennotecValue, lastMessageAtValue, lastMessage, hasAttachments);
            }
        }
        // Reached only when json is null.
        return new MessageThread();
    }

}
