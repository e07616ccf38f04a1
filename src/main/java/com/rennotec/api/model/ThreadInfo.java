/*
 * One page of a conversation's messages: a list of ThreadMessage entries with the Pagination for
 * that page. The constructor requires both; the null message for the list is "messages", after the
 * field rather than the parameter.
 */
package com.rennotec.api.model;

import java.util.List;

public final class ThreadInfo
{
	public ThreadInfo(Pagination pagination, List<ThreadMessage> list)
	{
		java.util.Objects.requireNonNull(pagination, "pagination");
		java.util.Objects.requireNonNull(list, "messages");

		this.pagination = pagination;
		messages = list;
	}

	public final List<ThreadMessage> getMessages() { return messages; }
	public final Pagination getPagination() { return pagination; }

	@Override
	public boolean equals(Object other)
	{
		if(this == other) return true;
		if(other instanceof ThreadInfo)
		{
			ThreadInfo that = (ThreadInfo)other;
			// Elements compare through ThreadMessage.equals, which looks only at ids, so two pages
			// with the same ids and paging match even if their bodies differ.
			return java.util.Objects.equals(pagination, that.pagination)
					&& java.util.Objects.equals(messages, that.messages);
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		int result = (pagination != null ? pagination.hashCode() : 0);
		result = 31 * result + (messages != null ? messages.hashCode() : 0);
		return result;
	}

	@Override
	public String toString()
	{ return "ThreadInfo(pagination=" + pagination + ", messages=" + messages + ")"; }

	@com.google.gson.annotations.SerializedName(value = "messages")
	private final List<ThreadMessage> messages;

	@com.google.gson.annotations.SerializedName(value = "pagination")
	private final Pagination pagination;
}
