/*
 * Keeps a local database of message threads in step with the remote API and serves them to
 * callers. fetchThreadsFromApi pages through the server and hands each page to
 * addThreadsToLocalDB, while threadsLive exposes the stored threads, narrowed by whatever string
 * setFilter last pushed into filterLiveData. Most local reads and writes wrap a DAO call in
 * GlobalScope.async inside runBlocking, so the call runs on the default dispatcher while the
 * calling thread waits for its result. A null context turns most operations into no-ops that
 * return null.
 */
package com.rennotec.data

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.rennotec.R
import com.rennotec.RennotecApplication
import com.rennotec.api.model.MessageThread
import com.rennotec.logging.Logger
import com.rennotec.util.PreferencesStore
import com.rennotec.util.SingletonHolder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.io.File
import java.util.Date
import java.util.Locale
import kotlin.math.min

class ThreadsDataManager private constructor(val context: Context?) {

    /**
     * Built on first use from the "RennotecUser" preferences; it is null when context is null, and
     * token lookups then pass null to the API.
     */
    val userPrefs by lazy { context?.let { PreferencesStore(it.getSharedPreferences("RennotecUser", Context.MODE_PRIVATE)) } }
    val filterLiveData: MutableLiveData<String> by lazy { MutableLiveData() }
    /**
     * switchMap swaps the observed source each time filterLiveData changes: null, "" or "0" select
     * all threads, and any other string goes to getLiveForNumber, e.g. setFilter("0") shows
     * everything.
     */
    val threadsLive: LiveData<List<MessageThread>> =
        Transformations.switchMap(filterLiveData) { filter ->
            if (filter == null || filter.isEmpty() || filter == "0") getAllThreadsLive() else  getThreadsWithFilter(filter)
        }
    /**
     * Set from pagination.total of the most recent successful fetch page; it stays 0 until one
     * arrives.
     */
    var totalThreads = 0

    init {
        Logger.log(Log.INFO, "ThreadsDataManager", "init")
        // Setting null here runs the switchMap above with the "all threads" branch as soon as
        // threadsLive gets an observer; setValue must run on the main thread, so construction must
        // too.
        filterLiveData.setValue(null)
    }

    /**
     * The constructor is private, so instances come only through the SingletonHolder members this
     * companion inherits, keyed by a Context.
     */
    companion object : SingletonHolder<ThreadsDataManager, Context>(::ThreadsDataManager)

    private fun addThreadsToLocalDB(threads:List<MessageThread>){
        /**
         * An empty list does nothing; each thread is logged and then inserted separately.
         */
        threads.forEach { thread ->
            Logger.log(Log.DEBUG, "ThreadsDataManager", thread.toString())
            Logger.log(Log.INFO, "ThreadsDataManager", "Added Thread to localDB")
            // Each insert runs in its own coroutine, so this method returns before the rows
            // are written; the try inside it catches what insert throws.
            GlobalScope.launch {
                try {
                    context?.let { (it.applicationContext as RennotecApplication).database.threadDao().insert(thread) }
                } catch (e: Exception) {
                    Logger.log(Log.INFO, "ThreadsDataManager", "Error adding Thread to localDB")
                    Logger.log(Log.INFO, "ThreadsDataManager", e.toString())
                }
            }
        }
    }

    /**
     * Returns the stored thread for this id if the lookup finds one, otherwise builds and inserts
     * a new one; a failed lookup also falls through to creation.
     */
    private fun createLocalThreadWithID(id:String):MessageThread{
        return runBlocking{
            getThreadByIDLocal(id)
                    ?: run {
                        Logger.log(Log.INFO, "ThreadsDataManager", "Creating a new thread in the localDB with ID $id")
                        val thread = MessageThread()
                        thread.conversationId=id
                        // The id is "<rennotec number>-<contact number>", split at its first "-"
                        // only, e.g. "A-B-C" gives rennotec number "A" and contact "B-C". With no
                        // "-", both fields get the whole id.
                        val idParts = id.split("-",limit = 2)
                        thread.rennotecNumber=idParts.first()
                        thread.contactNumber=idParts.last()
                        // The new thread's lastMessageAt is Date().toString(), the local time of
                        // creation, until updateThread replaces it with the server's updatedAt.
                        thread.lastMessageAt=Date().toString()
                        // The insert is awaited so the row exists before the thread is returned;
                        // if it throws, the error is only logged and the unsaved thread is still
                        // returned.
                        val saveAction = GlobalScope.async{context?.let { (it.applicationContext as RennotecApplication).database.threadDao().insert(thread) }}
                    try {
                        saveAction.await()
                    } catch (e: Exception) {
                        Logger.log(Log.INFO, "ThreadsDataManager", "Error inserting thread into localDB with ThreadID $id")
                        Logger.log(Log.INFO, "ThreadsDataManager", e.toString())
                    }
                    return@runBlocking thread
                    }
        }
    }

