/*
 * Implements ApiService without any network access, answering calls from fixed in-memory data
 * instead of a server. The read methods rebuild their lists on every call. The call, voicemail and
 * blocked-number lists stamp entries with timestamps taken from the current clock through the
 * private yesterday and nDaysAgo helpers, so their dates stay relative to the day the data is
 * requested. Apart from the number key in addBlockedNumbers, request arguments such as apiToken,
 * limit, offset, since and threadId are never read. Results are wrapped in Observable.just, so a
 * subscriber gets one item and then completion, and the class keeps no state between calls.
 */
package com.rennotec.rest.api

import com.rennotec.api.ApiService
import com.rennotec.api.dto.ApiToken
import com.rennotec.api.dto.UserAuthenticationInfo
import com.rennotec.api.model.AccountNumbersArray
import com.rennotec.api.model.BlockedNumber
import com.rennotec.api.model.BlockedNumbersArray
import com.rennotec.api.model.Call
import com.rennotec.api.model.CallsArray
import com.rennotec.api.model.Mailbox
import com.rennotec.api.model.MailboxArray
import com.rennotec.api.model.MarkThreadReadResponse
import com.rennotec.api.model.MessageThread
import com.rennotec.api.model.OutBoundCallRequest
import com.rennotec.api.model.OutBoundMessage
import com.rennotec.api.model.OutboundCall
import com.rennotec.api.model.OutboundMessageRequest
import com.rennotec.api.model.Pagination
import com.rennotec.api.model.PushNotificationRequest
import com.rennotec.api.model.RennotecNumber
import com.rennotec.api.model.ThreadInfo
import com.rennotec.api.model.ThreadMessage
import com.rennotec.api.model.ThreadsArray
import com.rennotec.api.model.UserPermissions
import com.rennotec.api.model.UserPermissionsResponse
import com.rennotec.api.model.Voicemail
import com.rennotec.api.model.VoicemailAudioUrlResponse
import com.rennotec.api.model.VoicemailsArray

import io.reactivex.Completable
import io.reactivex.Observable

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone

import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Mocked ApiService that returns generated data for screenshots.
 *
 * @suppress
 */
class MockedRennotecApiService : ApiService {
    override fun requestToken(body: UserAuthenticationInfo): Observable<ApiToken> {
        // The same token comes back whatever credentials are in body, so any login succeeds.
        return Observable.just(ApiToken("1234567890", "mockedName", "mockedFamilyName", "RennoTec"))
    }

    override fun logout(apiToken: String?): Observable<ResponseBody> {
        // An empty body with a null media type, so the response carries no content and no content
        // type.
        return Observable.just("".toResponseBody(null))
    }

    /**
     * Uses the same empty body as logout, and ignores request.
     */
    override fun registerPushDevice(apiToken: String?, request: PushNotificationRequest): Observable<ResponseBody> {
        return Observable.just("".toResponseBody(null))
    }

    override fun listAccountNumbers(apiToken: String?): Observable<AccountNumbersArray> {
        // Three numbers with consecutive ids 12345 to 12347, all flags true and the same status
        // string, built fresh on each call.
        val numbersList = ArrayList<RennotecNumber>().apply {
            add(RennotecNumber(12345, "13125555987", true, true, true, "messaging_active"))
            add(RennotecNumber(12346, "13125555988", true, true, true, "messaging_active"))
            add(RennotecNumber(12347, "18885550148", true, true, true, "messaging_active"))
        }

        return Observable.just(AccountNumbersArray(numbersList))
    }

