package com.rennotec.voicemail

import com.rennotec.RennotecApplication
import com.rennotec.api.model.Voicemail

import java.util.concurrent.Callable

internal class SaveVoicemailTask(val fragment: VoicemailActivityFragment, val voicemail: Voicemail) : Callable<Unit> {
    override fun call() {
        saveVoicemailToLocalDb()
    }

    /**
     * The cast throws if the application is null or not a RennotecApplication.
     */
    private fun saveVoicemailToLocalDb() {
        (fragment.activity?.application as RennotecApplication).database.voicemailDao().insert(voicemail)
    }
}
