/*
 * Wraps the list of RennotecNumber entries found under the rennotec_numbers JSON key. The
 * constructor rejects a null list and stores it as given without copying, so the getter returns
 * that same list and any change to it shows through.
 */
package com.rennotec.api.model;

import java.util.List;

public class RennotecNumbersArray
{
	public RennotecNumbersArray(List<RennotecNumber> rennotecNumbers)
	{
		java.util.Objects.requireNonNull(rennotecNumbers, "rennotecNumbers");
		this.rennotecNumbers = rennotecNumbers;
	}

	public final List<RennotecNumber> getRennotecNumbers()
	{ return rennotecNumbers; }

	@Override
	public boolean equals(Object other)
	{
		if(this == other) return true;
		if(other instanceof RennotecNumbersArray)
		{
			RennotecNumbersArray that = (RennotecNumbersArray)other;
			// The lists compare element by element, and RennotecNumber elements match by id.
			return java.util.Objects.equals(rennotecNumbers, that.rennotecNumbers);
		}

		return false;
	}

	@Override
	public int hashCode()
	{ return rennotecNumbers != null ? rennotecNumbers.hashCode() : 0; }

	@Override
	public String toString()
	{ return "RennotecNumbersArray(rennotecNumbers=" + rennotecNumbers + ")"; }

	@com.google.gson.annotations.SerializedName("rennotec_numbers")
	private final List<RennotecNumber> rennotecNumbers;
}
