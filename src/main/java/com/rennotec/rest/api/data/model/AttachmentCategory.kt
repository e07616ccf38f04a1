/*
 * String constants naming the two attachment categories, image and text.
 */
package com.rennotec.rest.api.data.model

class AttachmentCategory {
    companion object {
        const val image = "image"
        const val text = "text"
    }
}
