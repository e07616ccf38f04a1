/*
 * Sets one fixed User-Agent on every outgoing request by rebuilding it through newBuilder;
 * header() replaces any existing value rather than adding a second.
 */
package com.rennotec.rest.api

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor(private val userAgent: String) : Interceptor {

    companion object {
        private const val userAgentHeader = "User-Agent"
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request().newBuilder().header(userAgentHeader, userAgent).build())
    }
}