    /**
     * Returns null both when the query throws and when context is null, so callers cannot tell an
     * error from a missing context.
     */
    fun getAllThreads():List<MessageThread>?{
        return runBlocking{
            return@runBlocking try{
                GlobalScope.async{
                    context?.let { (it.applicationContext as RennotecApplication).database.threadDao().getAll() }
                }.await()
            } catch (e :Exception) {
                Logger.log(Log.INFO, "ThreadsDataManager", "Error getting Threads from localDB")
                Logger.log(Log.INFO, "ThreadsDataManager", e.toString())
                null
            }
        }
    }

    /**
     * Feeds the "all threads" branch of threadsLive; a null result leaves that switchMap with no
     * source.
     */
    private fun getAllThreadsLive():LiveData<List<MessageThread>>?{
        return runBlocking {
            return@runBlocking try{
                GlobalScope.async{ context?.let { (it.applicationContext as RennotecApplication).database.threadDao().getAllLive() }
                }.await()
            } catch (e :Exception){
                Logger.log(Log.INFO, "ThreadsDataManager", "Error getting Threads from localDB")
                Logger.log(Log.INFO, "ThreadsDataManager", e.toString())
                null
            }
        }
    }

    /**
     * A null result means either no matching row or a failed query; createLocalThreadWithID treats
     * both as "create a new thread".
     */
    private fun getThreadByIDLocal(id:String) : MessageThread?{
        return runBlocking {
            return@runBlocking try{
                GlobalScope.async{ context?.let { (it.applicationContext as RennotecApplication).database.threadDao().findByConversationId(id) } }.await()
            } catch (e :Exception) {
                Logger.log(Log.INFO, "ThreadsDataManager", "Error getting Thread from localDB")
                Logger.log(Log.INFO, "ThreadsDataManager", e.toString())
                null
            }
        }
    }

    /**
     * The filter string is passed as-is to getLiveForNumber; the "0" and empty cases never reach
     * here because threadsLive routes them to getAllThreadsLive.
     */
    private fun getThreadsWithFilter(filter: String):LiveData<List<MessageThread>>?{
        return runBlocking {
            return@runBlocking try{
                GlobalScope.async{ context?.let { (it.applicationContext as RennotecApplication).database.threadDao().getLiveForNumber(filter) } }.await()
            } catch (e :Exception){
                Logger.log(Log.INFO, "ThreadsDataManager", "Error getting Threads from localDB for filter $filter")
                Logger.log(Log.INFO, "ThreadsDataManager", e.toString())
                null
            }
        }
    }

    fun deleteLocalThreadAttachments(threadID:String){
        Logger.log(Log.INFO, "ThreadsDataManager", "Starting to delete local attachments for threadID: $threadID")
        try {
            GlobalScope.launch {
                // attachmentsDir and the thread id are joined with no separator added, so
                // attachmentsDir must already end with one for this to name a subdirectory.
                val attachmentsPath = (context?.applicationContext as RennotecApplication).attachmentsDir+threadID
                Logger.log(Log.INFO, "ThreadsDataManager", "Deleting directory at $attachmentsPath")
                File(attachmentsPath).deleteRecursively()
                Logger.log(Log.INFO, "ThreadsDataManager", "Finished deleting local attachments for threadID: $threadID")
            }
        }
        catch(e: Exception) {
            Logger.log(Log.ERROR, "ThreadsDataManager", "Error while deleting local thread attachments")
            Logger.log(Log.ERROR, "ThreadsDataManager", e.toString())
        }
    }

