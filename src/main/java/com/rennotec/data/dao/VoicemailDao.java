/*
 * Declares the voicemail storage operations: clear, list all, insert, delete, update, count by
 * read flag and list by mailbox.
 */
package com.rennotec.data.dao;

import com.rennotec.api.model.Voicemail;

import java.util.List;

public interface VoicemailDao {

    void deleteAll();

    List<Voicemail> getAll();

    void insert(Voicemail voicemail);

    void delete(Voicemail voicemail);

    void update(Voicemail voicemail);

    int getUnreadVoicemails(boolean read);

    List<Voicemail> findByMailboxId(int mailboxId);

}
