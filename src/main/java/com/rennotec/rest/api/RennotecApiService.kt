/*
 * Declares the HTTP endpoints of a REST backend as a Retrofit interface, covering login, account
 * data, text threads and attachments, voicemail, call history, blocked numbers and push
 * registration. The companion's create builds the implementation: an OkHttp client that stamps a
 * User-Agent on each request, Gson conversion with a custom Thread deserializer, and an RxJava 2
 * adapter so each method returns an Observable or Completable. Every method except login sends a
 * token in the x-api-token header, so callers get one from login first.
 */
package com.rennotec.rest.api

import com.google.gson.GsonBuilder
import com.rennotec.rest.api.data.ApiToken
import com.rennotec.rest.api.data.UserAuthenticationInfo
import com.rennotec.rest.api.data.model.BlockedNumber
import com.rennotec.rest.api.data.model.BlockedNumberArray
import com.rennotec.rest.api.data.model.CallsArray
import com.rennotec.rest.api.data.model.MailboxArray
import com.rennotec.rest.api.data.model.MarkThreadReadResponse
import com.rennotec.rest.api.data.model.OutBoundCallRequest
import com.rennotec.rest.api.data.model.OutBoundMessage
import com.rennotec.rest.api.data.model.OutBoundMessageRequest
import com.rennotec.rest.api.data.model.OutboundCall
import com.rennotec.rest.api.data.model.PushNotificationRequest
import com.rennotec.rest.api.data.model.RennotecNumbersArray
import com.rennotec.rest.api.data.model.Thread
import com.rennotec.rest.api.data.model.ThreadInfo
import com.rennotec.rest.api.data.model.ThreadsArray
import com.rennotec.rest.api.data.model.UserPermissionsArray
import com.rennotec.rest.api.data.model.VoicemailAudioUrlResponse
import com.rennotec.rest.api.data.model.VoicemailsArray
import com.rennotec.rest.api.data.serializer.ThreadDeserializer
import io.reactivex.Completable
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Retrofit generates the implementation at runtime, and the returned Observable or Completable is
 * cold, so no request goes out until it is subscribed.
 */
interface RennotecApiService {

    /**
     * The only endpoint without the token header; the reply is parsed into ApiToken.
     */
    @POST("auth/requestToken")
    fun login(@Body userAuthenticationInfo: UserAuthenticationInfo): Observable<ApiToken>

    @GET("android/account/rennotec-numbers")
    fun getRennotecNumbers(@Header("x-api-token") apiToken: String): Observable<RennotecNumbersArray>

    @GET("android/account/user/permissions")
    fun getUserPermissions(@Header("x-api-token") apiToken: String): Observable<UserPermissionsArray>

    @GET("android/messages/text/threads")
    fun getThreads(@Header("x-api-token") apiToken: String): Observable<ThreadsArray>

    /**
     * Paged overload of the same path; limit 20 and offset 40 become ?limit=20&offset=40, while
     * the overload above sends neither parameter.
     */
    @GET("android/messages/text/threads")
    fun getThreads(
        @Header("x-api-token") apiToken: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): Observable<ThreadsArray>

    /**
     * The since string is sent as given, only URL-encoded; nothing here checks its format.
     */
    @GET("android/messages/text/threads")
    fun getThreads(
        @Header("x-api-token") apiToken: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("since") since: String
    ): Observable<ThreadsArray>

    /**
     * threadId is URL-encoded into a single path segment, so a slash inside an id cannot split the
     * path.
     */
    @GET("android/messages/text/thread/{threadId}")
    fun getMessages(
        @Header("x-api-token") apiToken: String,
        @Path("threadId") threadId: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): Observable<ThreadInfo>

    @GET("android/messages/text/thread/{threadId}")
    fun getMessages(
        @Header("x-api-token") apiToken: String,
        @Path("threadId") threadId: String
    ): Observable<ThreadInfo>

    @POST("android/messages/text/thread/{threadId}")
    fun sendMessage(
        @Header("x-api-token") apiToken: String,
        @Path("threadId") threadId: String,
        @Body outboundMessage: OutBoundMessageRequest
    ): Observable<OutBoundMessage>

    @GET("android/messages/text/message/{messageId}/attachment/{attachmentId}")
    @Streaming
    fun getMessageAttachment(
        @Header("x-api-token") apiToken: String,
        @Path("messageId") messageId: String,
        @Path("attachmentId") attachmentId: String
    ): Observable<ResponseBody>

    /**
     * Completable ignores any response body and completes on a 2xx status; deleteSince travels
     * under the same last_seen_created_at_micro_seconds key as readTime in markMessageAsRead.
     */
    @DELETE("android/messages/text/thread/{threadId}")
    fun deleteThread(
        @Header("x-api-token") apiToken: String,
        @Path("threadId") threadId: String,
        @Query("last_seen_created_at_micro_seconds") deleteSince: String
    ): Completable


