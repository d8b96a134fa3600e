package com.jalsaza.forchildren.app;

import android.content.Context;
import android.util.Log;

import com.jalsaza.forchildren.models.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the app database. Unlike DaoMaster.DevOpenHelper it never drops tables on upgrade, so
 * downloads and queued API calls survive a schema change.
 */
public class DatabaseUpgradeHelper extends DaoMaster.OpenHelper {

    /**
     * name is the database file name.
     */
    public DatabaseUpgradeHelper(Context context, String name) {
        super(context, name);
    }

    /**
     * Tables are only created if they don't exist, so a column added to an existing entity does
     * not reach an old database.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion);
        // Schema version 1 is the first one, so there is nothing to migrate yet; tables missing
        // from the old database are created and existing ones are left as they are.
        DaoMaster.createAllTables(db, true);
    }
}
