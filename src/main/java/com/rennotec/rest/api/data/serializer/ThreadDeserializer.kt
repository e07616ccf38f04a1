/*
 * Turns a conversation JSON object into a Thread. The top-level fields are read first, then the
 * nested last-message object goes to parseThreadMessage, which passes its attachments element to
 * the parseAttachments extension. The thread's media flag comes from the parsed attachment list. A
 * null input element gives a default Thread().
 */
package com.rennotec.rest.api.data.serializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.rennotec.rest.api.data.model.Thread
import com.rennotec.rest.api.data.model.ThreadMessage
import com.rennotec.rest.api.data.model.ThreadMessageAttachment
import java.lang.reflect.Type

class ThreadDeserializer : JsonDeserializer<Thread> {
  /**
   * JSON key names shared by all three functions; contact_number, rennotec_number and id are
   * looked up at more than one level.
   */
  companion object {
    const val conversationId = "conversation_id"
    const val contactNumber = "contact_number"
    const val rennotecNumber = "rennotec_number"
    const val lastMessageAt = "last_message_at"
    const val lastThreadMessage = "last_message"
    const val body = "body"
    const val read = "read"
    const val direction = "message_direction"
    const val emailAddress = "user_email"
    const val createdAt = "created_at"
    const val updatedAt = "updated_at"
    const val id = "id"
    const val attachments = "attachments"
    const val fileType = "file_type"
    const val createdAtMicroSeconds = "created_at_micro_seconds"
  }

  override fun deserialize(
    jsonElement: JsonElement?,
    type: Type?,
    jsonDeserializationContext: JsonDeserializationContext?
  ): Thread {
    jsonElement?.asJsonObject?.apply {
      // A missing key gives null from the lookup and an explicit JSON null is dropped by
      // takeUnless, so both cases fall back to an empty string.
      val threadId = this[conversationId]?.takeUnless { it.isJsonNull }?.asString ?: ""
      val contactValue = this[contactNumber]?.takeUnless { it.isJsonNull }?.asString ?: ""
      val rennotecValue = this[rennotecNumber]?.takeUnless { it.isJsonNull }?.asString ?: ""
      val lastMessageAtValue = this[lastMessageAt]?.takeUnless { it.isJsonNull }?.asString ?: ""
      val lastThreadMessageJson = this.getAsJsonObject(lastThreadMessage)
      val lastMessage = parseThreadMessage(lastThreadMessageJson)
      var hasMediaAttachments = false
      // Attachments is null both when the key is missing and when the array is empty, so the flag
      // is true only for at least one parsed attachment: [] gives null and so false, and one entry
      // gives true.
      lastMessage.attachments?.apply {
        hasMediaAttachments = size > 0
      }
      // This return leaves deserialize from inside apply, so the fallback below runs only for a
      // null element, since asJsonObject throws on a non-object.
      return Thread(threadId, contactValue, rennotecValue, lastMessageAtValue, lastMessage, hasMediaAttachments)
    }

    return Thread()
  }

  private fun parseThreadMessage(threadMessageJson: JsonObject): ThreadMessage {
    val bodyValue = threadMessageJson[body]?.takeUnless { it.isJsonNull }?.asString ?: ""
    // Unlike the string fields, a missing or null read flag defaults to true, and the microsecond
    // timestamp defaults to 0.0.
    val readValue = threadMessageJson[read]?.takeUnless { it.isJsonNull }?.asBoolean ?: true
    val createdAtMicroSecondsValue = threadMessageJson[createdAtMicroSeconds]?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0
    val emailAddressValue = threadMessageJson[emailAddress]?.takeUnless { it.isJsonNull }?.asString ?: ""

    val rennotecNumberValue = threadMessageJson[rennotecNumber]?.takeUnless { it.isJsonNull }?.asString ?: ""
    val contactNumberValue = threadMessageJson[contactNumber]?.takeUnless { it.isJsonNull }?.asString ?: ""
    val directionValue = threadMessageJson[direction]?.takeUnless { it.isJsonNull }?.asString ?: ""
    val createdAtValue = threadMessageJson[createdAt]?.takeUnless { it.isJsonNull }?.asString ?: ""
    val updatedAtValue = threadMessageJson[updatedAt]?.takeUnless { it.isJsonNull }?.asString ?: ""
    val idValue = threadMessageJson[id]?.takeUnless { it.isJsonNull }?.asString ?: ""

    // No takeUnless is used here because parseAttachments itself turns a JSON null or a non-array
    // into null.
    val attachmentsValue = threadMessageJson[attachments]?.parseAttachments()

    return ThreadMessage(
      bodyValue,
      readValue,
      createdAtMicroSecondsValue,
      emailAddressValue,
      rennotecNumberValue,
      contactNumberValue,
      directionValue,
      createdAtValue,
      updatedAtValue,
      idValue,
      attachmentsValue
    )
  }

  // An empty attachment array yields null, not an empty list
  private fun JsonElement.parseAttachments(): List<ThreadMessageAttachment>? {
    // Any element that is not an array, such as an object or a string, is treated as having no
    // attachments.
    val attachmentsJsonElements = if (!isJsonNull && isJsonArray) {
      this.asJsonArray
    } else {
      null
    }

    return if (attachmentsJsonElements == null) {
      null
    } else {
      if (attachmentsJsonElements.size() > 0) {
        val attachments = arrayListOf<ThreadMessageAttachment>()
        for (attachmentsJsonElement in attachmentsJsonElements) {
          // Each array entry must be a JSON object, or asJsonObject throws and the whole
          // deserialization fails.
          val jsonObj = attachmentsJsonElement.asJsonObject
          val attachmentId = jsonObj[id]?.takeUnless { it.isJsonNull }?.asString ?: ""
          val attachmentFileType = jsonObj[fileType]?.takeUnless { it.isJsonNull }?.asString ?: ""
          attachments.add(ThreadMessageAttachment(attachmentId, attachmentFileType))
        }
        attachments
      } else {
        null
      }
    }
  }
}
