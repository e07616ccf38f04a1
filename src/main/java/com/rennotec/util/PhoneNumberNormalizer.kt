package com.rennotec.util

/**
 * Reduces a typed or pasted phone number to its digits.
 */
object PhoneNumberNormalizer {

    /**
     * The digits of the number, e.g. "+1 (555) 123-4567" gives "15551234567". Null for an empty
     * input; "" when it holds no digit.
     */
    fun normalize(number: String): String? =
        if (number.isEmpty()) null else number.filter { it in '0'..'9' }

    /**
     * The same as normalize: the thread keys and the 11-digit checks use the digits only.
     */
    fun clean(number: String): String? = normalize(number)

    /**
     * True for a number of 3 to 6 digits, the lengths of SMS short codes (e.g. "12345").
     */
    fun isPossibleShortCode(number: String): Boolean = normalize(number)?.length in 3..6
}
