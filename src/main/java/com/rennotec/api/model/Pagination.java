/*
 * Paging data returned alongside a list: the page size limit, the start offset, the count of items
 * on this page, a timestamp and the total. The constructors set the first four; total has no
 * setter and is read only through getTotal, so it stays 0 unless it is filled from the total JSON
 * key.
 */
package com.rennotec.api.model;

public final class Pagination
{
	public Pagination() { this(0, 0, 0, 0); }

	public Pagination(int limit, int offset, int count, int timestamp)
	{
		this.limit = limit;
		this.offset = offset;
		this.count = count;
		this.timestamp = timestamp;
	}

	public final int getCount()
	{ return count; }

	public final int getLimit()
	{ return limit; }

	public final int getOffset()
	{ return offset; }

	/**
	 * The number of items on the server, of which this page holds count.
	 */
	public final int getTotal()
	{ return total; }

	@Override
	public boolean equals(Object other)
	{
		if(this == other) return true;
		if(other instanceof Pagination)
		{
			Pagination that = (Pagination)other;
			return limit == that.limit && offset == that.offset
					&& count == that.count
					&& timestamp == that.timestamp;
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		// Example: limit 20, offset 40, count 20, timestamp 0 gives ((20*31+40)*31+20)*31+0 =
		// 634880.
		int result = limit;
		result = 31 * result + offset;
		result = 31 * result + count;
		result = 31 * result + timestamp;
		return result;
	}

	@Override
	public String toString()
	{ return "Pagination(limit=" + limit + ", offset=" + offset + ", count=" + count + ", timeStamp=" + timestamp + ")"; }

	@com.google.gson.annotations.SerializedName(value = "limit")
	private int limit;
	@com.google.gson.annotations.SerializedName(value = "offset")
	private int offset;
	@com.google.gson.annotations.SerializedName(value = "count")
	private int count;
	/**
	 * timestamp is a 32-bit int, so it can only hold values from -2147483648 to 2147483647.
	 */
	@com.google.gson.annotations.SerializedName(value = "timestamp")
	private int timestamp;
	@com.google.gson.annotations.SerializedName(value = "total")
	private int total;
}
