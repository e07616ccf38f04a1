/*
 * Sorts voicemails by date, newest first through swapped arguments, with null dates placed last.
 */
package com.rennotec.voicemail

import com.rennotec.api.model.Voicemail

class VoicemailDateComparator : Comparator<Voicemail> {
    override fun compare(o1: Voicemail, o2: Voicemail): Int {
        val date1Time = o1.date
        val date2Time = o2.date

        return compareValues(date2Time, date1Time)
    }
}
