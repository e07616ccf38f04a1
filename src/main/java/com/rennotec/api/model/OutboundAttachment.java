/*
 * An immutable payload for one file in an outgoing message, holding the attachment content and an
 * optional hash, written by Gson under the keys attachment and hash.
 */
package com.rennotec.api.model;

public final class OutboundAttachment
{
	/**
	 * content must be non-null. hash may be null.
	 */
	public OutboundAttachment(String content, String hash)
	{
		java.util.Objects.requireNonNull(content, "content");
		attachment = content;
		this.hash = hash;
	}

	@Override
	public boolean equals(Object other)
	{
		if(this == other) return true;
		if(other instanceof OutboundAttachment)
		{
			OutboundAttachment that = (OutboundAttachment)other;
			return java.util.Objects.equals(attachment, that.attachment)
					&& java.util.Objects.equals(hash, that.hash);
		}
		 
		return false;
	}

	@Override
	public int hashCode()
	{
		// Example: content "a" (hash 97) with a null hash gives 97 * 31 + 0 = 3007; equal objects
		// match on both fields, so they hash alike.
		int result = (attachment != null ? attachment.hashCode() : 0);
		result = 31 * result + (hash != null ? hash.hashCode() : 0);
		return result;
	}

	@Override
	public String toString()
	{ return "OutboundAttachment(content=" + attachment + ", hash=" + hash + ")"; }

	@com.google.gson.annotations.SerializedName("attachment")
	private final String attachment;

	@com.google.gson.annotations.SerializedName("hash")
	private final String hash;
}
