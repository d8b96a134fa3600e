package com.jalsaza.forchildren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BadgesTest extends AppTest {

    @Test
    public void aTabIsBadgedWhenItsNewestAdditionIsUnseen() throws Exception {
        // Newest ids learn 2 and connect 7 against last seen learn 1 and connect 7, so learn is
        // badged and connect is not.
        answer("general/get_newest_additions", "{\"result\": {\"discover\": \"9\", \"learn\": \"2\", \"connect\": \"7\"}}");
        answer("document/get_trending", "{\"result\": []}");
        prefs.edit().putString("pref_server", "en")
                .putString("newest_additions", "{\"en-learn-lastSeenId\": \"1\", \"en-connect-lastSeenId\": \"7\"}")
                .commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        // Before the fetch, the tabs are badged from the stored ids alone; they are redrawn once it is stored.
        waitFor(() -> prefs.getString("newest_additions", "").contains("en-learn-newestId"));
        // Lets the tabs be redrawn from the stored ids before the badges are read.
        settle();
        assertNotNull(nav.getBadge(R.id.navigation_learn));

        // Connect's newest addition has been seen; the newest ids are stored, the last seen kept.
        assertNull(nav.getBadge(R.id.navigation_connect));
        JSONObject stored = new JSONObject(prefs.getString("newest_additions", ""));
        // The newest id from the fetch is stored while the last seen id stays as it was.
        assertEquals("2", stored.getString("en-learn-newestId"));
        assertEquals("1", stored.getString("en-learn-lastSeenId"));
    }
}
