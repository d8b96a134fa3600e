/*
 * Drives the account tab of the running app through sign-in, Facebook sign-in, registration,
 * password reset, profile update, server switch and logout. Each test seeds shared preferences and
 * the replies for the server commands it needs, builds MainActivity, and selects the account tab.
 * It then acts on the current screen's views through small helpers. It checks the request
 * parameters recorded by sent, the stored preference keys, the dialogs shown and the tab title.
 * The helpers read the current screen from the nav host each time they are called, so they keep
 * working after a navigation replaces the fragment.
 */
package com.jalsaza.forchildren.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalsaza.forchildren.AppTest;
import com.jalsaza.forchildren.MainActivity;
import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.app.CountryUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Inherits prefs, server, answer, sent, waitFor and settle from AppTest; the tests here use answer
 * to give the reply for a command and sent to read back the parameters of each request made for
 * it.
 */
public class AccountTest extends AppTest {

    /**
     * Login and update reply for the test account. Its id 7 and key k7 are what signedIn stores as
     * "ai" and "pk", so a sign-in through the server and a seeded session leave the same stored
     * values.
     */
    private static final String ASHA = "{\"result\": {\"first_name\": \"Asha\", \"last_name\": \"Perera\", \"email\": \"asha@example.org\","
            + " \"id\": 7, \"moodle_id\": null, \"thumbnail\": null, \"organization\": null, \"key\": \"k7\", \"training_role\": null}}";

    /**
     * Set by openAccountTab; kept so a test can drive the activity's lifecycle.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Seeds the stored session with the same keys that sign-in writes, so the account tab opens on
     * AccountFragment without a server call.
     */
    private void signedIn() {
        prefs.edit().putString("username", "asha@example.org").putString("pk", "k7").putString("ai", "7")
                .putString("email", "asha@example.org").putString("fn", "Asha").putString("ln", "Perera").commit();
    }