    @POST("android/messages/text/thread/{threadId}/read")
    fun markMessageAsRead(
        @Header("x-api-token") apiToken: String,
        @Path("threadId") threadId: String,
        @Query("last_seen_created_at_micro_seconds") readTime: String
    ): Observable<MarkThreadReadResponse>

    @GET("android/voicemail/boxes")
    fun getVoicemailBoxes(@Header("x-api-token") apiToken: String): Observable<MailboxArray>

    @GET("android/voicemails")
    fun getVoicemails(@Header("x-api-token") apiToken: String): Observable<VoicemailsArray>

    @GET("android/voicemails/{voicemailId}/audio-url")
    fun getVoicemailUrl(
        @Header("x-api-token") apiToken: String,
        @Path("voicemailId") voicemailId: Long
    ): Observable<VoicemailAudioUrlResponse>

    @GET
    @Streaming
    fun getVoicemailAudio(
        @Header("x-api-token") apiToken: String,
        @Url voicemailAudioUrl: String
    ): Observable<ResponseBody>

    /**
     * Same endpoint as markVoicemailRead below; this variant returns the raw body, while that one
     * discards it and only signals completion.
     */
    @PATCH("android/voicemails/{voicemailId}/read")
    fun markVoicemailAsRead(
        @Header("x-api-token") apiToken: String,
        @Path("voicemailId") voicemailId: Long
    ): Observable<ResponseBody>

    @PATCH("android/voicemails/{voicemailId}/read")
    fun markVoicemailRead(
        @Header("x-api-token") apiToken: String,
        @Path("voicemailId") voicemailId: Long
    ): Completable

    @PATCH("android/voicemails/{voicemailId}/unread")
    fun markVoicemailUnread(
        @Header("x-api-token") apiToken: String,
        @Path("voicemailId") voicemailId: Long
    ): Observable<ResponseBody>

    @DELETE("android/voicemails/{voicemailId}")
    fun deleteVoicemail(
        @Header("x-api-token") apiToken: String,
        @Path("voicemailId") voicemailId: Long
    ): Completable

    @POST("android/device/push/registration")
    fun registerForPushNotifications(
        @Header("x-api-token") apiToken: String,
        @Body pushNotificationRequest: PushNotificationRequest
    ): Observable<ResponseBody>

    @GET("auth/logout")
    fun logout(@Header("x-api-token") apiToken: String): Observable<ResponseBody>

    @GET("android/call-history")
    fun getCalls(@Header("x-api-token") apiToken: String): Observable<CallsArray>

    @POST("android/outbound-call/create")
    fun makeCall(
        @Header("x-api-token") apiToken: String,
        @Body outboundCallRequest: OutBoundCallRequest
    ): Observable<OutboundCall>

    @GET("android/account/blocked-numbers")
    fun getBlockedNumbers(
        @Header("x-api-token") apiToken: String,
        @Query("since") since: String
    ): Observable<BlockedNumberArray>

    /**
     * Gson writes the HashMap as a flat JSON object of its entries, one key per entry.
     */
    @POST("android/account/blocked-numbers")
    fun blockPhoneNumber(
        @Header("x-api-token") apiToken: String,
        @Body number: HashMap<String, String>
    ): Observable<BlockedNumber>

    @HTTP(method = "DELETE", path = "android/account/blocked-numbers", hasBody = true)
    fun unBlockPhoneNumber(
        @Header("x-api-token") apiToken: String,
        @Body number: HashMap<String, String>
    ): Observable<Array<Any>>

    companion object {
        // SimpleDateFormat pattern in which Z renders the zone offset without a colon, for example
        // +0100.
        const val dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ssZ"
        const val blockNumberBody = "number"

        // Each call builds a fresh OkHttpClient with its own connection pool. The RxJava2 call
        // adapter is what lets methods return Observable and Completable; without it Retrofit
        // rejects those return types. Paths have no leading slash, so auth/requestToken resolves
        // beneath the base URL's api/ segment instead of replacing it.
        fun create(userAgent: String): RennotecApiService {
            val builder = OkHttpClient.Builder()
            builder.addInterceptor(UserAgentInterceptor(userAgent))
            val okHttpClient = builder.build()

            val gsonConverterFactory = createGsonConverterFactory()

            val retrofit = Retrofit.Builder()
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(gsonConverterFactory)
                .baseUrl("https://api.phonedesk.example/api/")
                .build()

            return retrofit.create(RennotecApiService::class.java)
        }

        // The deserializer applies wherever Thread appears in a response, nested or not; all other
        // types use Gson's default reflective mapping.
        private fun createGsonConverterFactory(): GsonConverterFactory {
            val gsonBuilder = GsonBuilder()
            gsonBuilder.registerTypeAdapter(Thread::class.java, ThreadDeserializer())
            val gson = gsonBuilder.create()
            return GsonConverterFactory.create(gson)
        }
    }
}
