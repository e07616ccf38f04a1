/*
 * String constants for call results; Call compares its callResult against missed and hangup.
 */
package com.rennotec.rest.api.data.model

class CallStatus {
    companion object {
        const val answered = "answered"
        const val missed = "missed"
        const val hangup = "hangup"
        const val blocked = "blocked"
        const val closed = "closed"
    }
}
