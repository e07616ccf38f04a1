/*
 * An immutable phone number record from the API, with its id, the number, voice and text messaging
 * flags, and a status. Identity is the numeric id alone: equals and hashCode ignore the number and
 * flags, and toString returns the bare number.
 */
package com.rennotec.api.model;

public final class RennotecNumber
{
	public RennotecNumber(long id, String phoneNumber, boolean voiceEnabled,
						boolean textMessagedEnabled,
						boolean textMessagingAllowed,
						String textMessagingStatus)
	{
		// Only phoneNumber is checked; textMessagingStatus may be null.
		java.util.Objects.requireNonNull(phoneNumber, "phoneNumber");

		this.id = id;
		number = phoneNumber;
		this.voiceEnabled = voiceEnabled;
		this.textMessagedEnabled = textMessagedEnabled;
		this.textMessagingAllowed = textMessagingAllowed;
		this.textMessagingStatus = textMessagingStatus;
	}

	public final long getId()
	{ return id; }

	public final String getNumber()
	{ return number; }

	public final String getTextMessagingStatus()
	{ return textMessagingStatus; }

	public final boolean getVoiceEnabled()
	{ return voiceEnabled; }

	@Override
	public boolean equals(Object other)
	{ return other instanceof RennotecNumber && id == ((RennotecNumber)other).id; }

	@Override
	public int hashCode()
	{
		// Folds the 64-bit id into 32 bits by XORing its halves, as Long.hashCode does; example:
		// id 4294967297 (2^32 + 1) gives (2^32 + 1) ^ 1 = 2^32, which casts to 0.
		long l = this.id;
		return (int)(l ^ (l >>> 32));
	}

	@Override
	public String toString()
	{ return number; }

	@com.google.gson.annotations.SerializedName("id")
	private final long id;

	@com.google.gson.annotations.SerializedName("number")
	private final String number;

	@com.google.gson.annotations.SerializedName("voice_enabled")
	private final boolean voiceEnabled;

	@com.google.gson.annotations.SerializedName("text_messaged_enabled")
	private final boolean textMessagedEnabled;

	@com.google.gson.annotations.SerializedName("text_messaging_allowed")
	private final boolean textMessagingAllowed;

	@com.google.gson.annotations.SerializedName("text_messaging_status")
	private final String textMessagingStatus;
}
