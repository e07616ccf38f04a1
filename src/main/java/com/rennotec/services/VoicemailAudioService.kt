/*
 * Plays one voicemail audio file through a MediaPlayer that clients in the same process control
 * after binding and getting the service from LocalBinder. A client sets audioFile, and optionally
 * setPlayAsMedia, then calls start(). When there is no player, start() builds and prepares one,
 * and onPrepared starts playback and sends a local voicemailStartedPlayback broadcast. pause,
 * seekTo, currentPosition, duration and isPlaying act on the current player, and either do nothing
 * or return fallbacks when there is none. Completion, stop() and onDestroy all release the player
 * and clear audioFile, and only completion broadcasts voicemailStoppedPlayback.
 */
package com.rennotec.services

import android.app.Service
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.MediaPlayer.OnCompletionListener
import android.media.MediaPlayer.OnPreparedListener
import android.os.Binder
import android.os.IBinder
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rennotec.logging.Logger
import java.io.FileDescriptor

class VoicemailAudioService : Service(), OnPreparedListener,
    OnCompletionListener {
    /**
     * Read only by initAudioPlayer, and reset to null whenever the player is destroyed, so it must
     * be set again before each start() that builds a new player.
     */
    var audioFile: FileDescriptor? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * The setter is the default one, so a client can set the fallback value. After completion
     * destroys the player, the getter keeps returning the last nonzero position it read.
     */
    var currentPosition = 0
        get() {
            // Falls back to the last stored position when there is no player or it reports 0
            if (mediaPlayer != null && mediaPlayer!!.getCurrentPosition() != 0) {
                field = mediaPlayer!!.currentPosition
            }
            return field
        }

    /**
     * Returns 0 when no player exists, for example before start() and after completion.
     */
    val duration: Int
        get() = if (mediaPlayer != null) mediaPlayer!!.duration else 0

    private var playAsMedia = false
    private val binder = LocalBinder()

    /**
     * Stops only while playing, since stop() then release() on an idle player is not needed. It
     * resets both the player and audioFile.
     */
    private fun destroyAudioPlayer() {
        Logger.log(Log.DEBUG, TAG, "destroyAudioPlayer() called")
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying()) {
                Logger.log(Log.DEBUG, TAG, "destroyAudioPlayer: stopping Voicemail playback")
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.release()
            Logger.log(Log.DEBUG, TAG, "destroyAudioPlayer: audioPlayer released")
            mediaPlayer = null
            audioFile = null
        }
    }

    /**
     * Any existing player is released first, so at most one player is held. prepare() is
     * synchronous, and playback begins in onPrepared, not here.
     */
    fun initAudioPlayer() {
        Logger.log(Log.DEBUG, TAG, "initAudioPlayer() called")
        if (mediaPlayer != null) {
            Logger.log(Log.DEBUG, TAG, "initAudioPlayer: destroying previous audio player")
            destroyAudioPlayer()
        }
        mediaPlayer = MediaPlayer()
        mediaPlayer!!.setDataSource(audioFile)
        val audioAttributes: AudioAttributes
        val audioBuilder: AudioAttributes.Builder = AudioAttributes.Builder()
        audioBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
        // Set playAsMedia before the player is built, because a change has no effect on a player
        // that already exists.
        if (playAsMedia) {
            audioBuilder.setUsage(AudioAttributes.USAGE_MEDIA)
        } else {
            audioBuilder.setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
        }
        audioAttributes = audioBuilder.build()
        mediaPlayer!!.setAudioAttributes(audioAttributes)
        mediaPlayer!!.setOnPreparedListener(this)
        mediaPlayer!!.setOnCompletionListener(this)
        mediaPlayer!!.prepare()
    }

    val isPlaying: Boolean
        get() = if (mediaPlayer != null) mediaPlayer!!.isPlaying() else false

    fun pause() {
        Logger.log(Log.DEBUG, TAG, "pause() called")
        if (mediaPlayer != null) {
            mediaPlayer!!.pause()
        }
    }

    fun seekTo(position: Int) {
        Logger.log(Log.DEBUG, TAG, "seekTo() called")
        if (mediaPlayer != null) {
            mediaPlayer!!.seekTo(position)
        }
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    /**
     * Android destroys this bound-only service once its last client unbinds; the player goes with
     * it. A client that binds again meanwhile keeps the one playing.
     */
    override fun onDestroy() {
        destroyAudioPlayer()
        super.onDestroy()
    }

    inner class LocalBinder : Binder() {
        val service: VoicemailAudioService
            get() = this@VoicemailAudioService
    }

    /**
     * Resumes an existing (for example paused) player. Otherwise it builds a new one from
     * audioFile, which starts itself in onPrepared.
     */
    fun start() {
        Logger.log(Log.DEBUG, TAG, "start() called")
        if (mediaPlayer != null) {
            mediaPlayer!!.start()
        } else {
            initAudioPlayer()
        }
    }

    /**
     * The player has just been stopped, so destroyAudioPlayer finds it not playing and only
     * releases it.
     */
    fun stop() {
        Logger.log(Log.DEBUG, TAG, "stop() called")
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            destroyAudioPlayer()
        }
    }

    fun setPlayAsMedia(playAsMedia: Boolean) {
        this.playAsMedia = playAsMedia
    }

    override fun onPrepared(mp: MediaPlayer) {
        Logger.log(Log.DEBUG, TAG, "onPrepared() called")
        mp.start()
        val msg = Intent("voicemailStartedPlayback")
        LocalBroadcastManager.getInstance(this).sendBroadcast(msg)
    }

    /**
     * Broadcasts before releasing, so a receiver that queries isPlaying or duration at once still
     * sees the finished player's state.
     */
    override fun onCompletion(mp: MediaPlayer) {
        Logger.log(Log.DEBUG, TAG, "onCompletion() called")
        val msg = Intent("voicemailStoppedPlayback")
        LocalBroadcastManager.getInstance(this).sendBroadcast(msg)
        destroyAudioPlayer()
    }

    companion object {
        private val TAG = "VoicemailAudioService"
    }
}
