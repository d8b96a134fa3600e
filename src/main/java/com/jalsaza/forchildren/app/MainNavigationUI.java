/*
 * Keeps a BottomNavigationView in step with a NavController and restyles it on every destination
 * change. setupWithNavController sends item taps to NavigationUI. On each change it checks the
 * matching item, then sets the account label, colors the current title, sets the account icon,
 * notifies the NavListener and refreshes the badges, in that order. The label, icon and badges
 * read the "forchildren_preferences" SharedPreferences, and setupActionBar reads a per-server logo
 * from the same store. The destination listener reaches the view only through a WeakReference.
 */
package com.jalsaza.forchildren.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.ui.NavigationUI;

import com.jalsaza.forchildren.R;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class MainNavigationUI {
    // Picasso holds targets only weakly, so this keeps the account icon's target alive until its
    // load finishes.
    private static Target accountIconTarget;

    /**
     * Handles the item click of a {@link MenuItem} by using the item's ID to
     * call {@link NavController#navigate(int)}.
     *
     * <p>This should be called from your Activity.onOptionsItemSelected(MenuItem),
     * Fragment.onOptionsItemSelected(MenuItem), or a
     * {@link BottomNavigationView.OnNavigationItemSelectedListener}.
     * This method will return true if the item ID is contained in the NavGraph.
     * Otherwise, this method will return false, meaning that you should handle the click.
     *
     * <p>Make sure the item IDs in your menu are the same as the {@link NavDestination#getId()}
     * of your destinations.
     *
     * @param item The selected MenuItem
     * @param navController The NavController hosting the current NavGraph.
     * @return True if the {@link NavDestination} could be navigated to.
     * @see MenuItem#getItemId()
     */
    public static boolean onNavDestinationSelected(@NonNull MenuItem item,
                                                   @NonNull NavController navController) {
        return NavigationUI.onNavDestinationSelected(item, navController);
    }

    /**
     * This binds a {@link BottomNavigationView} to a {@link NavController}.
     *
     * <p>Selecting an item will call {@link #onNavDestinationSelected(MenuItem, NavController)}.
     * This will automatically handle changing destinations based on the menu item selected.
     *
     * <p>The selected item in the BottomNavigationView will automatically be updated when the
     * destination changes.
     *
     * @param bottomNavigationView The BottomNavigationView which should be kept in sync with
     *                             changes to the {@link NavController}.
     * @param navController The NavController that supplies the primary menu.
     * @param navListener Notified with the selected item after each destination change.
     */
    public static void setupWithNavController(@NonNull final BottomNavigationView bottomNavigationView,
                                              @NonNull final NavController navController,
                                              @NonNull final NavListener navListener) {
        // A tap whose id is not a destination in the graph returns false, so BottomNavigationView
        // does not mark that item selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        return onNavDestinationSelected(item, navController);
                    }
                });
        // The destination listener captures only this weak reference, so the NavController does
        // not keep the view alive. Once the view is collected, the listener unregisters itself on
        // the next change.
        final WeakReference<BottomNavigationView> weakReference =
                new WeakReference<>(bottomNavigationView);
        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public void onDestinationChanged(@NonNull NavController controller,
                                             @NonNull NavDestination destination, @Nullable Bundle arguments) {
                BottomNavigationView view = weakReference.get();
                if (view == null) {
                    navController.removeOnDestinationChangedListener(this);
                    return;
                }
                Menu menu = view.getMenu();
                // Starts as the discover item so that a destination matching no menu item still
                // colors and reports discover. The loop does not break, so if several items match,
                // the last in menu order wins.
                MenuItem curItem = menu.findItem(R.id.navigation_discover);
                for (int h = 0, size = menu.size(); h < size; h++) {
                    MenuItem item = menu.getItem(h);
                    if (matchDestination(destination, item.getItemId())) {
                        item.setChecked(true);
                        curItem = item;
                    }
                }

                // The label must be set before applyNavColors, because setTitle with a plain
                // string resource would wipe the color span that applyNavColors puts on the
                // account title when account is current.
                applyAccountNavLabel(weakReference);
                applyNavColors(view, curItem);
                applyAccountNavIcon(weakReference);
                navListener.onDestinationChanged(curItem);
                applyNavIndicators(weakReference);
            }
        });
    }

    /**
     * Shows the sign-in title unless both the stored "username" and "pk" are non-empty; a missing
     * key reads as "" and counts as signed out.
     */
    public static void applyAccountNavLabel(WeakReference<BottomNavigationView
            > weakReference) {
        BottomNavigationView view = weakReference.get();
        SharedPreferences prefs = view.getContext().getSharedPreferences(
                "forchildren_preferences", Context.MODE_PRIVATE);
        MenuItem account = view.getMenu().findItem(R.id.navigation_account);

        String email = prefs.getString("username", "");
        String userId = prefs.getString("pk", "");
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(userId)) {
            account.setTitle(R.string.action_sign_in);
        }
        else {
            account.setTitle(R.string.Account);
        }
    }

    /**
     * With no usable "turl" (missing, empty, or the literal text "null"), the default account
     * drawable is used. Otherwise the image is loaded through Picasso and a CircleTransform. The
     * transform is built with 7 and white when the account tab is selected, and with 0 and null
     * otherwise.
     */
    public static void applyAccountNavIcon(final WeakReference<BottomNavigationView
            > weakReference) {
        BottomNavigationView view = weakReference.get();
        SharedPreferences prefs = view.getContext().getSharedPreferences(
                "forchildren_preferences", Context.MODE_PRIVATE);

        String turl = prefs.getString("turl", null);
        if (turl == null || turl.equals("") || turl.equals("null")) {
            view.getMenu().findItem(R.id.navigation_account).setIcon(R.drawable.menu_account);
            return;
        }

        CircleTransform transform = new CircleTransform(0, null);
        if (view.getSelectedItemId() == R.id.navigation_account) {
            Resources res = view.getResources();
            transform = new CircleTransform(7, res.getColor(R.color.white));
        }

        Picasso.get().load(turl).transform(transform).into(accountIconTarget = new Target() {
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                weakReference.get().getMenu().findItem(R.id.navigation_account).setIcon(
                        R.drawable.menu_account);
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                BottomNavigationView view = weakReference.get();
                // Wrapping with the view's Resources makes the drawable use the display's density.
                Drawable dr = new BitmapDrawable(view.getResources(), bitmap);

                view.getMenu().findItem(R.id.navigation_account).setIcon(dr);
            }
        });
    }

    /**
     * First resets every title to its plain text, which removes the span left by the previous
     * selection. Then only the given item is colored: discover orange, learn yellow, connect blue,
     * downloads and account white, any other id grey.
     */
    public static void applyNavColors(final BottomNavigationView bottomNavigationView,
                                       MenuItem item) {
        Menu menu = bottomNavigationView.getMenu();
        for (int h = 0; h < menu.size(); h++) {
            MenuItem navItem = menu.getItem(h);
            navItem.setTitle(navItem.toString());
        }

        int colorCode = R.color.grey_150;
        if (item.getItemId() == R.id.navigation_discover) {
            colorCode = R.color.orange_discover;
        }
        else if (item.getItemId() == R.id.navigation_learn) {
            colorCode = R.color.yellow_learn;
        }
        else if (item.getItemId() == R.id.navigation_connect) {
            colorCode = R.color.blue_connect;
        }
        else if (item.getItemId() == R.id.navigation_downloads ||
                item.getItemId() == R.id.navigation_account) {
            colorCode = R.color.white;
        }
        Resources res = bottomNavigationView.getResources();
        int color = res.getColor(colorCode);
        SpannableString s = new SpannableString(item.getTitle());
        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), 0);
        item.setTitle(s);
    }

    /**
     * Handles discover, learn and connect the same way. For each, it compares newestId with
     * lastSeenId under keys built from the server key, e.g. key "x" gives "x-learn-newestId" and
     * "x-learn-lastSeenId". If they differ, a blue badge is shown at the item's top-start; if they
     * match, any badge is removed.
     */
    public static void applyNavIndicators(final WeakReference<BottomNavigationView
            > weakReference) {
        BottomNavigationView view = weakReference.get();

        SharedPreferences prefs = view.getContext().getSharedPreferences(
                "forchildren_preferences", Context.MODE_PRIVATE);

        Resources res = view.getResources();
        int color = res.getColor(R.color.blue_connect);

        // An absent value reads as "", which is not valid JSON. That case, and any unparsable
        // value, returns before touching badges, so existing badges stay as they were.
        String stringJSON = prefs.getString("newest_additions", "");
        JSONObject additions = null;
        try {
            additions = new JSONObject(stringJSON);
        }
        catch (JSONException e) {
            return;
        }

        CountryUtility.Servers currentServer =
                CountryUtility.getServerForKey(prefs.getString("pref_server", null));
        // Without a known server, badges are likewise left unchanged.
        if (currentServer == null) {
            return;
        }

        MenuItem discover = view.getMenu().findItem(R.id.navigation_discover);
        // optString yields "" for a missing key, so a section with neither key stored compares
        // equal and loses its badge.
        String newestId = additions.optString(currentServer.key() +
                "-discover-" + "newestId");
        String lastSeen = additions.optString(currentServer.key() +
                "-discover-" + "lastSeenId");
        if (!newestId.equals(lastSeen)) {
            BadgeDrawable badge = view.getOrCreateBadge(discover.getItemId());
            badge.setBackgroundColor(color);
            badge.setBadgeGravity(Gravity.START | Gravity.TOP);
            badge.setHorizontalOffset(-18);
        }
        else {
            view.removeBadge(discover.getItemId());
        }

        MenuItem learn = view.getMenu().findItem(R.id.navigation_learn);
        newestId = additions.optString(currentServer.key() +
                "-learn-" + "newestId");
        lastSeen = additions.optString(currentServer.key() +
                "-learn-" + "lastSeenId");
        if (!newestId.equals(lastSeen)) {
            BadgeDrawable badge = view.getOrCreateBadge(learn.getItemId());
            badge.setBackgroundColor(color);
            badge.setBadgeGravity(Gravity.START | Gravity.TOP);
            badge.setHorizontalOffset(-18);
        }
        else {
            view.removeBadge(learn.getItemId());
        }

        MenuItem connect = view.getMenu().findItem(R.id.navigation_connect);
        newestId = additions.optString(currentServer.key() +
                "-connect-" + "newestId");
        lastSeen = additions.optString(currentServer.key() +
                "-connect-" + "lastSeenId");
        if (!newestId.equals(lastSeen)) {
            BadgeDrawable badge = view.getOrCreateBadge(connect.getItemId());
            badge.setBackgroundColor(color);
            badge.setBadgeGravity(Gravity.START | Gravity.TOP);
            badge.setHorizontalOffset(-18);
        }
        else {
            view.removeBadge(connect.getItemId());
        }
    }

    /**
     * Does nothing when the activity has no support action bar. The logo URL is stored under
     * "logo_" plus the current server key and is loaded into the caller's target. With no server,
     * no stored URL or no target, the bundled default logo is set instead. The title is hidden so
     * only the logo shows.
     */
    public static void setupActionBar(AppCompatActivity activity, Target headerImageTarget) {
        ActionBar appBar = activity.getSupportActionBar();
        if (appBar != null) {
            SharedPreferences prefs = activity.getSharedPreferences(
                    "forchildren_preferences", Context.MODE_PRIVATE);
            String logoURL = null;
            CountryUtility.Servers server =
                    CountryUtility.getServerForKey(prefs.getString("pref_server", null));
            if (server != null) {
                logoURL = prefs.getString("logo_" + server.key(), null);
            }
            if (!TextUtils.isEmpty(logoURL) && headerImageTarget != null) {
                Picasso.get().load(logoURL).into(headerImageTarget);
            }
            else {
                appBar.setLogo(R.mipmap.default_logo);
            }
            appBar.setDisplayUseLogoEnabled(true);
            appBar.setDisplayShowHomeEnabled(true);
            appBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Determines whether a <code>destination</code> is valid for the menu <code>item</code>.
     *
     * @param destination The NavDestination to match to the MenuItem
     * @param menuId The ID of the MenuItem to match against
     * @return True if the destination matches the menu item.
     */
    public static boolean matchDestination(@NonNull NavDestination destination, @IdRes int menuId) {
        // Climbs parent graphs until an id equals menuId or the root is reached. For example, a
        // destination inside a nested graph whose id is menuId matches that item.
        NavDestination currentDestination = destination;
        while (currentDestination.getId() != menuId && currentDestination.getParent() != null) {
            currentDestination = currentDestination.getParent();
        }
        return currentDestination.getId() == menuId;
    }
}
