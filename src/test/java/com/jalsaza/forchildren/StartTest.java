package com.jalsaza.forchildren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.jalsaza.forchildren.app.CountryUtility;
import com.jalsaza.forchildren.ui.landing.LandingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    private String startedBy(Class<? extends Activity> activity) {
        Activity started = Robolectric.buildActivity(activity).setup().get();
        Intent next = shadowOf(started).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void splashOpensLandingUntilAServerIsStored() {
        assertEquals(LandingActivity.class.getName(), startedBy(SplashActivity.class));

        prefs.edit().putString("pref_server", "en").commit();
        assertEquals(MainActivity.class.getName(), startedBy(SplashActivity.class));
    }

    @Test
    public void choosingAServerStoresItFetchesItsLogoAndOpensMain() throws Exception {
        answer("general/get_logo", "{\"result\": \"" + server.url("/ta/files/logo.png") + "\"}");
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();

        AutoCompleteTextView select = landing.findViewById(R.id.selectServer);
        ListView list = new ListView(landing);
        list.setAdapter(select.getAdapter());
        int tamil = CountryUtility.getLanguageChoices().indexOf(CountryUtility.Servers.TA);
        select.getOnItemClickListener().onItemClick(list, select, tamil, tamil);
        waitFor(() -> prefs.getString("logo_ta", null) != null);

        landing.findViewById(R.id.btnConfirm).performClick();

        assertEquals("ta", prefs.getString("pref_server", null));
        assertEquals("ta", prefs.getString("app_language", null));
        assertEquals(server.url("/ta/files/logo.png").toString(), prefs.getString("logo_ta", null));
        assertEquals(MainActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }
}
