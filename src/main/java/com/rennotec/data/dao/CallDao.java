/*
 * Declares the operations on stored Call rows: clearing and inserting, listing all calls or the
 * recent calls with a number, counting by result status or by a number on either side of a call,
 * and filtering by the number dialed. A nested defaults class lets callers omit trailing arguments
 * through a bit flag. Each set bit substitutes a fixed value before the call is delegated to the
 * matching interface method, and a non-null last argument throws instead.
 */
package com.rennotec.data.dao;

import com.rennotec.api.model.Call;

import java.util.List;

public interface CallDao {

    void deleteAll();

    List<Call> getAll();

    int countByStatus(String status, String status2);

    int countByStatusSince(String status, String status2, String date);

    void insert(Call call);

    List<Call> getRecentCallsWith(String number, int limit);

    int countCallsWith(String number);

    List<Call> getCallsByNumberDialed(String numberDialed);

    int countByPeerAndNumberDialed(String contactNumber, String numberDialed);

    List<Call> getRecentCallsForNumberDialed(String contactNumber, String numberDialed, int limit);


    // Bridges for calls that rely on default argument values
    @SuppressWarnings("unchecked")
    final static class CallDaoDefaults {
        /**
         * Bit value 2 marks limit as omitted, so limit becomes 5. For example, flag 2 with limit
         * 20 still asks for five calls. Bit 1 is not checked, so number always passes through
         * unchanged.
         */
        public static List getRecentCallsWith(CallDao callDao, String number, int limit, int flag, Object defaultArgs) {
            if(defaultArgs == null) {
                if((flag & 2) != 0) {
                    limit = 5;
                }
                return callDao.getRecentCallsWith(number, limit);
            } else {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getCallsRelatedTo");
            }
        }

        /**
         * Here bit value 4 replaces limit with 5, because limit is the third argument. Bits 1 and
         * 2 leave both numbers as given.
         */
        public static List getRecentCallsForNumberDialed(CallDao callDao, String contactNumber, String numberDialed, int limit, int flag, Object defaultArgs) {
            if(defaultArgs == null) {
                if((flag & 4) != 0) {
                    limit = 5;
                }
                return callDao.getRecentCallsForNumberDialed(contactNumber, numberDialed, limit);
            } else {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getCallsRelatedTo");
            }
        }

        public static int countByStatus(CallDao callDao, String status, String status2, int flag, Object defaultArgs) {
            if (defaultArgs == null) {
                String _status = status;
                String _status2 = status2;
                // Bit 1 replaces status with "missed" and bit 2 replaces status2 with "hangup".
                // Flag 3 counts calls whose result is either of those; flag 0 uses both arguments
                // as given.
                if ((flag & 1) != 0) {
                    _status = "missed";
                }
                if ((flag & 2) != 0) {
                    _status2 = "hangup";
                }
                return callDao.countByStatus(_status, _status2);
            } else {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getCallsWithStatus");
            }
        }

        public static int countByStatusSince(CallDao callDao, String status, String status2, String date, int flag, Object defaultArgs) {
            if (defaultArgs == null) {
                String _status = status;
                String _status2 = status2;
                // Uses the same bits as countByStatus. date is never defaulted and passes through
                // unchanged.
                if ((flag & 1) != 0) {
                    _status = "missed";
                }
                if ((flag & 2) != 0) {
                    _status2 = "hangup";
                }
                return callDao.countByStatusSince(_status, _status2, date);
            } else {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getCallsWithStatus");
            }
        }
    }
}
