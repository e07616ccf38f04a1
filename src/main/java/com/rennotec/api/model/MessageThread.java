/*
 * A serializable record of one conversation as the API lists it: the conversation id, the
 * contact's number, the account's own number, when the last message came, and a copy of that last
 * ThreadMessage with an attachment flag. Gson maps each field to the snake_case JSON key named on
 * it. Identity rests on conversationId alone, which both equals and hashCode use, so two threads
 * with different last messages but the same id count as the same thread. Each reference field is
 * null-checked on construction and in its setter.
 */
package com.rennotec.api.model;

import java.io.Serializable;

public final class MessageThread implements Serializable
{
	/**
	 * The no-argument form fills every text field with an empty string and a placeholder
	 * ThreadMessage, so no reference field starts null; two such defaults compare equal because
	 * both ids are empty.
	 */
	public MessageThread() {
		this("", "", "", "",
				new ThreadMessage("", true, 0.0, "", "",
						"", "", "", "", "", null)
				, false);
	}

	public MessageThread(String conversationId, String contactNumber,
						String rennotecNumber, String lastMessageAt,
						ThreadMessage lastMessage,
						boolean lastMessageHasAttachment)
	{
		// The checks run before any assignment, so a null argument throws NullPointerException
		// carrying the parameter name, and no partly filled object is returned.
		java.util.Objects.requireNonNull(conversationId, "conversationId");
		java.util.Objects.requireNonNull(contactNumber, "contactNumber");
		java.util.Objects.requireNonNull(rennotecNumber, "rennotecNumber");
		java.util.Objects.requireNonNull(lastMessageAt, "lastMessageAt");
		java.util.Objects.requireNonNull(lastMessage, "lastMessage");

		this.conversationId = conversationId;
		this.contactNumber = contactNumber;
		this.rennotecNumber = rennotecNumber;
		this.lastMessageAt = lastMessageAt;
		this.lastMessage = lastMessage;
		this.lastMessageHasAttachment = lastMessageHasAttachment;
	}

	public final String getContactNumber() { return contactNumber; }
	public final String getConversationId() { return conversationId; }
	public final ThreadMessage getLastMessage() { return lastMessage; }
	public final String getLastMessageAt() { return lastMessageAt; }
	public final boolean getLastMessageHasAttachment() { return lastMessageHasAttachment; }
	public final String getRennotecNumber() { return rennotecNumber; }

	public final void setContactNumber(String contactNumber)
	{
		java.util.Objects.requireNonNull(contactNumber, "contactNumber");
		this.contactNumber = contactNumber;
	}

	/**
	 * conversationId drives equals and hashCode, so changing it on an object already stored in a
	 * HashSet, or used as a HashMap key, leaves it filed under its old hash.
	 */
	public final void setConversationId(String identifier)
	{
		java.util.Objects.requireNonNull(identifier, "identifier");
		this.conversationId = identifier;
	}

	public final void setLastMessage(ThreadMessage lastMessage)
	{
		java.util.Objects.requireNonNull(lastMessage, "lastMessage");
		this.lastMessage = lastMessage;
	}

	public final void setLastMessageAt(String lastMessageAt)
	{
		java.util.Objects.requireNonNull(lastMessageAt, "lastMessageAt");
		this.lastMessageAt = lastMessageAt;
	}

	public final void setLastMessageHasAttachment(boolean lastMessageHasAttachment)
	{ this.lastMessageHasAttachment = lastMessageHasAttachment; }

	public final void setRennotecNumber(String rennotecNumber)
	{
		java.util.Objects.requireNonNull(rennotecNumber, "rennotecNumber");
		this.rennotecNumber = rennotecNumber;
	}

	@Override
	public boolean equals(Object other)
	{ return other instanceof MessageThread && java.util.Objects.equals(conversationId, ((MessageThread)other).conversationId); }

	@Override
	public int hashCode()
	{
		return (conversationId != null ? conversationId.hashCode() : 0);
	}

	@Override
	public String toString()
	{
		return "Thread(conversationId=" + conversationId + ", " +
						"contactNumber=" + contactNumber + ", " +
						"rennotecNumber=" + rennotecNumber + ", " +
						"lastMessageAt=" + lastMessageAt + ", " +
						"lastMessage=" + lastMessage + ", " +
						"lastMessageHasAttachment=" + lastMessageHasAttachment + ")";
	}

	@com.google.gson.annotations.SerializedName(value = "conversation_id")
	private String conversationId;

	@com.google.gson.annotations.SerializedName(value = "contact_number")
	private String contactNumber;

	@com.google.gson.annotations.SerializedName(value = "rennotec_number")
	private String rennotecNumber;

	@com.google.gson.annotations.SerializedName(value = "last_message_at")
	private String lastMessageAt;

	@com.google.gson.annotations.SerializedName(value = "last_message")
	private ThreadMessage lastMessage;

	@com.google.gson.annotations.SerializedName(value = "last_message_has_attachment")
	private boolean lastMessageHasAttachment;
}
