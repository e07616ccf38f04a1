package com.rennotec.voicemail

import com.rennotec.RennotecApplication
import com.rennotec.api.model.Voicemail

import java.util.concurrent.Callable

internal class DeleteVoicemailTask(val fragment: VoicemailActivityFragment, val voicemail: Voicemail) : Callable<Unit> {
    override fun call() {
        deleteVoicemailFromLocalDb()
    }

    /**
     * The cast throws if the application is null or not a RennotecApplication, and nothing is
     * deleted.
     */
    private fun deleteVoicemailFromLocalDb() {
        (fragment.activity?.application as RennotecApplication).database.voicemailDao().delete(voicemail)
    }
}
