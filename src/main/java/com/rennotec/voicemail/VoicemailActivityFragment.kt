package com.rennotec.voicemail

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.rennotec.MainActivity
import com.rennotec.R
import com.rennotec.RennotecApplication
import com.rennotec.api.model.Mailbox
import com.rennotec.api.model.MailboxArray
import com.rennotec.api.model.Voicemail
import com.rennotec.logging.Logger
import com.rennotec.services.VoicemailAudioService
import com.rennotec.util.CallActionHandler
import com.rennotec.util.HttpErrors
import com.rennotec.util.NavDrawerSetup
import com.rennotec.voicemail.info.VoicemailInfoActivity
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The voicemail section of the main screen: voicemails from the database and the server, filtered
 * by mailbox, each row expanding to play (downloaded once into internal storage and played by
 * VoicemailAudioService), speaker, call back, delete and info; a long press starts deleting several.
 */
class VoicemailActivityFragment : Fragment() {
    private val voicemails = ArrayList<Voicemail>()
    private var adapter: VoicemailAdapter? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var emptyView: TextView? = null
    private var filterTextView: TextView? = null
    private val isInDeleteMode = MutableLiveData(false)
    /** The mailbox shown, or null for all voicemails. */
    private var mailboxFilter: Mailbox? = null
    private val disposables = CompositeDisposable()
    private var loading: Disposable? = null

