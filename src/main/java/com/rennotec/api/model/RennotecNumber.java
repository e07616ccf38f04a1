package com.rennotec.api.model;

public final class RennotecNumber
{
	/**
	 * phoneNumber must be non-null, while textMessagingStatus may be null. All fields are final,
	 * so an instance never changes after construction.
	 */
	public RennotecNumber(long id, String phoneNumber, boolean voiceEnabled,
						boolean textMessagedEnabled,
						boolean textMessagingAllowed,
						String textMessagingStatus)
	{
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(phoneNumber, "phoneNumber");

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
		long l = this.id;
		int result = (int)(l ^ (l >>> 32));
		result = 31 * result + (number != null ? number.hashCode() : 0);
		result = 31 * result + (voiceEnabled ? 1 : 0);
		result = 31 * result + (textMessagedEnabled ? 1 : 0);
		result = 31 * result + (textMessagingAllowed ? 1 : 0);
		return 31 * result + (textMessagingStatus != null ? textMessagingStatus.hashCode() : 0);
	}

	/**
	 * This returns the bare number with no field names. Anything that renders this object as text
	 * shows just the phone number.
	 */
	@Override
	public String toString()
	{ return number; }

	@d.a.c.x.c_2("id")
	private final long id;

	@d.a.c.x.c_2("number")
	private final String number;

	@d.a.c.x.c_2("voice_enabled")
	private final boolean voiceEnabled;

	@d.a.c.x.c_2("text_messaged_enabled")
	private final boolean textMessagedEnabled;

	@d.a.c.x.c_2("text_messaging_allowed")
	private final boolean textMessagingAllowed;

	@d.a.c.x.c_2("text_messaging_status")
	private final String textMessagingStatus;
}