    override fun getCallHistory(apiToken: String?): Observable<CallsArray> {
        // Each call builds its own formatter, so no SimpleDateFormat instance is shared between
        // calls or threads. The Z pattern letter prints the zone offset as a sign and four digits.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        // A zero-offset zone with no daylight saving, so every timestamp here ends in +0000.
        dateFormat.timeZone = SimpleTimeZone(0, "GMT")
        // The helpers subtract whole calendar days and keep the time of day, so all four strings
        // share the same clock time and differ only in the date.
        val today = dateFormat.format(Date())
        val yesterday = dateFormat.format(yesterday())
        val twoDaysAgo = dateFormat.format(nDaysAgo(2))
        val threeDaysAgo = dateFormat.format(nDaysAgo(3))

        // There are twelve calls with ids 12345 to 12356, newest day first: six today, two
        // yesterday, one two days ago and three three days ago. An entry carries either a name or
        // a bare number. Unnamed inbound calls put the number in the fifth argument, while unnamed
        // outbound calls put it in the sixth. Outbound calls pass null as the eighth argument, and
        // inbound calls pass answered or missed.
        val callsList: List<Call> = ArrayList<Call>().apply {
            add(Call(12345, "outbound", 10,  today,"", "", "18475551342", null, ""))
            add(Call(12346, "inbound", 10,  today ,"George Valerio", "", "", "answered", ""))
            add(Call(12347, "inbound", 10, today, "Rebecca Smith", "", "", "answered", ""))
            add(Call(12348, "outbound", 10,  today, "", "", "17735551243", null, ""))
            add(Call(12349, "inbound", 10, today, "", "13125553124","", "missed", ""))
            add(Call(12350, "inbound", 10,  today, "David Stowe", "", "", "answered", ""))
            add(Call(12351, "inbound", 10, yesterday, "", "16305554213", "", "answered", ""))
            add(Call(12352, "inbound", 10, yesterday, "Evelyn Wall", "", "", "missed", ""))
            add(Call(12353, "outbound", 10,  twoDaysAgo,"Whitney Doyle", "",  "", null, ""))
            add(Call(12354, "inbound", 10,  threeDaysAgo,"", "17085552314", "", "answered", ""))
            add(Call(12355, "inbound", 10,  threeDaysAgo,"Neal Glaser", "", "", "answered", ""))
            add(Call(12356, "inbound", 10,  threeDaysAgo,"Lena Niles", "",  "", "missed", ""))
        }
        return Observable.just(CallsArray(callsList))
    }

    override fun createOutboundCall(apiToken: String?, request: OutBoundCallRequest): Observable<OutboundCall> {
        TODO("not implemented") 
    }

    override fun listVoicemailBoxes(apiToken: String?): Observable<MailboxArray> {
        // Shares getMailboxesForScreenshots with listVoicemails, so the mailbox ids referenced by
        // voicemails always match the mailboxes listed here.
        return Observable.just(MailboxArray(getMailboxesForScreenshots()))
    }

    override fun listVoicemails(apiToken: String?): Observable<VoicemailsArray> {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        dateFormat.timeZone = SimpleTimeZone(0, "GMT")

        val today = dateFormat.format(Date())
        val yesterday = dateFormat.format(yesterday())
        val twoDaysAgo = dateFormat.format(nDaysAgo(2))
        val threeDaysAgo = dateFormat.format(nDaysAgo(3))
        // Four days back is the oldest offset, used only by the last voicemail.
        val fourDaysAgo = dateFormat.format(nDaysAgo(4))

        // The second argument points at a mailbox id from getMailboxesForScreenshots. For example,
        // 12345 has seven voicemails, 12346 and 12347 have two each, and 12348 has one, for twelve
        // in total. The last argument is false for five entries and true for the other seven. As
        // with calls, an entry carries either a name or a number, never both.
        val voicemailsList: List<Voicemail> = ArrayList<Voicemail>().apply {
            add(Voicemail(12345, 12345, today, 120, "Anthony Gilcrease", "", false))
            add(Voicemail(12346, 12345, today, 100, "", "18475553124", false))
            add(Voicemail(12347, 12346, today, 360, "", "18005551342", false))
            add(Voicemail(12348, 12347, yesterday, 20, "Stephen Mitchell", "", false))
            add(Voicemail(12349, 12345, yesterday, 119, "Tina Young", "", true))
            add(Voicemail(12350, 12348, twoDaysAgo, 240, "Sarah Garner", "", false))
            add(Voicemail(12351, 12346, twoDaysAgo, 90, "", "17735552431", true))
            add(Voicemail(12352, 12345, threeDaysAgo, 85, "Robert Barber", "", true))
            add(Voicemail(12353, 12345, threeDaysAgo, 30, "", "13125554132", true))
            add(Voicemail(12354, 12347, threeDaysAgo, 45, "Veronica Jones", "", true))
            add(Voicemail(12355, 12345, threeDaysAgo, 15, "Sean Ayala", "", true))
            add(Voicemail(12356, 12345, fourDaysAgo, 10, "Daniel Heck", "", true))
        }
        return Observable.just(VoicemailsArray(voicemailsList))
    }

    override fun getVoicemailAudioUrl(apiToken: String?, id: Long): Observable<VoicemailAudioUrlResponse> {
        TODO("not implemented") 
    }

    override fun downloadUrl(apiToken: String?, fileUrl: String): Observable<ResponseBody> {
        TODO("not implemented") 
    }

    override fun deleteVoicemail(apiToken: String?, voicemailId: Long): Completable {
        TODO("not implemented") 
    }

