/*
 * One page of the conversation list: the MessageThread entries with their Pagination, mapped from
 * the threads and pagination keys. The constructor rejects a null for either and stores the list
 * without copying it.
 */
package com.rennotec.api.model;

import java.util.List;

public final class ThreadsArray
{
	public ThreadsArray(List<MessageThread> threads, Pagination pagination)
	{
		java.util.Objects.requireNonNull(threads, "threads");
		java.util.Objects.requireNonNull(pagination, "pagination");
		
		this.threads = threads;
		this.pagination = pagination;
	}

	public final Pagination getPagination()
	{ return pagination; }

	public final List<MessageThread> getThreads()
	{ return threads; }

	@Override
	public boolean equals(Object other)
	{
		if(this == other) return true;
		if(other instanceof ThreadsArray)
		{
			ThreadsArray that = (ThreadsArray)other;
			// Threads compare through MessageThread.equals, which uses only conversationId, and
			// the list comparison follows order, so the same threads in another order are not
			// equal.
			return java.util.Objects.equals(threads, that.threads)
					&& java.util.Objects.equals(pagination, that.pagination);
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		int result = (threads != null ? threads.hashCode() : 0);
		result = 31 * result + (pagination != null ? pagination.hashCode() : 0);
		return result;
	}

	@Override
	public String toString()
	{ return "ThreadsArray(threads=" + threads + ", pagination=" + pagination + ")"; }

	@com.google.gson.annotations.SerializedName(value = "threads")
	private final List<MessageThread> threads;

	@com.google.gson.annotations.SerializedName(value = "pagination")
	private final Pagination pagination;
}
