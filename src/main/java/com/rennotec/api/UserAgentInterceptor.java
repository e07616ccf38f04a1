/*
 * Rewrites each outgoing request so its User-Agent header carries the string given at
 * construction; createService in ApiService installs it on the OkHttp client.
 */
package com.rennotec.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds our User-Agent header to every request
 */
public final class UserAgentInterceptor implements Interceptor {
    private final String userAgent;

    public UserAgentInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any User-Agent already on the request rather than adding a second one.
        Request userAgentRequest = chain.request().newBuilder().header("User-Agent",
                userAgent).build();
        Response proceed = chain.proceed(userAgentRequest);

        return proceed;
    }
}
