/*
 * Digit filtering and phone-character checks for typed input.
 */
package com.rennotec.util

import java.io.IOException

class UserInputUtils {

    companion object {

        fun stripNonNumericCharactersFromString(string: String): String? {

            // Empty input gives null, but "ab" gives an empty string and "a1-b2" gives "12".
            return if (string.isNotEmpty()) {

                string.filter { it in listOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9') }

            } else {

                null

            }

        }

        @Throws(IOException::class)
        fun containsNonPhoneNumberCharacters(string: String): Boolean {

            // "+1 (555) 0" gives false and "12a" gives true; empty input gives false.
            if (string.isNotEmpty()) {

                return string.filter {

                    it !in listOf(
                            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                            ' ', '+', '(', ')', '-'
                    )

                }.isNotEmpty()

            }

            return false

        }

    }

}