    /**
     * The row is deleted first and its attachment folder afterwards, both inside one coroutine, so
     * this method returns before either has happened.
     */
    fun deleteThread(thread:MessageThread){
        try{
            GlobalScope.launch{
                (context?.applicationContext as RennotecApplication).database.threadDao().delete(thread)
                this@ThreadsDataManager.deleteLocalThreadAttachments(thread.conversationId)
            }
        } catch(e:Exception){
            Logger.log(Log.INFO, "ThreadsDataManager", "Error deleting thread")
            Logger.log(Log.INFO, "ThreadsDataManager", e.toString())
        }
    }

    /**
     * Checks if a thread exists on the remote server or not:
     * Returns true if the thread has any messages on the remote server, if there is no
     * internet connection, or if the API answers with an HTTP error other than 404
     * Returns false if the thread does not exist on the remote server, or if the request
     * fails without an HTTP response
     */
    fun doesThreadExistRemotely(thread:MessageThread): Boolean {
        val application = context?.applicationContext as? RennotecApplication
        if(application == null) {
            return true
        }
        // only proceed with remote validation if there is an internet connection
        return if(application.isNetworkAvailable()) {
            try{
                // blockingFirst holds the calling thread until the request, run on the io
                // scheduler, yields its first page; a total above 0 means the thread has messages.
                if (application.apiService.getMessageThreadPage(userPrefs?.getUserToken(), thread.conversationId, 1, 0).subscribeOn(Schedulers.io()).observeOn(Schedulers.trampoline()).blockingFirst().pagination.total > 0
                ) true else false
            }
            catch(e:Exception){
                Logger.log(Log.INFO, "ThreadsDataManager", "Thread not found on remote server")
                Logger.log(Log.INFO, "ThreadsDataManager", e.toString())
                // A failure that is not an HttpException counts as 404 and yields
                // false; any other status code yields true.
                if(((e as? HttpException)?.code() ?: 404)==(404)) false else true
            }
        }
        // if there is no internet connection, we should assume the thread exists
        else{
            true
        }
    }

    /**
     * Must be called on the main thread because it uses setValue; each call re-runs the switchMap
     * in threadsLive.
     */
    fun setFilter(filter: String?){
        filterLiveData.setValue(filter)
    }

    /**
     * Requests one page, stores it, and calls itself with the next offset until the cap is reached
     * or a page comes back empty, then broadcasts "stopRefreshControlEvent"; a failed request
     * broadcasts "errorWhileRetrievingDataEvent" instead.
     */
    fun fetchThreadsFromApi(limit:Int,offset:Int,maxCount:Int) {
        val pageLimit = min(limit, maxCount)
        var lastCreatedAt = 0.0

        // Only the first page sends a timestamp: the lastMessage.createdAtMicroSeconds of the
        // first stored thread that is not the welcome conversation, or 0.0 if there is none; later
        // pages send 0.0.
        if (offset == 0) {
            try {
                lastCreatedAt = getAllThreads()?.let { threadsList ->
                    threadsList.firstOrNull{ it.conversationId != context?.getString(R.string.welcome_message_conversationID) }?.let { it.lastMessage.createdAtMicroSeconds }
                } ?: 0.0
            } catch (e: Error) {
                Logger.log(Log.INFO, "ThreadsDataManager", "Error getting first message")
                Logger.log(Log.INFO, "ThreadsDataManager", e.toString())
            }
        }

        // The timestamp is formatted with Locale.US so the decimal mark is always a period, e.g.
        // 0.0 becomes "0.00000"; results are delivered on the main thread.
        if (context?.applicationContext != null) {
            (context?.applicationContext as RennotecApplication).apiService.listMessageThreads(userPrefs?.getUserToken(),pageLimit,offset,String.format(Locale.US,"%.5f",lastCreatedAt)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer{ threadsResponse ->
                val threads: List<MessageThread> = threadsResponse.threads
                this@ThreadsDataManager.addThreadsToLocalDB(threads)
                val maxResults = threadsResponse.pagination.count

                totalThreads = threadsResponse.pagination.total

                var maxThreads = threadsResponse.pagination.total
                // A maxCount of 0 means no cap, so maxThreads is the server's total.
                if (maxCount != 0) {
                    maxThreads = min(maxThreads, maxCount)
                }

                // Example with maxCount 0, total 60 and pages reporting count 25: offset 0 gives
                // newOffset 25 and limit 25, offset 25 gives newOffset 50, and since 50 + 25 > 60
                // the next limit becomes 60 - 50 = 10.
                if (offset + maxResults <= maxThreads && threadsResponse.threads.size > 0) {
                    Logger.log(Log.INFO, "ThreadsDataManager", "More Threads to fetch")
                    // The next offset is taken from the server's pagination.offset rather than the
                    // local offset argument.
                    val newOffset = threadsResponse.pagination.offset + maxResults
                    val newLimit = if ((newOffset + maxResults) > maxThreads) { maxThreads - newOffset } else maxResults
                    this@ThreadsDataManager.fetchThreadsFromApi(newLimit,newOffset,maxCount)
                } else {
                    Logger.log(Log.INFO, "ThreadsDataManager", "Finished fetching Threads")
                    val intent = Intent("stopRefreshControlEvent")
                    LocalBroadcastManager.getInstance((context?.applicationContext as RennotecApplication)).sendBroadcast(intent)
                }
            }, Consumer<Throwable>{ error ->
                Logger.log(Log.INFO, "ThreadsDataManager", "While refreshing threads from Acmeline API")
                Logger.log(Log.INFO, "ThreadsDataManager", error.toString())

                val intent = Intent("errorWhileRetrievingDataEvent")
                // The throwable itself is attached under "httpError" so receivers can inspect it,
                // e.g. its HTTP code.
                intent.putExtra("httpError", error)
                LocalBroadcastManager.getInstance((context?.applicationContext as RennotecApplication)).sendBroadcast(intent)
            })
        }
    }

