package com.rennotec.api;

import com.google.gson.GsonBuilder;
import com.rennotec.api.deserializer.ConversationDeserializer;
import com.rennotec.api.dto.ApiToken;
import com.rennotec.api.dto.UserAuthenticationInfo;
import com.rennotec.api.model.AccountNumbersArray;
import com.rennotec.api.model.BlockedNumber;
import com.rennotec.api.model.BlockedNumbersArray;
import com.rennotec.api.model.CallsArray;
import com.rennotec.api.model.MailboxArray;
import com.rennotec.api.model.MarkThreadReadResponse;
import com.rennotec.api.model.MessageThread;
import com.rennotec.api.model.OutBoundCallRequest;
import com.rennotec.api.model.OutBoundMessage;
import com.rennotec.api.model.OutboundCall;
import com.rennotec.api.model.OutboundMessageRequest;
import com.rennotec.api.model.PushNotificationRequest;
import com.rennotec.api.model.ThreadInfo;
import com.rennotec.api.model.ThreadsArray;
import com.rennotec.api.model.UserPermissionsResponse;
import com.rennotec.api.model.VoicemailAudioUrlResponse;
import com.rennotec.api.model.VoicemailsArray;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {
    /**
     * Interface fields are implicitly static and final, so all callers share this one factory.
     */
    ServiceFactory FACTORY = ServiceFactory.INSTANCE;

    /**
     * Fetches a list of threads (aka Conversations) that might be filtered by a "since" date
     *
     * @param apiToken (required)
     */
    @GET("android/messages/text/threads")
    Observable<ThreadsArray> listMessageThreads(
        @Header("x-api-token") String apiToken,
        @Query("limit") int limit,
        @Query("offset") int offset,
        @Query("since") String since);

    /**
     * Fetches a single thread (aka Conversation)
     *
     * @param apiToken (required)
     * @param threadId (required)
     */
    @GET("android/messages/text/thread/{threadId}")
    Observable<ThreadInfo> getMessageThread(
        @Header("x-api-token") String apiToken,
        @Path("threadId") String threadId);

    /**
     * Fetches a page of a thread (aka Conversation)
     *
     * @param apiToken (required)
     * @param threadId (required)
     */
    @GET("android/messages/text/thread/{threadId}")
    Observable<ThreadInfo> getMessageThreadPage(
        @Header("x-api-token") String apiToken,
        @Path("threadId") String threadId,
        @Query("limit") int limit,
        @Query("offset") int offset
    );

    /**
     * Marks a thread as read.
     *
     * @param apiToken (required)
     * @param threadId (required)
     * @param lastSeenCreatedAtMicroSeconds microseconds timestamp of most recent message that was marked as read
     */
    @POST("android/messages/text/thread/{threadId}/read")
    Observable<MarkThreadReadResponse> markThreadRead(
        @Header("x-api-token") String apiToken,
        @Path("threadId") String threadId,
        @Query("last_seen_created_at_micro_seconds") String lastSeenCreatedAtMicroSeconds);

    /**
     * Deletes a message thread.
     *
     * @param apiToken (required)
     * @param threadId (required)
     * @param lastSeenCreatedAtMicroSeconds microseconds timestamp of most recent message that was marked as read
     */
    @DELETE("android/messages/text/thread/{threadId}")
    Completable deleteMessageThread(
        @Header("x-api-token") String apiToken,
        @Path("threadId") String threadId,
        @Query("last_seen_created_at_micro_seconds") String lastSeenCreatedAtMicroSeconds);

    /**
     * Downloads an attachment of a message
     * @param apiToken (required)
     * @param messageId (required)
     * @param attachmentId (required)
     */
    @GET("android/messages/text/message/{messageId}/attachment/{attachmentId}")
    @Streaming
    Observable<ResponseBody> downloadAttachment(
            @Header("x-api-token") String apiToken,
            @Path("messageId") String messageId,
            @Path("attachmentId") String attachmentId
    );

    /**
     * Fetches a list of voicemail boxes.
     *
     * @param apiToken (required)
     */
    @GET("android/voicemail/boxes")
    Observable<MailboxArray> listVoicemailBoxes(@Header("x-api-token") String apiToken);

    /**
     * Fetches a list of voicemails.
     *
     * @param apiToken (required)
     */
    @GET("android/voicemails")
    Observable<VoicemailsArray> listVoicemails(@Header("x-api-token") String apiToken);

    /**
     * Mark Voicemail Unread
     */
    @PUT("android/voicemails/{voicemailId}/unread")
    Observable<ResponseBody> markVoicemailUnread(
        @Header("x-api-token") String apiToken,
        @Path("voicemailId") long voicemailId);

    /**
     * Mark Voicemail Read
     */
    @PUT("android/voicemails/{voicemailId}/read")
    Observable<ResponseBody> markVoicemailRead(
        @Header("x-api-token") String apiToken,
        @Path("voicemailId") long voicemailId);

    /**
     * Delete Voicemail
     */
    @DELETE("android/voicemails/{voicemailId}")
    Completable deleteVoicemail(
        @Header("x-api-token") String apiToken,
        @Path("voicemailId") long voicemailId);

    /**
     * Downloads a file
     * @param fileUrl the url to be downloaded
     */
    @GET
    @Streaming
    Observable<ResponseBody> downloadUrl(
        @Header("x-api-token") String apiToken,
        @Url String fileUrl);

    /**
     * Fetches the audio url of a voicemail
     * @param apiToken (required)
     */
    @GET("android/voicemails/{voicemailId}/audio-url")
    Observable<VoicemailAudioUrlResponse> getVoicemailAudioUrl(
        @Header("x-api-token") String apiToken,
        @Path("voicemailId") long id);

    /**
     * Fetches a list of the account's numbers
     *
     * @param apiToken (required)
     */
    @GET("android/account/rennotec-numbers")
    Observable<AccountNumbersArray> listAccountNumbers(@Header("x-api-token") String apiToken);

    /**
     * Initiate an outbound call
     *
     * @param apiToken (required)
     * @param request (required)
     */
    @POST("android/outbound-call/create")
    Observable<OutboundCall> createOutboundCall(
        @Header("x-api-token") String apiToken,
        @Body OutBoundCallRequest request);

    /**
     * Fetch call history
     *
     * @param apiToken (required)
     */
    @GET("android/call-history")
    Observable<CallsArray> getCallHistory(@Header("x-api-token") String apiToken);

    /**
     * Block list
     *
     * @param apiToken (required)
     * @param since (optional)
     */
    @GET("android/account/blocked-numbers")
    Observable<BlockedNumbersArray> listBlockedNumbers(
        @Header("x-api-token") String apiToken,
        @Query("since") String since);

    /**
     * Block a number
     *
     * @param apiToken (required)
     * @param postBody (required)
     */
    @POST("android/account/blocked-numbers")
    Observable<BlockedNumber> addBlockedNumbers(
        @Header("x-api-token") String apiToken,
        @Body HashMap<String, String> postBody);

    /**
     * Delete a blocked number from the blocked list
     *
     */
    @HTTP(method = "DELETE", path = "android/account/blocked-numbers", hasBody = true)
    Observable<Object[]> deleteBlockedNumbers(
        @Header("x-api-token") String apiToken,
        @Body HashMap<String, String> postBody);

    /**
     * Posts to the same path that getMessageThread reads with GET. The reply lists the messages
     * that were sent.
     */
    @POST("android/messages/text/thread/{threadId}")
    Observable<OutBoundMessage> sendMessage(
        @Header("x-api-token") String apiToken,
        @Path("threadId") String threadId,
        @Body OutboundMessageRequest requestBody
    );

    /**
     * Log a user out
     *
     * @param apiToken (required)
     */
    @GET("auth/logout")
    Observable<ResponseBody> logout(@Header("x-api-token") String apiToken);

    /**
     * Register push devices for notifications
     *
     * @param apiToken (required)
     * @param request (required)
     */
    @POST("android/device/push/registration")
    Observable<ResponseBody> registerPushDevice(
        @Header("x-api-token") String apiToken,
        @Body PushNotificationRequest request);

    /**
     * Get the user's permissions
     *
     * @param apiToken (required)
     */
    @GET("android/account/user/permissions")
    Observable<UserPermissionsResponse> getUserPermissions(@Header("x-api-token") String apiToken);

    /**
     * This is the only call without the x-api-token header. It exchanges email, password and
     * device_id for the ApiToken whose token every other endpoint needs.
     */
    @POST("auth/requestToken")
    Observable<ApiToken> requestToken(@Body UserAuthenticationInfo body);

    /**
     * The private constructor and INSTANCE keep this a single object. Each createService call
     * still builds a separate client and Retrofit instance.
     */
    final class ServiceFactory {
        static final ServiceFactory INSTANCE = new ServiceFactory();

        private ServiceFactory() {}

        /**
         * All JSON parsing for the service goes through the Gson built here.
         */
        private final GsonConverterFactory buildGsonConverterFactory() {
            //Provide any custom adapters we might need for json parsing
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(MessageThread.class, new ConversationDeserializer());
            // Adapters must be added before create(). Later changes to the builder do not reach a
            // Gson that has already been built.
            return GsonConverterFactory.create(gsonBuilder.create());
        }

        /**
         * Each call creates its own OkHttpClient, with its own connection pool and threads. Keep
         * and reuse the returned service rather than calling this per request. userAgent is passed
         * unchanged to UserAgentInterceptor.
         */
        public final ApiService createService(String userAgent) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(new UserAgentInterceptor(userAgent)).build();

            GsonConverterFactory converterFactory = buildGsonConverterFactory();

            // Retrofit rejects a base URL without a trailing "/" and throws from build(). With it,
            // "android/voicemails" resolves to ".../api/android/voicemails".
            Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(converterFactory)
                // The system property rennotec.api.url points the app at another server, such as
                // the stand-in in stubs/.
                .baseUrl(System.getProperty("rennotec.api.url", "https://api.service.example/api/"))
                .build();

            // The returned object implements every annotated method above as an HTTP call.
            return retrofit.create(ApiService.class);
        }
    }
}