    /**
     * Gives empty results for the home screen's three document commands and pins the server to
     * "en" before building the activity; the later answer and sent keys use those command names.
     * Tests that call answer for the account commands must do so before this runs.
     */
    private Fragment openAccountTab() throws InterruptedException {
        answer("document/get_categories", "{\"result\": []}");
        answer("document/get_trending", "{\"result\": []}");
        answer("document/get_popular", "{\"result\": []}");
        prefs.edit().putString("pref_server", "en").commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_account);
        // Which screen appears depends on whether signedIn ran first. The view must also exist,
        // because every helper below calls getView and would throw on null.
        waitFor(() -> (fragment() instanceof LoginFragment || fragment() instanceof AccountFragment) && fragment().getView() != null);
        return fragment();
    }

    /**
     * The nav host's primary navigation fragment is the screen now shown; it changes on every
     * navigation, so callers must not cache it across one.
     */
    private Fragment fragment() {
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Polls rather than asserting once, because navigation and the view's creation finish
     * asynchronously after a click or reply.
     */
    private void shows(Class<? extends Fragment> screen) throws InterruptedException {
        waitFor(() -> screen.isInstance(fragment()) && fragment().getView() != null);
    }

    private void type(int id, String text) {
        ((EditText) fragment().getView().findViewById(id)).setText(text);
    }

    private void click(int id) {
        fragment().getView().findViewById(id).performClick();
    }

    /**
     * Returns null when the field has no error set, which the validation test relies on.
     */
    private CharSequence error(int id) {
        return ((EditText) fragment().getView().findViewById(id)).getError();
    }

    /**
     * Waits for the most recent dialog to be showing, then reads one text view from it: alertTitle
     * for titled dialogs, android.R.id.message for message dialogs.
     */
    private String dialogText(int id) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * The account tab's label follows the session: "Account" once signed in, "Sign in" after
     * logout.
     */
    private String accountTabTitle() {
        return ((BottomNavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.navigation_account).getTitle().toString();
    }

    /** Opens another screen over this one, which keeps the fragment but destroys its view. */
    private void leave() {
        NavHostFragment.findNavController(fragment()).navigate(R.id.navigation_discover);
        // Runs the navigation now rather than later, so the old screen's view is already gone when
        // the pending server reply arrives.
        fragment().getParentFragmentManager().executePendingTransactions();
    }

    private void signIn(String email, String password) {
        type(R.id.inpEmail, email);
        type(R.id.inpPassword, password);
        click(R.id.btnLogin);
    }

    @Test
    public void signInStoresTheAccountAndShowsIt() throws Exception {
        answer("account/login", ASHA);
        openAccountTab();

        signIn("asha@example.org", "children");
        shows(AccountFragment.class);

        // The first recorded request for the command; the assertions after it cover the form
        // fields and the stored session.
        Map<String, String> sent = sent("account/login").get(0);
        assertEquals("asha@example.org", sent.get("email"));
        assertEquals("children", sent.get("password"));
        assertEquals("7", prefs.getString("ai", null));
        assertEquals("k7", prefs.getString("pk", null));
        assertEquals("asha@example.org", prefs.getString("username", null));
        assertEquals("Asha", ((EditText) fragment().getView().findViewById(R.id.inpFirstName)).getText().toString());
        assertEquals("Account", accountTabTitle());
    }

    @Test
    public void facebookSignInRunsUpToTheSdkAndSignsInWithItsToken() throws Exception {
        answer("account/login", ASHA);
        LoginFragment login = (LoginFragment) openAccountTab();

        click(R.id.btnFacebook);
        // Only the launch of the SDK's activity is checked; no SDK result is delivered.
        assertEquals("com.facebook.FacebookActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Stands in for the SDK callback, passing a token, an expiry text, the Facebook id, the
        // name and the email; the sign-in request must then carry the token and id.
        login.onFaceBookLogin("fb-token", "Mon Jan 01 00:00:00 UTC 2030", "1001", "Asha Perera", "asha@example.org");
        shows(AccountFragment.class);

        Map<String, String> sent = sent("account/login").get(0);
        assertEquals("fb-token", sent.get("facebook_token"));
        assertEquals("1001", sent.get("facebook_id"));
        assertEquals("asha@example.org", sent.get("email"));
        assertEquals("k7", prefs.getString("pk", null));
    }

    @Test
    public void registerCreatesTheAccount() throws Exception {
        answer("account/create", "{\"result\": true}");
        openAccountTab();
        click(R.id.btnRegister);
        shows(RegisterFragment.class);

        type(R.id.inpFirstName, "Ravi");
        type(R.id.inpLastName, "Kumar");
        type(R.id.inpEmail, "ravi@example.org");
        type(R.id.inpPassword, "secret1");
        type(R.id.inpPasswordConfirm, "secret1");
        click(R.id.btnRegister);

        // The success dialog comes first, then the register screen returns to LoginFragment.
        assertEquals("Account created", dialogText(R.id.alertTitle));
        shows(LoginFragment.class);
        Map<String, String> sent = sent("account/create").get(0);
        assertEquals("Ravi", sent.get("first_name"));
        assertEquals("ravi@example.org", sent.get("email"));
        assertEquals("secret1", sent.get("password"));
    }

    @Test
    public void resetPasswordAsksTheServerToSendTheEmail() throws Exception {
        answer("account/reset_password", "{\"result\": true}");
        openAccountTab();
        click(R.id.btnForgotPassword);
        shows(ForgotPasswordFragment.class);

        type(R.id.inpEmail, "asha@example.org");
        click(R.id.btnSend);

        assertEquals("Email sent", dialogText(R.id.alertTitle));
        shows(LoginFragment.class);
        assertEquals("asha@example.org", sent("account/reset_password").get(0).get("email"));
    }

    @Test
    public void profileUpdateStoresTheNewName() throws Exception {
        // The reply carries the same new first name that is typed, so the stored "fn" is "Ashani"
        // whichever of the two it is taken from.
        answer("account/update", ASHA.replace("\"Asha\"", "\"Ashani\""));
        signedIn();
        openAccountTab();
        shows(AccountFragment.class);

        type(R.id.inpFirstName, "Ashani");
        click(R.id.btnUpdate);

        assertEquals("Your profile has been updated.", dialogText(android.R.id.message));
        Map<String, String> sent = sent("account/update").get(0);
        assertEquals("Ashani", sent.get("first_name"));
        assertEquals("7", sent.get("id"));
        assertEquals("k7", sent.get("key"));
        assertEquals("Ashani", prefs.getString("fn", null));
        // A plain profile update must not sign in again; only the server switch below adds a login
        // call.
        assertTrue(sent("account/login").isEmpty());
    }

    @Test
    public void serverSwitchSignsInOnTheNewServerAndLoadsItsLanguage() throws Exception {
        answer("account/login", ASHA);
        answer("account/update", ASHA);
        signedIn();
        openAccountTab();
        shows(AccountFragment.class);

        // The server picker is an AutoCompleteTextView. Its item listener is called directly with
        // a throwaway ListView on the same adapter, standing in for the dropdown list it expects
        // as its parent.
        AutoCompleteTextView select = fragment().getView().findViewById(R.id.selectServer);
        ListView list = new ListView(main);
        list.setAdapter(select.getAdapter());
        // Position and id are both the index of the Tamil server in the language choices, so the
        // listener sees the row the user would tap.
        int tamil = CountryUtility.getLanguageChoices().indexOf(CountryUtility.Servers.TA);
        select.getOnItemClickListener().onItemClick(list, select, tamil, tamil);
        click(R.id.btnUpdate);
        // The success message is expected in the new server's language rather than the English
        // text seen in the plain update test.
        assertEquals("உங்கள் சுயவிவரம் புதுப்பிக்கப்பட்டது.", dialogText(android.R.id.message));

        // Switching servers signs in on the new server with the stored key, then sends the update
        // with both server and language set to "ta".
        Map<String, String> login = sent("account/login").get(0);
        assertEquals("ta", login.get("server"));
        assertEquals("asha@example.org", login.get("email"));
        assertEquals("k7", login.get("key"));
        Map<String, String> update = sent("account/update").get(0);
        assertEquals("ta", update.get("server"));
        assertEquals("ta", update.get("language"));
        assertEquals("ta", prefs.getString("pref_server", null));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "ta".equals(prefs.getString("app_language", null)));
    }

    @Test
    public void logoutClearsTheAccountAndGoesBackToSignIn() throws Exception {
        signedIn();
        openAccountTab();
        shows(AccountFragment.class);

        click(R.id.btnLogout);
        shows(LoginFragment.class);

        // Logout overwrites the session keys rather than removing them: empty strings for username
        // and pk, and "0" for the account id.
        assertEquals("", prefs.getString("username", null));
        assertEquals("", prefs.getString("pk", null));
        assertEquals("0", prefs.getString("ai", null));
        assertEquals("Sign in", accountTabTitle());
    }

    @Test
    public void signInChecksTheEmailAndPasswordBeforeCallingTheServer() throws Exception {
        // Each failed attempt must set a field error and send nothing; settle lets any request
        // that was started reach the server before the final check.
        openAccountTab();

        // An empty password is "required"; four characters are "too short", so five characters
        // ("abcde") pass the password check.
        signIn("asha@example.org", "");
        assertEquals("This field is required", error(R.id.inpPassword).toString());

        signIn("asha@example.org", "abcd");
        assertEquals("This password is too short", error(R.id.inpPassword).toString());

        // Once the password passes, its error is cleared to null. An address with no dot after the
        // @, or one with no @ at all, is rejected.
        signIn("asha@example", "abcde");
        assertNull(error(R.id.inpPassword));
        assertEquals("This email address is invalid", error(R.id.inpEmail).toString());

        signIn("asha.example.org", "abcde");
        assertEquals("This email address is invalid", error(R.id.inpEmail).toString());

        settle();
        assertTrue(sent("account/login").isEmpty());
    }

    @Test
    public void registerRejectsAMissingPasswordOrPasswordsThatDoNotMatch() throws Exception {
        // Unlike sign-in, registration reports a missing password as "too short" rather than
        // "required".
        openAccountTab();
        click(R.id.btnRegister);
        shows(RegisterFragment.class);

        type(R.id.inpEmail, "ravi@example.org");
        click(R.id.btnRegister);
        assertEquals("This password is too short", error(R.id.inpPassword).toString());

        type(R.id.inpPassword, "secret1");
        type(R.id.inpPasswordConfirm, "secret2");
        click(R.id.btnRegister);

        // A mismatch is reported on the first password field, not on the confirmation field.
        assertEquals("The passwords do not match", error(R.id.inpPassword).toString());
        settle();
        assertTrue(sent("account/create").isEmpty());
    }

    @Test
    public void aFailedSignInShowsTheServersMessageOrTheConnectionFailure() throws Exception {
        // An error reply shows its text in a message dialog, keeps the login screen and stores no
        // key; the default "" in the check stands for "never written".
        answer("account/login", "{\"error\": \"The password is incorrect.\"}");
        openAccountTab();

        signIn("asha@example.org", "wrong-password");
        assertEquals("The password is incorrect.", dialogText(android.R.id.message));
        assertTrue(fragment() instanceof LoginFragment);
        assertEquals("", prefs.getString("pk", ""));

        ShadowDialog.getLatestDialog().dismiss();
        // With the server stopped the request cannot connect, and a fixed connection message is
        // shown instead.
        server.shutdown();
        signIn("asha@example.org", "children");
        assertEquals("The server could not be reached. Please check your connection and try again.",
                dialogText(android.R.id.message));
        assertTrue(fragment() instanceof LoginFragment);
    }

    @Test
    public void aRegistrationThatEndsAfterTheScreenIsLeftDoesNotCrash() throws Exception {
        answer("account/create", "{\"result\": true}");
        openAccountTab();
        click(R.id.btnRegister);
        shows(RegisterFragment.class);
        type(R.id.inpEmail, "ravi@example.org");
        type(R.id.inpPassword, "secret1");
        type(R.id.inpPasswordConfirm, "secret1");
        click(R.id.btnRegister);
        leave();
        waitFor(() -> !sent("account/create").isEmpty());
        settle();
    }

    @Test
    public void anUpdateThatEndsAfterTheScreenIsLeftIsStillShownAndStored() throws Exception {
        answer("account/update", ASHA.replace("\"Asha\"", "\"Ashani\""));
        signedIn();
        openAccountTab();
        shows(AccountFragment.class);
        type(R.id.inpFirstName, "Ashani");
        click(R.id.btnUpdate);
        leave();
        assertEquals("Your profile has been updated.", dialogText(android.R.id.message));
        assertEquals("Ashani", prefs.getString("fn", null));
    }

    @Test
    public void editsNotYetSavedSurviveLeavingTheAppAndComingBack() throws Exception {
        signedIn();
        openAccountTab();
        shows(AccountFragment.class);

        type(R.id.inpFirstName, "Ashani");
        // Moves the same activity through background and foreground without recreating it; text
        // typed but not saved must still be in the field.
        controller.pause().stop().restart().start().resume();

        assertEquals("Ashani", ((EditText) fragment().getView().findViewById(R.id.inpFirstName)).getText().toString());
    }

    @Test
    public void theAccountTabShowsTheStoredAvatar() throws Exception {
        // An 8×8 PNG written to a temp file. Its file URL stored as "turl" is what the account
        // tab's icon loads, so an icon width of 8 shows that this image was used.
        File avatar = File.createTempFile("avatar", ".png");
        avatar.deleteOnExit();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", avatar);
        signedIn();
        prefs.edit().putString("pref_server", "en").putString("turl", avatar.toURI().toString()).commit();
        // Built without selecting the account tab: the avatar is expected on the bottom navigation
        // icon of the home screen.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Picasso holds its targets weakly: a collection while the avatar loads must not lose it.
        System.gc();
        MenuItem account = ((BottomNavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.navigation_account);
        waitFor(() -> ((BitmapDrawable) account.getIcon()).getBitmap().getWidth() == 8);
    }
}
