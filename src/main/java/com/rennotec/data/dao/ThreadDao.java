/*
 * Declares storage operations for MessageThread records: clearing, inserting, updating and
 * deleting them, and listing them once or as LiveData for observers. It also declares counting by
 * read state, finding by conversation id, watching the threads for a number, and setting a
 * conversation's read flag. The nested defaults class lets callers omit the countUnread argument
 * through a bit flag.
 */
package com.rennotec.data.dao;

import androidx.lifecycle.LiveData;

import com.rennotec.api.model.MessageThread;

import java.util.List;

public interface ThreadDao {

    void deleteAll();

    LiveData<List<MessageThread>> getAllLive();

    List<MessageThread> getAll();

    int countUnread(boolean isRead);

    void insert(MessageThread messageThread);

    void update(MessageThread messageThread);

    void delete(MessageThread messageThread);

    MessageThread findByConversationId(String conversationId);

    LiveData<List<MessageThread>> getLiveForNumber(String number);

    void setReadState(String conversationId, boolean isRead);

    // Bridge for calls that rely on default argument values
    @SuppressWarnings("unchecked")
    final static class ThreadDaoDefaults {
        /**
         * Bit 1 of flag marks isRead as omitted, giving false; a non-null defaultArgs always
         * throws.
         */
        public static int countUnread(ThreadDao threadDao, boolean isRead, int flag, Object defaultArgs) {
            if (defaultArgs == null) {
                boolean _isRead = isRead;
                if ((flag & 1) != 0) {
                    _isRead = false;
                }
                // For example, flag 1 with isRead true still counts with false. Flag 0 passes
                // isRead through unchanged.
                return threadDao.countUnread(_isRead);
            } else {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getUnreadThreads");
            }
        }
    }
}
