/*
 * A read-only value holding one number to dial, mapped from the number_to_dial JSON key; two calls
 * are equal when their numbers match, with null matching null.
 */
package com.rennotec.api.model;

public final class OutboundCall
{
	public final String getNumberToDial()
	{ return numberToDial; }

	@Override
	public boolean equals(Object other)
	{
		if(this == other) return true;
		if(other instanceof OutboundCall)
		{
			OutboundCall that = (OutboundCall)other;
			return java.util.Objects.equals(numberToDial, that.numberToDial);
		}

		return false;
	}

	@Override
	public int hashCode()
	{ return numberToDial != null ? numberToDial.hashCode() : 0; }

	@Override
	public String toString()
	{ return "OutboundCall(numberToCall=" + numberToDial + ")"; }

	/**
	 * No constructor or setter assigns this field, so unless it is set reflectively, as Gson does,
	 * it stays null.
	 */
	@com.google.gson.annotations.SerializedName("number_to_dial")
	private String numberToDial;
}
