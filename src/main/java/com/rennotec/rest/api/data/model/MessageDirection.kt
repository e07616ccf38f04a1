/*
 * String constants naming the two message directions, incoming and outgoing.
 */
package com.rennotec.rest.api.data.model

class MessageDirection {
    companion object {
        const val incoming = "incoming"
        const val outgoing = "outgoing"
    }
}
