package com.rennotec.util

import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileFilter
import okhttp3.MediaType

class FileUtils {

    companion object {

        /**
         * @param fileNameWithoutExtension the name of the file without the extension - see [File.nameWithoutExtension]
         *
         */
        fun findFileWithName(directory: String, fileNameWithoutExtension: String): Array<File>? {

            // Gives null if the directory is missing or unreadable. Several files with different
            // extensions can all match. nameWithoutExtension drops only the last extension, so
            // "a.b.c" compares as "a.b".
            return File(directory)
                    .listFiles(FileFilter { it.nameWithoutExtension == fileNameWithoutExtension })

        }

        /**
         * Returns the file extension (including the initial dot) for OkHttp's MediaType object, or null
         */
        fun fileExtensionFrom(contentType: MediaType?): String? {

            return contentType?.let {

                // Example: image/jpeg maps to jpg, which is returned as ".jpg". Parameters such
                // as a charset are left out of the lookup.
                val extensionFromType = MimeTypeMap.getSingleton().getExtensionFromMimeType("${it.type}/${it.subtype}")

                // An unknown type yields null rather than a bare ".".
                if (extensionFromType.isNullOrBlank()) {

                    null

                } else {

                    // add the dot
                    ".$extensionFromType"

                }

            }

        }

    }

}
