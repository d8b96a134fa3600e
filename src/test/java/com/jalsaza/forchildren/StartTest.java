/*
 * Checks the app's start flow against AppTest's mock server. SplashActivity opens the landing
 * screen until "pref_server" is stored, and opens Main afterwards. Picking a server on the landing
 * screen fetches and stores its logo, and confirming stores the server and language and opens
 * Main. The landing privacy button opens the EN privacy URL, and a stored session is refreshed
 * through "account/get" when the application starts. Each test inspects the next started intent
 * through Robolectric's shadow instead of running that activity.
 */
package com.jalsaza.forchildren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;

import com.jalsaza.forchildren.app.CountryUtility;
import com.jalsaza.forchildren.ui.landing.LandingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

public class StartTest extends AppTest {

    /**
     * Takes the activity through setup (create, start, resume) and returns the class name of the
     * first activity it started; this throws if it started none.
     */
    private String startedBy(Class<? extends Activity> activity) {
        Activity started = Robolectric.buildActivity(activity).setup().get();
        Intent next = shadowOf(started).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void splashOpensLandingUntilAServerIsStored() {
        // Preferences are still empty here, so the splash goes to the landing screen.
        assertEquals(LandingActivity.class.getName(), startedBy(SplashActivity.class));

        // commit writes synchronously, so the second splash already sees the stored server.
        prefs.edit().putString("pref_server", "en").commit();
        assertEquals(MainActivity.class.getName(), startedBy(SplashActivity.class));
    }

    @Test
    public void choosingAServerStoresItFetchesItsLogoAndOpensMain() throws Exception {
        // The logo URL points back at the mock server itself.
        answer("general/get_logo", "{\"result\": \"" + server.url("/ta/files/logo.png") + "\"}");
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();

        AutoCompleteTextView select = landing.findViewById(R.id.selectServer);
        // Wraps the adapter in a ListView so the click listener gets a parent that holds the
        // items; the Tamil index serves as both position and id.
        ListView list = new ListView(landing);
        list.setAdapter(select.getAdapter());
        int tamil = CountryUtility.getLanguageChoices().indexOf(CountryUtility.Servers.TA);
        select.getOnItemClickListener().onItemClick(list, select, tamil, tamil);
        // The logo fetch runs in the background, so this waits until its result is stored.
        waitFor(() -> prefs.getString("logo_ta", null) != null);
        assertEquals("உறுதிசெய்", ((Button) landing.findViewById(R.id.btnConfirm)).getText().toString());

        landing.findViewById(R.id.btnConfirm).performClick();

        assertEquals("ta", prefs.getString("pref_server", null));
        assertEquals("ta", prefs.getString("app_language", null));
        assertEquals(server.url("/ta/files/logo.png").toString(), prefs.getString("logo_ta", null));
        assertEquals(MainActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePrivacyPolicyOpensInTheBrowser() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();

        landing.findViewById(R.id.btnPrivacy).performClick();

        Intent browser = shadowOf(landing).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(CountryUtility.Servers.EN.privacyUrl()), browser.getData());
    }

    @Test
    public void aStoredSessionIsRefreshedFromTheServerAtStart() throws Exception {
        // A stored session: ai is later sent as "id" and pk as "key".
        prefs.edit().putString("pref_server", "en").putString("username", "asha@example.org").putString("pk", "k1")
                .putString("ai", "1").putString("fn", "A").commit();
        answer("account/get", "{\"result\": {\"first_name\": \"Asha\", \"last_name\": \"Perera\", \"email\": \"asha@example.org\","
                + " \"id\": 1, \"moodle_id\": 5, \"thumbnail\": null, \"organization\": null, \"key\": \"k2\", \"training_role\": null}}");

        // Running the application's onCreate again starts the session refresh against the mock
        // server.
        RuntimeEnvironment.getApplication().onCreate();

        waitFor(() -> "Asha".equals(prefs.getString("fn", null)));
        Map<String, String> get = sent("account/get").get(0);
        assertEquals(Arrays.asList("1", "k1"), Arrays.asList(get.get("id"), get.get("key")));
        // The reply's last_name, key and moodle_id replace the stored ln, pk and moodle_id; k2
        // replaces k1.
        assertEquals(Arrays.asList("Perera", "k2", "5"), Arrays.asList(prefs.getString("ln", null), prefs.getString("pk", null), prefs.getString("moodle_id", null)));
    }
}