    override fun markVoicemailRead(apiToken: String?, voicemailId: Long): Observable<ResponseBody> {
        TODO("not implemented") 
    }

    override fun markVoicemailUnread(apiToken: String?, voicemailId: Long): Observable<ResponseBody> {
        TODO("not implemented") 
    }

    /**
     * limit and offset are ignored. Every page returns the same five threads, so paging never
     * moves past the first page. since is ignored as well, so the same five threads come back
     * however recent since is.
     */
    override fun listMessageThreads(apiToken: String?, limit: Int, offset: Int, since: String): Observable<ThreadsArray> {
        // The result comes from a single private builder, so the threads listed here and the
        // Pagination reported with them always agree.
        return Observable.just(getThreadsArrayForScreenshots())
    }

    /**
     * threadId is ignored, so opening any thread returns these same three messages, oldest first.
     * Their contact number matches none of the five listed threads.
     */
    override fun getMessageThread(apiToken: String?, threadId: String): Observable<ThreadInfo> {
        val messageList = ArrayList<ThreadMessage>().apply {
            add(ThreadMessage("Hey, how are you doing? Been a while since I have heard from you.",
                    true, 234234.23, "support@company.example",
                    "15552346789", "", "outgoing", "2018-04-06T20:04:00+0000",
                    "", "12346", null))

            add(ThreadMessage("Hey, I'm doing good. Thanks for all the help last week, I haven't had anymore issues!",
                    true, 234234.23, "",
                    "", "15553238556", "incoming", "2018-04-06T20:06:05+0000",
                    "", "12347", null))

            add(ThreadMessage("That's great! " +
                    "Glad we got your issue resolved. Don't forget to recommend us to a friend to get your discount.",
                    true, 234234.23,
                    "support@company.example", "15552346789", "",
                    "outgoing", "2018-04-06T20:08:00+0000", "", "12349", null))
        }
        // Pagination is built with its no-argument constructor, unlike the thread list, which
        // passes explicit values.
        return Observable.just(ThreadInfo(Pagination(), messageList))
    }

    override fun getMessageThreadPage(apiToken: String?, threadId: String, limit: Int, offset: Int): Observable<ThreadInfo> {
        TODO("not implemented") 
    }

    override fun sendMessage(apiToken: String?, threadId: String, requestBody: OutboundMessageRequest): Observable<OutBoundMessage> {
        TODO("not implemented") 
    }

    override fun markThreadRead(apiToken: String?, threadId: String, lastSeenCreatedAtMicroSeconds: String ): Observable<MarkThreadReadResponse> {
        // Returns the same empty-string response whatever threadId and timestamp are passed.
        return Observable.just(MarkThreadReadResponse(""))
    }

    override fun deleteMessageThread(apiToken: String?, threadId: String, lastSeenCreatedAtMicroSeconds: String): Completable {
        TODO("not implemented") 
    }

    override fun downloadAttachment(apiToken: String?, messageId: String, attachmentId: String): Observable<ResponseBody> {
        TODO("not implemented") 
    }

    /**
     * since is ignored, so the two entries come back on every call.
     */
    override fun listBlockedNumbers(apiToken: String?, since: String?): Observable<BlockedNumbersArray> {
        val blockedNumList = arrayListOf<BlockedNumber>()
        // No time zone is set here, so these timestamps use the device's default zone and offset.
        // getCallHistory and listVoicemails use GMT instead.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)

        val today = dateFormat.format(Date())
        val yesterday = dateFormat.format(yesterday())

        // The first entry passes true as its third argument and is stamped today. The second
        // passes false and is stamped yesterday. Each entry uses the same string for both
        // timestamps.
        blockedNumList.add(BlockedNumber("1","18475553124",true, today.toString(),today.toString()))
        blockedNumList.add(BlockedNumber("2","13125554132",false, yesterday.toString(),yesterday.toString()))
        return Observable.just(BlockedNumbersArray(blockedNumList))
    }

    override fun addBlockedNumbers(apiToken: String?, postBody: HashMap<String, String>): Observable<BlockedNumber> {
        // Only the number key is read, and any other keys in postBody are ignored.
        val blockedNumber = postBody["number"]
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)

        val today = dateFormat.format(Date())
        if( blockedNumber != null){

            // The number string serves as both id and number. For example, a body of number to
            // 13125554132 yields an entry whose id and number are both 13125554132, with true and
            // the current time in both timestamps.
            return Observable.just(BlockedNumber("$blockedNumber",blockedNumber,true, today.toString(),today.toString()))
        }

