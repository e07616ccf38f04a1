package com.rennotec.api.model;

import java.util.List;

/**
 * The answer of ApiService.listAccountNumbers: the account's numbers, under "rennotec_numbers".
 */
public final class AccountNumbersArray extends RennotecNumbersArray
{
	public AccountNumbersArray(List<RennotecNumber> rennotecNumbers)
	{ super(rennotecNumbers); }
}
