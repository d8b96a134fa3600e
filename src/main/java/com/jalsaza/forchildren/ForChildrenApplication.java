/*
 * Sets up process-wide state when the app starts. It opens the "forchildren" SQLite database
 * through DatabaseUpgradeHelper and keeps one DaoSession, which fragments fetch through
 * getDaoSession. It then sets the static isTablet flag and resolves the server from the
 * "pref_server" preference. With that server it starts background logo and account refresh tasks
 * on the thread pool. logout clears course enrollment in the database and wipes the account and
 * cache entries in preferences.
 */
package com.jalsaza.forchildren;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.jalsaza.forchildren.app.CountryUtility;
import com.jalsaza.forchildren.app.DatabaseUpgradeHelper;
import com.jalsaza.forchildren.async.GetAccountTask;
import com.jalsaza.forchildren.async.GetLogoTask;
import com.jalsaza.forchildren.models.Course;
import com.jalsaza.forchildren.models.CourseDao;
import com.jalsaza.forchildren.models.DaoMaster;
import com.jalsaza.forchildren.models.DaoSession;
import com.microsoft.appcenter.crashes.Crashes;

import java.util.List;

public class ForChildrenApplication extends MultiDexApplication {

    private DaoSession daoSession;
    private SharedPreferences prefs;
    /**
     * Static and written once in onCreate, so it reflects the screen size at process start.
     */
    public static Boolean isTablet = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // A builder with no detections enabled, so this replaces the VM policy with one that
        // checks nothing.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // The database is opened first so daoSession is ready before any fragment calls
        // getDaoSession.
        setupDatabase();

        // get shared preferences
        prefs = getSharedPreferences("forchildren_preferences", MODE_PRIVATE);

        // detect tablet
        detectTablet();

        // get settings for server from shared preferences
        CountryUtility.Servers server = CountryUtility.getServerForKey(prefs.getString("pref_server", null));

        // refresh logo and account data for the server
        refreshLogo(server);
        // Account data is fetched only when isLoggedIn finds stored credentials.
        refreshAccountData(server);
    }

    private void setupDatabase() {
        DatabaseUpgradeHelper helper = new DatabaseUpgradeHelper(this, "forchildren");
        // Opens the database synchronously on the thread that runs onCreate.
        SQLiteDatabase db = helper.getWritableDatabase();
        daoSession = new DaoMaster(db).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    private void detectTablet() {
        // Large and xlarge screens both count as tablets.
        boolean xlarge = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        // Masking screenLayout leaves only the size class; large or xlarge counts as a tablet,
        // while small or normal does not.
        boolean large = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        isTablet = (xlarge || large);
    }

    private void refreshLogo(CountryUtility.Servers server) {
        // A null server, for example when no "pref_server" value is stored, skips the refresh
        // entirely.
        if (server != null) {
            GetLogoTask logoTask = new GetLogoTask(server, prefs, null);
            logoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void refreshAccountData(CountryUtility.Servers server) {
        if (server != null) {
            if (isLoggedIn()) {
                GetAccountTask accountTask = new GetAccountTask(server, prefs);
                accountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    public boolean isLoggedIn() {
        String user = prefs.getString("username", "");
        String pk = prefs.getString("pk", "");
        // Both "username" and "pk" must be non-empty; logout sets both to "", so this returns
        // false afterwards.
        if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(pk)) {
            return true;
        }
        return false;
    }

    /**
     * Course reset runs inside its own try, so a database error is logged and reported to App
     * Center Crashes while the preference entries are still cleared.
     */
    public void logout() {

        // reset the enrolled courses
        try {
            // Only enrolled courses are loaded; each one is reset and written back through
            // insertOrReplace.
            List<Course> courses = daoSession.getCourseDao().queryBuilder().where(CourseDao.Properties.IsEnrolled.eq(true)).list();
            for (Course c : courses) {
                c.setIsEnrolled(false);
                c.setIsCompleted(false);
                c.setCompletionDate(null);
                daoSession.getCourseDao().insertOrReplace(c);
            }
        } catch (Exception ex) {
            Log.e("logout()", "", ex);
            Crashes.trackError(ex);
        }

        // reset shared preferences
        prefs.edit()
                .putString("fn", "")
                .putString("ln", "")
                .putString("email", "")
                .putString("ai", "0")
                .putString("moodle_id", "0")
                .putString("username", "")
                .putString("pk", "")
                .putString("turl", "")
                .putString("on", "")
                .putString("trole", null)
                .apply();

        // reset the document categories and tags
        prefs.edit()
                .putString("doc_categories_cache", null)
                .putString("doc_tags_cache", null)
                .apply();
    }
}