    /**
     * Returns null only when context is null; if setReadState throws, the error is logged and Unit
     * is returned.
     */
    fun markThreadAsRead(threadID:String): Unit? {
        return runBlocking {
            try{
                GlobalScope.async{
                    context?.let {
                        (it.applicationContext as RennotecApplication).database.threadDao().setReadState(threadID, true)
                    }
                }.await()
            }
            catch(e :Exception){
                Logger.log(Log.INFO, "ThreadsDataManager", "Error marking message as read $threadID")
                Logger.log(Log.INFO, "ThreadsDataManager", e.toString())
                Unit
            }
        }
    }



    /**
     * A refresh passes maxCount 0, which removes the cap on the total; a normal sync asks for one
     * page of 25 with the total capped at 25.
     */
    fun syncThreads(refresh:Boolean){
        Logger.log(Log.INFO, "ThreadsDataManager", "sync threads")
        if (refresh) {
            fetchThreadsFromApi(0,0,0)
        }
        else {
            fetchThreadsFromApi(25,0,25)
        }
    }

    /**
     * Makes sure a local row exists first, then copies the newest remote message into it; if the
     * request fails, the local row from createLocalThreadWithID is left unchanged.
     */
    fun updateThread(threadID:String){
        runBlocking {
            val localThread = createLocalThreadWithID(threadID)
            try{
                val threadInfo = (context?.applicationContext as RennotecApplication).apiService.getMessageThreadPage(userPrefs?.getUserToken(),threadID,1,0).subscribeOn(Schedulers.io()).observeOn(Schedulers.trampoline()).blockingFirst()

                // last() throws on an empty message list; the outer catch then logs it as "Thread
                // not found on remote server" and nothing is updated.
                val updatedThread = threadInfo.messages.last()

                localThread.lastMessage.body= updatedThread.body
                localThread.lastMessageAt=updatedThread.updatedAt
                localThread.lastMessage.createdAtMicroSeconds = updatedThread.createdAtMicroSeconds
                // The copied message is always marked unread, whatever its state on the server.
                localThread.lastMessage.read=false
                try{
                    GlobalScope.async{(context?.applicationContext as RennotecApplication).database.threadDao().update(localThread)}.await()
                } catch (e :Exception) {
                    Logger.log(Log.INFO, "ThreadsDataManager", "Error updating thread into localDB with ThreadID $threadID")
                    Logger.log(Log.INFO, "ThreadsDataManager", e.toString())
                }
            }
            catch(e :Exception){
                Logger.log(Log.INFO, "ThreadsDataManager", "Thread not found on remote server")
                Logger.log(Log.INFO, "ThreadsDataManager", e.toString())
            }
        }
    }
}
