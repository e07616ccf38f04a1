package com.rennotec

import java.io.File

/**
 * Starts the REST stand-in (stubs/server.py) on a free port of this machine and points the app at
 * it through the rennotec.api.url setting that ApiService reads.
 */
class StubServer : AutoCloseable {
    private val process: Process = ProcessBuilder("python3", "stubs/server.py", "--port", "0")
        .directory(File(System.getProperty("user.dir")))
        .redirectError(ProcessBuilder.Redirect.INHERIT)
        .start()
    val url: String

    init {
        val ready = process.inputStream.bufferedReader().readLine()
            ?: error("stubs/server.py did not start")
        url = ready.removePrefix("READY ").trim()
        System.setProperty("rennotec.api.url", url)
    }

    override fun close() {
        System.clearProperty("rennotec.api.url")
        process.destroy()
        process.waitFor()
    }
}
