/*
 * Declares clearing all BlockedNumber records, inserting one, and finding one by number.
 */
package com.rennotec.data.dao;

import com.rennotec.api.model.BlockedNumber;

public interface BlockedNumberDao {

    void deleteAll();

    void insert(BlockedNumber blockedNumber);

    BlockedNumber findByNumber(String number);

}
