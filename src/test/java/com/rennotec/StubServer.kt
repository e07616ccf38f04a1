/*
 * Runs the Python stub server as a child process for the length of a test and points the app's API
 * base at it until close.
 */
package com.rennotec

import java.io.File
import java.util.Collections
import kotlin.concurrent.thread

/**
 * Starts the REST stand-in (stubs/server.py) on a free port of this machine and points the app at
 * it through the rennotec.api.url setting that ApiService reads.
 */
class StubServer : AutoCloseable {
    /**
     * Port 0 lets the server pick a free port; the script path is resolved from the working
     * directory, and its stderr goes to the test output.
     */
    private val process: Process = ProcessBuilder("python3", "stubs/server.py", "--port", "0")
        .directory(File(System.getProperty("user.dir")))
        .redirectError(ProcessBuilder.Redirect.INHERIT)
        .start()
    val url: String

    /** The lines the stand-in prints after READY, one for each push registration it holds. */
    val printed: MutableList<String> = Collections.synchronizedList(ArrayList())

    init {
        val output = process.inputStream.bufferedReader()
        // The constructor blocks on the first line, so the server is listening before test code
        // runs; end of output here means it exited.
        val ready = output.readLine() ?: error("stubs/server.py did not start")
        url = ready.removePrefix("READY ").trim()
        // Later lines are read on a daemon thread, which is why the list is synchronized.
        thread(isDaemon = true) { output.forEachLine { printed.add(it) } }
        System.setProperty("rennotec.api.url", url)
    }

    override fun close() {
        System.clearProperty("rennotec.api.url")
        process.destroy()
        // Waiting ensures the process has ended before close returns.
        process.waitFor()
    }
}
