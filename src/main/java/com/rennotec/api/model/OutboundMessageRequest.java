/*
 * A mutable request for sending a message: text plus a list of OutboundAttachment entries, written
 * by Gson as message_body and attachments. Neither field is null-checked, so either may be null.
 */
package com.rennotec.api.model;

import java.util.List;

public final class OutboundMessageRequest
{
	public OutboundMessageRequest(String body, List<OutboundAttachment> attachments)
	{
		messageBody = body;
		this.attachments = attachments;
	}

	public final String getMessageBody()
	{ return messageBody; }

	public final void setAttachments(List<OutboundAttachment> attachments)
	{ this.attachments = attachments; }

	public final void setMessageBody(String body)
	{ messageBody = body; }

	@Override
	public boolean equals(Object other)
	{
		if(this == other) return true;
		if(other instanceof OutboundMessageRequest)
		{
			OutboundMessageRequest that = (OutboundMessageRequest)other;
			// List equality goes element by element in order, so the same attachments in another
			// order make a different request.
			return java.util.Objects.equals(messageBody, that.messageBody)
					&& java.util.Objects.equals(attachments, that.attachments);
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		// Example: body "a" (hash 97) with null attachments gives 97 * 31 = 3007.
		int result = (messageBody != null ? messageBody.hashCode() : 0);
		result = 31 * result + (attachments != null ? attachments.hashCode() : 0);
		return result;
	}

	@Override
	public String toString()
	{ return "OutBoundMessageRequest(body=" + messageBody + ", attachments=" + attachments + ")"; }

	@com.google.gson.annotations.SerializedName("message_body")
	private String messageBody;
	@com.google.gson.annotations.SerializedName(value = "attachments")
	private List<OutboundAttachment> attachments;
}
