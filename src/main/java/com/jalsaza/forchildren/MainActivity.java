/*
 * Hosts the bottom-navigation screens: onCreate applies the saved language, inflates the layout,
 * wires the nav controller through MainNavigationUI, installs the action bar logo target and
 * starts analytics and crash reporting. onStart and every destination change start two background
 * tasks, the newest-additions fetch and the API call queue. Each task is held in a field that is
 * non-null only while it runs, so a second start is skipped until its finished callback clears the
 * field. The newest-additions data is a JSON string in the "forchildren_preferences"
 * SharedPreferences; visiting Discover, Learn or Connect marks that section's newest id as seen
 * for the current server and refreshes the nav indicators.
 */
package com.jalsaza.forchildren;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.jalsaza.forchildren.app.APIUtility;
import com.jalsaza.forchildren.app.CountryUtility;
import com.jalsaza.forchildren.app.MainNavigationUI;
import com.jalsaza.forchildren.app.NavListener;
import com.jalsaza.forchildren.async.ExecuteApiCallQueue;
import com.jalsaza.forchildren.async.GetNewestAdditionsTask;
import com.jalsaza.forchildren.databinding.ActivityMainBinding;
import com.jalsaza.forchildren.models.DaoSession;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements ExecuteApiCallQueue.ExecuteApiCallQueueListener,
        NavListener,
        GetNewestAdditionsTask.GetNewestAdditionsTaskListener {
    /**
     * Kept in a field because Picasso holds a Target only weakly, so a target referenced nowhere
     * else could be collected before the logo arrives.
     */
    public Target logoTarget;
    public BottomNavigationView navView;
    public DrawerLayout drawerView;
    public LinearLayout sheetView;

    private static final String TAG = "MainActivity";

    private ExecuteApiCallQueue _apiCallQueueTask;

    private ActivityMainBinding binding;

    private GetNewestAdditionsTask _getNewestAdditionsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load new language for app:
        CountryUtility.loadAppLanguage(this);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        navView = findViewById(R.id.nav_view);
        drawerView = findViewById(R.id.drawer);
        sheetView = findViewById(R.id.side_sheet);

        // Must follow the findViewById calls above, since it uses drawerView.
        initDrawer();

        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_activity_main);
        MainNavigationUI.setupWithNavController(binding.navView, navController, this);
        // A null tint list makes the bottom bar draw its icons in their own colours instead of
        // tinting them.
        navView.setItemIconTintList(null);

        // May be null when there is no support action bar; it is passed on as is.
        logoTarget = initLogoTarget();
        MainNavigationUI.setupActionBar(this, logoTarget);

        initAppCenter();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs on every return to the foreground; both calls return early while their task
        // is still running.
        loadNewestAdditions();
        startApiCallQueue();
    }

    private void initAppCenter() {
        // Returns early if the SDK was already started, so recreating the activity, for example on
        // rotation, does not start it a second time.
        if (AppCenter.isConfigured()) {
            return;
        }

        AppCenter.start(getApplication(), "<APPCENTER_APP_SECRET>",
                Analytics.class, Crashes.class);
    }

    private void initDrawer() {
        // Locking the right-hand drawer closed stops the user from swiping it open, so it opens
        // only when code opens it.
        drawerView.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

        drawerView.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // Hides a keyboard raised from a field inside the drawer, so it does not stay up
                // once the drawer has closed.
                hideSoftKeyboard(drawerView);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Returns null when the activity has no support action bar; otherwise the target sets the
     * loaded bitmap as the action bar logo.
     */
    private Target initLogoTarget() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar == null) {
            return null;
        }

        return new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Create drawable
                Drawable logo = new BitmapDrawable(getResources(), bitmap);

                // Load into action bar
                actionBar.setLogo(logo);

            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // On a failed load the bundled default logo is shown instead.
                actionBar.setLogo(R.mipmap.default_logo);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle button activities
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

            return true;
        }

        // Returning false leaves these items unhandled here, so menu dispatch goes on to the
        // fragments' own handlers.
        if (item.getItemId() == R.id.action_filter ||
                item.getItemId() == R.id.action_search) {
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the selected bottom-nav item in the saved state under "navSelectedItemId" before
        // the superclass saves its own state.
        savedInstanceState.putInt("navSelectedItemId", navView.getSelectedItemId());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void refreshNav() {
        MainNavigationUI.applyAccountNavIcon(new WeakReference<>(binding.navView));
    }

    /**
     * With a null argument the focused view is used; if nothing has focus, v stays null and the
     * resulting NullPointerException is caught, so the call does nothing.
     */
    public void hideSoftKeyboard(View v) {
        try {
            if (v == null) {
                v = getCurrentFocus();
            }

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        catch (NullPointerException ex) {
            // do nothing
        }
    }

    /**
     * The field is non-null while a queue run is in progress and is reset by ApiCallQueueFinished,
     * so calls arriving during a run are ignored rather than starting a second queue. execute()
     * uses AsyncTask's default serial executor.
     */
    public void startApiCallQueue() {
        if (_apiCallQueueTask == null) {
            // Run API call queue
            DaoSession daoSession = ((ForChildrenApplication) getApplication()).getDaoSession();
            _apiCallQueueTask = new ExecuteApiCallQueue(daoSession, this);
            _apiCallQueueTask.execute((Void) null);
        }
    }

    @Override
    public void ApiCallQueueFinished(Boolean cancelled) {
        _apiCallQueueTask = null;
    }

    /**
     * Called on each navigation change: shows the bottom bar again, marks the new section's
     * additions as seen, and restarts the API queue if it is idle.
     */
    @Override
    public void onDestinationChanged(MenuItem currentItem) {
        // show nav
        navView.setVisibility(View.VISIBLE);

        // update newest additions
        updateNewestAdditions(currentItem);

        // call api, if necessary
        startApiCallQueue();
    }

    /**
     * Skipped while a fetch is running. It runs on the thread pool executor, so it proceeds in
     * parallel with the serially executed API queue instead of waiting behind it.
     */
    public void loadNewestAdditions() {
        if (_getNewestAdditionsTask != null) {
            return;
        }

        SharedPreferences sharedPreferences = getSharedPreferences("forchildren_preferences", Context.MODE_PRIVATE);
        CountryUtility.Servers server = APIUtility.getServer(sharedPreferences);
        _getNewestAdditionsTask = new GetNewestAdditionsTask(
                server,
                sharedPreferences,
                this
        );
        _getNewestAdditionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only the Discover, Learn and Connect items track additions; any other item returns without
     * touching preferences.
     */
    private void updateNewestAdditions(MenuItem navItem) {
        if (navItem.getItemId() != R.id.navigation_discover &&
                navItem.getItemId() != R.id.navigation_learn &&
                navItem.getItemId() != R.id.navigation_connect) {
            return;
        }

        SharedPreferences sharedPreferences = getSharedPreferences("forchildren_preferences", Context.MODE_PRIVATE);
        CountryUtility.Servers server = APIUtility.getServer(sharedPreferences);
        if (server == null) {
            return;
        }

        // Unparsable stored text throws a JSONException, which is caught below, so the method then
        // changes nothing.
        String newestAdditions = sharedPreferences.getString("newest_additions", "");
        try {
            JSONObject newestAdditionsJson = new JSONObject(newestAdditions);

            // For a server whose key() is K, opening Learn copies the value of "K-learn-newestId"
            // into "K-learn-lastSeenId"; optString yields an empty string when the newest id is
            // absent.
            if (navItem.getItemId() == R.id.navigation_discover) {
                // update last seen id for Discover
                newestAdditionsJson.put(server.key() + "-discover-lastSeenId",
                        newestAdditionsJson.optString(server.key() + "-discover-newestId"));

            }
            else if (navItem.getItemId() == R.id.navigation_learn) {
                // update last seen id for Learn
                newestAdditionsJson.put(server.key() + "-learn-lastSeenId",
                        newestAdditionsJson.optString(server.key() + "-learn-newestId"));

            }
            else if (navItem.getItemId() == R.id.navigation_connect) {
                // update last seen id for Connect
                newestAdditionsJson.put(server.key() + "-connect-lastSeenId",
                        newestAdditionsJson.optString(server.key() + "-connect-newestId"));
            }

            // Writes and redraws the indicators only when the serialized JSON differs from what
            // was stored, so revisiting an already-seen section causes no write.
            if (!newestAdditions.equals(newestAdditionsJson.toString())) {
                sharedPreferences.edit()
                        .putString("newest_additions", newestAdditionsJson.toString())
                        .apply();

                // update nav
                MainNavigationUI.applyNavIndicators(new WeakReference<>(binding.navView));
            }
        } catch (JSONException je) {
            // ignore
        }
    }

    /**
     * Clearing the field allows the next onStart to fetch again; the indicators are then redrawn
     * from whatever the task stored.
     */
    @Override
    public void GetNewestAdditionsTaskFinished(Boolean cancelled) {
        _getNewestAdditionsTask = null;

        // apply accents
        MainNavigationUI.applyNavIndicators(new WeakReference<>(binding.navView));
    }

    /**
     * On a finger-down while the comment input has focus, a touch outside its visible rectangle
     * clears focus and hides the keyboard. The event is still passed to super, so the touched view
     * also receives the tap.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            if (v instanceof EditText) {
                if (v.getId() == R.id.inpComment) {
                    Rect outRect = new Rect();
                    v.getGlobalVisibleRect(outRect);

                    if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                        v.clearFocus();
                        hideSoftKeyboard(v);
                    }
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }
}