        // RxJava 2 does not allow null items, so a missing number is reported as an error.
        return Observable.error(IllegalArgumentException("No \"number\" key in the request body"))
    }

    override fun deleteBlockedNumbers(apiToken: String?, postBody: HashMap<String,String>): Observable<Array<Any>> {
        // Emits an empty array whatever postBody contains.
        return Observable.just(arrayOf())

    }

    override fun getUserPermissions(apiToken: String?): Observable<UserPermissionsResponse> {
        // Of the thirteen arguments, the first is empty, the fifth is view and the other eleven
        // are edit.
        return Observable.just(UserPermissionsResponse(UserPermissions("", "edit", "edit",
                "edit", "view", "edit", "edit", "edit", "edit","edit", "edit", "edit", "edit")))
    }



    /**
     * Same result as nDaysAgo(1), computed in the device's default zone.
     */
    private fun yesterday(): Date{
        val cal = Calendar.getInstance()
        cal.add(Calendar.DATE, -1)
        return cal.time
    }

    /**
     * Calendar.add rolls across month and year boundaries. For example, subtracting one day from
     * the first of a month gives the last day of the month before. A negative n moves forward in
     * time instead.
     */
    private fun nDaysAgo(n:Int): Date{
        val cal = Calendar.getInstance()
        cal.add(Calendar.DATE, -n)
        return cal.time
    }

    /**
     * Four mailboxes with ids 12345 to 12348 and identical second and third arguments.
     * listVoicemails refers to these ids, so changing one here orphans the voicemails that point
     * at it.
     */
    private fun getMailboxesForScreenshots(): ArrayList<Mailbox> {
        val mailboxList = ArrayList<Mailbox>()
        mailboxList.add(Mailbox(12345, 0, 100, "Sales"))
        mailboxList.add(Mailbox(12346, 0, 100, "Support"))
        mailboxList.add(Mailbox(12347, 0, 100, "Billing"))
        mailboxList.add(Mailbox(12348, 0, 100, "Shipping"))
        return mailboxList
    }

    /**
     * listMessageThreads is the only caller. All five threads share the same rennotecNumber, and
     * only the contact number differs between them.
     */
    private fun getThreadsArrayForScreenshots(): ThreadsArray {
        val threadsList = ArrayList<MessageThread>().apply {
            // Arguments are conversationId, contactNumber, rennotecNumber, lastMessageAt, lastMessage
            // and lastMessageHasAttachment. Each conversationId is rennotecNumber and contactNumber
            // joined by a hyphen. The threads are listed newest first by lastMessageAt.
            // MessageThread has no read flag of its own: a thread's read state is the read
            // argument of its last message. No last message has attachments, so the last argument
            // is false throughout.
            add(MessageThread("15552346789-13125555810",
                    "13125555810",
                    "15552346789",
                    "2018-04-06T10:03:05+0000",
                    ThreadMessage("That's great! " + "Glad we got your issue resolved. " +
                            "Don't forget to recommend us to a friend to get your discount.",
                            true, 234234.23, "", "", "",
                            "", "", "", "", null),
                    false))

            add(MessageThread("15552346789-15556631254",
                    "15556631254",
                    "15552346789",
                    "2018-04-05T20:02:44+0000",
                    ThreadMessage("Hi, I need some help do you have a few minutes?",
                            false, 234234.23, "", "",
                            "", "", "", "", "", null),
                    false))

            add(MessageThread("15552346789-15557859873",
                    "15557859873",
                    "15552346789",
                    "2018-04-03T19:40:30+0000",
                    ThreadMessage("Is our meeting still today?",
                            false, 234234.23, "", "", "",
                            "", "", "", "", null),
                    false))

            add(MessageThread("15552346789-15554565125",
                    "15554565125",
                    "15552346789",
                    "2018-04-03T18:25:00+0000",
                    ThreadMessage("Great, glad we could resolve your issue.",
                            true, 234234.23, "", "", "",
                            "", "", "", "", null),
                    false))

            add(MessageThread("15552346789-15552238548",
                    "15552238548",
                    "15552346789",
                    "2018-04-02T13:34:00+0000",
                    ThreadMessage("I am running a few minutes late, just wanted to let you know.",
                            true, 234234.23, "", "", "",
                            "", "", "", "", null),
                    false))

        }
        // The third argument follows threadsList.size, so it stays 5 unless threads are added or
        // removed. The other values are fixed and do not change with the list. This constructor
        // does not set total, which stays 0.
        return ThreadsArray(threadsList, Pagination(25, 0, threadsList.size, 123456))

    }
}
