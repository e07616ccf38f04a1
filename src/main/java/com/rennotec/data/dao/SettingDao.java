/*
 * Declares finding UserPermissions by key, saving one, and deleting all.
 */
package com.rennotec.data.dao;

import com.rennotec.api.model.UserPermissions;

public interface SettingDao {

    UserPermissions findByKey(String key);

    void save(UserPermissions userPermissions);

    void deleteAll();

}
