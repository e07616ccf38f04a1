/*
 * A serializable message within a conversation: its body, read flag, creation time as microseconds
 * and as text, update time, user email, the two phone numbers, direction, id and attachment list,
 * each mapped by Gson to the key on its field. Identity is the id alone, used by both equals and
 * hashCode. Every text field except emailAddress is null-checked in the constructor and in its
 * setter; emailAddress and attachments may be null, and attachments has no setter.
 */
package com.rennotec.api.model;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public final class ThreadMessage implements Serializable
{
	/**
	 * The no-argument form uses empty strings, read set to true, 0.0 microseconds and a null
	 * attachment list; every default instance has the id "" and so equals every other default.
	 */
	public ThreadMessage()
	{ this("", true, 0.0, "", "", "", "", "", "", "", null); }
	
	public ThreadMessage(String body, boolean read, double createdAtMicroSeconds,
						String emailAddress, String rennotecNumber,
						String contactNumber, String direction,
						String createdAt, String updatedAt,
						String identifier, List<ThreadMessageAttachment> attachments)
	{
		// The null checks come first, so a bad argument throws NullPointerException before any
		// field is written; the message for identifier is "id".
		java.util.Objects.requireNonNull(body, "body");
		java.util.Objects.requireNonNull(rennotecNumber, "rennotecNumber");
		java.util.Objects.requireNonNull(contactNumber, "contactNumber");
		java.util.Objects.requireNonNull(direction, "direction");
		java.util.Objects.requireNonNull(createdAt, "createdAt");
		java.util.Objects.requireNonNull(updatedAt, "updatedAt");
		java.util.Objects.requireNonNull(identifier, "id");

		this.body = body;
		this.read = read;
		this.createdAtMicroSeconds = createdAtMicroSeconds;
		this.emailAddress = emailAddress;
		this.rennotecNumber = rennotecNumber;
		this.contactNumber = contactNumber;
		messageDirection = direction;
		this.createdAt = createdAt;
		this.updatedAt = updatedAt;
		id = identifier;
		this.attachments = attachments;
	}

	/**
	 * Returns the stored list itself, which may be null; hasAttachments tests for content without
	 * a null check at the call site.
	 */
	public final List<ThreadMessageAttachment> getAttachments() { return attachments; }
	
	public final String getBody() { return body; }
	public final String getContactNumber() { return contactNumber; }
	public final String getCreatedAt() { return createdAt; }
	public final double getCreatedAtMicroSeconds() { return createdAtMicroSeconds; }
	public final String getMessageDirection() { return messageDirection; }
	public final String getEmailAddress() { return emailAddress; }
	public final String getId() { return id; }
	public final boolean getRead() { return read; }
	public final String getRennotecNumber() { return rennotecNumber; }
	public final String getUpdatedAt() { return updatedAt; }

	public final boolean hasAttachments()
	{
		Collection<ThreadMessageAttachment> attachments = this.attachments;
		return attachments != null && !attachments.isEmpty();
	}

	public final boolean hasImageAttachment()
	{
		List<ThreadMessageAttachment> attachments = this.attachments;
		boolean hasImageAttachment = false;

		// A null list means no attachments; an empty list skips the loop and returns false.
		if(attachments == null) return false;

		// The loop visits every element even after a match, and a null element would throw
		// NullPointerException at getFileType.
		for (ThreadMessageAttachment attachment : attachments)
		{
			// Objects.equals matches only the exact, case-sensitive text image and treats a null
			// file type as no match; example: types pdf and image give true, while pdf and Image
			// give false.
			if(java.util.Objects.equals(attachment.getFileType(), "image"))
			{
				hasImageAttachment = true;
			}
		}

		return hasImageAttachment;
	}

	public final void setBody(String body)
	{
		java.util.Objects.requireNonNull(body, "body");
		this.body = body;
	}

	public final void setContactNumber(String contactNumber)
	{
		java.util.Objects.requireNonNull(contactNumber, "contactNumber");
		this.contactNumber = contactNumber;
	}

	public final void setCreatedAt(String createdAt)
	{
		java.util.Objects.requireNonNull(createdAt, "createdAt");
		this.createdAt = createdAt;
	}

	/**
	 * A double holds whole numbers exactly up to 2^53, about 9.0e15, so microsecond counts below
	 * that keep their exact value.
	 */
	public final void setCreatedAtMicroSeconds(double microSeconds)
	{ createdAtMicroSeconds = microSeconds; }

	public final void setMessageDirection(String messageDirection)
	{
		java.util.Objects.requireNonNull(messageDirection, "messageDirection");
		this.messageDirection = messageDirection;
	}

	public final void setEmailAddress(String emailAddress)
	{ this.emailAddress = emailAddress; }

	/**
	 * id drives equals and hashCode, so changing it on a message already held in a HashSet, or
	 * used as a HashMap key, leaves it under its old hash.
	 */
	public final void setId(String id)
	{
		java.util.Objects.requireNonNull(id, "id");
		this.id = id;
	}

	public final void setRead(boolean read)
	{ this.read = read; }

	public final void setRennotecNumber(String rennotecNumber)
	{
		java.util.Objects.requireNonNull(rennotecNumber, "rennotecNumber");
		this.rennotecNumber = rennotecNumber;
	}

	public final void setUpdatedAt(String updatedAt)
	{
		java.util.Objects.requireNonNull(updatedAt, "updatedAt");
		this.updatedAt = updatedAt;
	}

	@Override
	public boolean equals(Object other)
	{ return other instanceof ThreadMessage && java.util.Objects.equals(id, ((ThreadMessage)other).id); }

	@Override
	public int hashCode()
	{
		return (id != null ? id.hashCode() : 0);
	}

	@Override
	public String toString()
	{
		return "ThreadMessage(body=" + body + ", " +
						"read=" + read + ", " +
						"createdAtMicroSeconds=" + createdAtMicroSeconds + ", " +
						"emailAddress=" + emailAddress + ", " +
						"rennotecNumber=" + rennotecNumber + ", " +
						"contactNumber=" + contactNumber + ", " +
						"direction=" + messageDirection + ", " +
						"createdAt=" + createdAt + ", " +
						"updatedAt=" + updatedAt + ", " +
						"id=" + id + ", " +
						"attachments=" + attachments + ")";
	}

	@com.google.gson.annotations.SerializedName(value = "body")
	private String body;

	@com.google.gson.annotations.SerializedName(value = "read")
	private boolean read;

	@com.google.gson.annotations.SerializedName(value = "created_at_micro_seconds")
	private double createdAtMicroSeconds;

	@com.google.gson.annotations.SerializedName(value = "user_email")
	private String emailAddress;

	@com.google.gson.annotations.SerializedName("rennotec_number")
	private String rennotecNumber;

	@com.google.gson.annotations.SerializedName("contact_number")
	private String contactNumber;

	@com.google.gson.annotations.SerializedName("message_direction")
	private String messageDirection;

	@com.google.gson.annotations.SerializedName("created_at")
	private String createdAt;

	@com.google.gson.annotations.SerializedName("updated_at")
	private String updatedAt;

	@com.google.gson.annotations.SerializedName("id")
	private String id;

	/**
	 * Java serialization of a ThreadMessage also writes this list, so the list's implementation
	 * and its elements must be Serializable; ThreadMessageAttachment is.
	 */
	@com.google.gson.annotations.SerializedName(value = "attachments")
	private List<ThreadMessageAttachment> attachments;
}
