/*
 * A Callable that returns the path given at construction, unchanged.
 */
package com.rennotec.messaging.compose

import java.util.concurrent.Callable

class AttachmentPathCallable(private val attachmentFilePath: String) : Callable<String> {
    override fun call() = attachmentFilePath
}