    private var audioService: VoicemailAudioService? = null
    private var localFileRetriedFlag = false
    private var playAsMedia = false
    /** The voicemail the player holds and the row it plays in. */
    private var playingVoicemail: Voicemail? = null
    private var playingCell: View? = null
    private var callActionHandler: CallActionHandler? = null

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            audioService = (binder as? VoicemailAudioService.LocalBinder)?.service
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            audioService = null
        }
    }

    private val playbackReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val playButton = playingCell?.findViewById<AppCompatImageButton>(R.id.voicemailPlay)
            if (intent.action == "voicemailStartedPlayback") {
                stopDownloadAnimation()
                playButton?.setImageResource(R.drawable.ic_pause_button)
            } else {
                playButton?.setImageResource(R.drawable.ic_play_button)
                playingVoicemail = null
            }
        }
    }

    private val newVoicemailReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger.log(Log.INFO, "VoicemailFragment", "New voicemail data, refreshing")
            refreshFromServer()
        }
    }

    fun getAudioService(): VoicemailAudioService? = audioService

    fun getLocalFileRetried(): Boolean = localFileRetriedFlag

    fun setLocalFileRetried(retried: Boolean) {
        localFileRetriedFlag = retried
    }

    fun callDeleteLocalAudioFile(voicemail: Voicemail) = deleteLocalAudioFile(voicemail)

    fun callPlayVoicemail(voicemail: Voicemail, anchorView: View, autoPlay: Boolean?, retry: Boolean) =
        playVoicemail(voicemail, anchorView, autoPlay, retry)

    fun callStopDownloadAnimation() = stopDownloadAnimation()

    fun callShowUnknownError() = showUnknownError()

    private val app get() = requireActivity().application as RennotecApplication
    private val token get() = requireActivity().getSharedPreferences("RennotecUser", Context.MODE_PRIVATE).getString("UserToken", null)

    private fun isMailboxFilterApplied() = mailboxFilter != null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_voicemail, container, false)
        val toolbar = rootView.findViewById<androidx.appcompat.widget.Toolbar>(R.id.voicemailToolbar)
        NavDrawerSetup.setupDrawer(requireActivity(), toolbar, resources)

        adapter = VoicemailAdapter(context, voicemails, ::callBack, ::showInfo, ::confirmDelete, { v, cell -> playVoicemail(v, cell, true, false) },
                ::markAsRead, {}, { _, _ -> isInDeleteMode.value = true; true }, ::toggleSpeaker, app.phoneUtil,
                requireActivity().contentResolver, ::isMailboxFilterApplied, isInDeleteMode, viewLifecycleOwner)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.voicemailRecyclerView)
        val layoutManager = LinearLayoutManager(requireContext())
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(DividerItemDecoration(requireContext(), layoutManager.orientation))

        swipeRefreshLayout = rootView.findViewById(R.id.voicemailSwipeRefresh)
        swipeRefreshLayout?.setOnRefreshListener { refreshFromServer() }
        emptyView = rootView.findViewById(R.id.emptyVoicemail)

        filterTextView = rootView.findViewById(R.id.toolbarVoicemailTextView)
        filterTextView?.setOnClickListener { showMailboxFilter() }

        val cancel = rootView.findViewById<TextView>(R.id.txv_voicemail_cancel)
        val multiDelete = rootView.findViewById<ImageView>(R.id.imv_voicemail_multi_delete_button)
        cancel.setOnClickListener { leaveDeleteMode() }
        multiDelete.setOnClickListener { confirmDeleteSelected() }
        isInDeleteMode.observe(viewLifecycleOwner) { deleting ->
            cancel.visibility = if (deleting) View.VISIBLE else View.GONE
            multiDelete.visibility = if (deleting) View.VISIBLE else View.GONE
        }
        return rootView
    }

    override fun onStart() {
        super.onStart()
        requireActivity().bindService(Intent(requireContext(), VoicemailAudioService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        val broadcasts = LocalBroadcastManager.getInstance(requireContext())
        broadcasts.registerReceiver(playbackReceiver, IntentFilter("voicemailStartedPlayback").apply { addAction("voicemailStoppedPlayback") })
        broadcasts.registerReceiver(newVoicemailReceiver, IntentFilter("newVoicemailData"))
        insertWelcomeVoicemail()
        refreshFromServer()
    }

    override fun onStop() {
        super.onStop()
        audioService?.stop()
        playingVoicemail = null
        requireActivity().unbindService(serviceConnection)
        audioService = null
        val broadcasts = LocalBroadcastManager.getInstance(requireContext())
        broadcasts.unregisterReceiver(playbackReceiver)
        broadcasts.unregisterReceiver(newVoicemailReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
        callActionHandler?.dispose()
    }

    /** The welcome voicemail (id 0) is kept in the database until it is deleted; the list is shown after. */
    private fun insertWelcomeVoicemail() {
        val prefs = requireActivity().getSharedPreferences("RennotecUser", Context.MODE_PRIVATE)
        if (prefs.getBoolean("VoicemailWelcomeMessageRead", false)) {
            loadVoicemails()
            return
        }
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        val welcome = Voicemail(0, 0, formatter.format(Calendar.getInstance().time), 0,
                getString(R.string.welcome_voicemail_caller), "", false)
        val dao = app.database.voicemailDao()
        disposables.add(Single.fromCallable {
            if (dao.getAll().none { it.voicemailId == 0L }) dao.insert(welcome)
        }.doOnSuccess(WelcomeAddedConsumer).doOnError(WelcomeAddErrorHandler).onErrorReturnItem(Unit)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ -> loadVoicemails() })
    }

    /** Reads the database (one mailbox when filtered), newest first, into the list. */
    private fun loadVoicemails() {
        val dao = app.database.voicemailDao()
        val filter = mailboxFilter
        // A newer load replaces one still running, so an older read never shows last.
        loading?.dispose()
        loading = Single.fromCallable {
            (if (filter == null) dao.getAll() else dao.findByMailboxId(filter.id.toInt())).sortedWith(VoicemailDateComparator())
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { loaded ->
                    voicemails.clear()
                    voicemails.addAll(loaded)
                    adapter?.clearSelection()
                    adapter?.notifyDataSetChanged()
                    emptyView?.visibility = if (voicemails.isEmpty()) View.VISIBLE else View.GONE
                }, if (filter == null) LoadVoicemailsErrorHandler else FilterVoicemailsErrorHandler)
        disposables.add(loading!!)
    }

    /** Fetches the mailboxes and the voicemails, stores them, then shows the database again. */
    private fun refreshFromServer() {
        val api = app.apiService
        val token = token
        disposables.add(api.listVoicemailBoxes(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ app.saveMailboxes(it) }, { Logger.log(Log.INFO, "VoicemailFragment", "Could not fetch mailboxes: $it") }))
        disposables.add(api.listVoicemails(token)
                .flatMapSingle { response ->
                    Observable.fromIterable(response.voicemails).concatMapSingle { voicemail ->
                        Single.fromCallable(SaveVoicemailTask(this, voicemail))
                                .doOnSuccess(SaveVoicemailSuccessConsumer)
                                .doOnError(SaveVoicemailErrorHandler)
                                .onErrorReturnItem(Unit)
                    }.toList()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    swipeRefreshLayout?.isRefreshing = false
                    loadVoicemails()
                    LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(Intent("Update Badge"))
                }, { error ->
                    swipeRefreshLayout?.isRefreshing = false
                    Logger.log(Log.INFO, "VoicemailFragment", "Could not fetch voicemails: $error")
                    activity?.let { HttpErrors.handleUnauthorized(it, error) }
                }))
    }

    private fun storedMailboxes(): List<Mailbox> {
        val json = requireActivity().getSharedPreferences("RennotecUser", Context.MODE_PRIVATE).getString("Mailboxes", null)
        if (json.isNullOrEmpty()) return emptyList()
        return app.jsonSerializer.fromJson(json, MailboxArray::class.java).mailboxes.orEmpty()
    }

    /** Item 0 shows every voicemail; the others one mailbox each (item id = position + 1). */
    private fun showMailboxFilter() {
        val label = filterTextView ?: return
        val mailboxes = storedMailboxes()
        val popupMenu = PopupMenu(requireActivity(), label)
        popupMenu.menu.add(0, 0, 0, getString(R.string.all_voicemails))
        mailboxes.forEachIndexed { i, mailbox -> popupMenu.menu.add(0, i + 1, i + 1, mailbox.description) }
        popupMenu.setOnMenuItemClickListener { item ->
            leaveDeleteMode()
            mailboxFilter = if (item.itemId == 0) null else mailboxes[item.itemId - 1]
            label.text = item.title
            loadVoicemails()
            true
        }
        popupMenu.show()
    }

    private fun audioFileName(voicemail: Voicemail) =
            getString(R.string.voicemailAudioFilePrefix) + voicemail.voicemailId + getString(R.string.voicemailAudioFileExtension)

    /**
     * Plays, pauses or resumes a voicemail. A voicemail not yet in internal storage is downloaded
     * first (audio url, then the file) and played once written.
     */
    private fun playVoicemail(voicemail: Voicemail, cellView: View, autoPlay: Boolean?, retried: Boolean) {
        val service = audioService ?: return
        val playButton = cellView.findViewById<AppCompatImageButton>(R.id.voicemailPlay)
        if (!retried && playingVoicemail == voicemail) {
            if (service.isPlaying) {
                service.pause()
                playButton.setImageResource(R.drawable.ic_play_button)
            } else {
                service.start()
                playButton.setImageResource(R.drawable.ic_pause_button)
            }
            return
        }
        if (!retried) localFileRetriedFlag = false
        playingCell?.findViewById<AppCompatImageButton>(R.id.voicemailPlay)?.setImageResource(R.drawable.ic_play_button)
        service.stop()
        service.setPlayAsMedia(playAsMedia)
        playingVoicemail = voicemail
        playingCell = cellView

        val consumer = SaveVoicemailAudioConsumer(this, voicemail, cellView, autoPlay)
        if (File(requireActivity().filesDir, audioFileName(voicemail)).exists()) {
            PlayVoicemailConsumer(consumer).accept(Unit)
            return
        }
        if (!app.isNetworkAvailable()) {
            Snackbar.make(requireActivity().findViewById(R.id.voicemailLayout), getString(R.string.no_internet_to_play_voicemail), Snackbar.LENGTH_SHORT).show()
            return
        }
        cellView.findViewById<View>(R.id.voicemailDownloadProgress)?.visibility = View.VISIBLE
        val api = app.apiService
        val token = token
        disposables.add(api.getVoicemailAudioUrl(token, voicemail.voicemailId)
                .flatMap { api.downloadUrl(token, it.audioUrl) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, Consumer { error ->
                    Logger.log(Log.INFO, "VoicemailFragment", "Could not download voicemail: $error")
                    stopDownloadAnimation()
                    if (activity?.let { HttpErrors.handleUnauthorized(it, error) } != true) showUnknownError()
                }))
    }

    private fun deleteLocalAudioFile(voicemail: Voicemail) {
        requireActivity().deleteFile(audioFileName(voicemail))
    }

    private fun stopDownloadAnimation() {
        playingCell?.findViewById<View>(R.id.voicemailDownloadProgress)?.visibility = View.GONE
    }

    private fun showUnknownError() {
        val root = activity?.findViewById<View>(R.id.voicemailLayout) ?: return
        Snackbar.make(root, getString(R.string.unknown_voicemail_error), Snackbar.LENGTH_SHORT).show()
    }

    /** Speaker on plays as media (loudspeaker), off through the earpiece; it applies from the next play. */
    private fun toggleSpeaker(voicemail: Voicemail, cellView: View) {
        playAsMedia = !playAsMedia
        audioService?.setPlayAsMedia(playAsMedia)
        cellView.findViewById<AppCompatButton>(R.id.voicemailSpeaker)
                .setTextColor(resources.getColor(if (playAsMedia) R.color.voicemailSpeakerOn else R.color.appBarTextColor))
    }

    private fun callBack(voicemail: Voicemail) {
        callActionHandler?.dispose()
        callActionHandler = CallActionHandler(this, "VoicemailFragment", voicemail.callerNumber)
        callActionHandler?.placeCall()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 7 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callActionHandler?.placeCall()
        }
    }

    private fun showInfo(voicemail: Voicemail): Boolean {
        val intent = Intent(requireContext(), VoicemailInfoActivity::class.java).putExtra("voicemailInfoExtra", voicemail)
        startActivityForResult(intent, 0)
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data?.hasExtra("Settings") == true) {
            (activity as? MainActivity)?.selectNavItem(R.id.nav_settings, null)
        }
    }

    /** Expanding a row marks it read, on the server (not for the welcome voicemail) and in the database. */
    private fun markAsRead(voicemail: Voicemail) {
        if (voicemail.messageRead) return
        voicemail.messageRead = true
        if (voicemail.voicemailId == 0L) {
            app.markVoicemailWelcomeRead()
        } else {
            disposables.add(app.apiService.markVoicemailRead(token, voicemail.voicemailId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(IgnoreAudioConsumer, Consumer { error ->
                        Logger.log(Log.INFO, "VoicemailFragment", "Could not mark voicemail read on the server: $error")
                        activity?.let { HttpErrors.handleUnauthorized(it, error) }
                    }))
        }
        val dao = app.database.voicemailDao()
        disposables.add(Single.fromCallable { dao.update(voicemail) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(Intent("Update Badge"))
                    disposables.add(Single.fromCallable { adapter?.notifyItemChanged(voicemails.indexOf(voicemail)); Unit }
                            .subscribe(ReadUiUpdatedConsumer, ReadUiErrorHandler))
                }, MarkReadErrorHandler))
    }

    private fun confirmDelete(voicemail: Voicemail) {
        AlertDialog.Builder(requireContext())
                .setMessage(R.string.delete_voicemail_prompt)
                .setPositiveButton(R.string.delete) { _, _ -> deleteVoicemails(listOf(voicemail)) }
                .setNegativeButton(android.R.string.cancel, NoOpDialogClickListener)
                .show()
    }

    private fun confirmDeleteSelected() {
        val selected = adapter?.getSelectedVoicemails()?.toList().orEmpty()
        if (selected.isEmpty()) {
            leaveDeleteMode()
            return
        }
        AlertDialog.Builder(requireContext())
                .setMessage(R.string.delete_voicemails_prompt)
                .setPositiveButton(R.string.delete) { _, _ ->
                    leaveDeleteMode()
                    deleteVoicemails(selected)
                }
                .setNegativeButton(android.R.string.cancel, NoOpClickListener)
                .show()
    }

    private fun leaveDeleteMode() {
        adapter?.getSelectedVoicemails()?.clear()
        isInDeleteMode.value = false
    }

    /**
     * Deletes each voicemail on the server (the welcome voicemail only locally, and it is then not
     * added again), then from the database and its audio file, then shows the list again.
     */
    private fun deleteVoicemails(toDelete: List<Voicemail>) {
        val api = app.apiService
        val token = token
        disposables.add(Observable.fromIterable(toDelete).concatMapCompletable { voicemail ->
            val remote = if (voicemail.voicemailId == 0L) Completable.complete() else api.deleteVoicemail(token, voicemail.voicemailId)
            remote.andThen(Completable.fromCallable(DeleteVoicemailTask(this, voicemail))
                    .doOnComplete { DeleteVoicemailSuccessConsumer.accept(Unit) }
                    .doOnError(DeleteVoicemailIdErrorHandler(voicemail)))
                    .doOnComplete {
                        if (voicemail.voicemailId == 0L) app.markVoicemailWelcomeRead()
                        deleteLocalAudioFile(voicemail)
                    }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    loadVoicemails()
                    LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(Intent("Update Badge"))
                }, { error ->
                    DeleteVoicemailErrorHandler.accept(error)
                    loadVoicemails()
                    activity?.let { HttpErrors.handleUnauthorized(it, error) }
                }))
    }
}
