/*
 * Drives the Learn tab end to end for signed-in account 1. Course categories, the course list,
 * course details and module completion statuses are answered by the API server. A second
 * MockWebServer serves module files, including a small SCORM zip. Tests list, search, filter and
 * sort courses, enrol in one and download it. They step through sections and modules, locked ones
 * included, answer every kind of question with the exact fields sent checked, and queue answers
 * given offline to be sent later. They also follow links from a module page and keep the results
 * of calls that finish after their screen was left. Helpers read the current nav fragment and the
 * module WebView's content, and hold a server's replies on a latch.
 */
package com.jalsaza.forchildren.ui.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import com.jalsaza.forchildren.AppTest;
import com.jalsaza.forchildren.ForChildrenApplication;
import com.jalsaza.forchildren.MainActivity;
import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.models.ApiCallQueue;
import com.jalsaza.forchildren.models.Course;
import com.jalsaza.forchildren.models.CourseModule;
import com.jalsaza.forchildren.models.DaoSession;
import com.jalsaza.forchildren.models.Document;
import com.jalsaza.forchildren.ui.discover.DocumentFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

public class LearnTest extends AppTest {

    /**
     * Left without braces so it can be wrapped as a list entry for get_all_courses and also
     * extended with a sections field for get_course_details.
     */
    private static final String READING = """
            "id": "1", "title": "Reading Together", "summary": "<p>Read with your child.</p>", "category_id": 1,
            "category_sort_order": 1, "sort_order": 1, "section_count": 3, "thumbnail_url": null,
            "thumbnail_landscape_url": null, "filesize": 2000, "is_designed_for_mobile": true""";
    /**
     * A complete object in category 2, Health. Its summary, not its title, contains "wash".
     */
    private static final String HANDS = """
            {"id": "2", "title": "Clean Hands", "summary": "<p>Wash your hands.</p>", "category_id": 2,
             "category_sort_order": 2, "sort_order": 1, "section_count": 1, "thumbnail_url": null,
             "thumbnail_landscape_url": null, "filesize": 300, "is_designed_for_mobile": true}""";
    /**
     * A format string in which each %1$s becomes the files server's base URL. Section 11 holds a
     * page, a SCORM package and a page open only to account 2, and section 12 holds two
     * questionnaire and two lesson questions. Section 13's empty allowed list closes it to account
     * 1, while null leaves a section open. The tests expect q-103-1-1 to go as questionnaire 1,
     * question 1 and be completed as module 103, and l-104-1-2 to go as page 2.
     */
    private static final String SECTIONS = """
            [{"id": "11", "name": "The story", "sort_order": 1, "allowed_account_ids": null, "modules": [
               {"id": "101", "name": "The Little Red Hen", "modname": "page", "sort_order": 1, "completion_tracking": true,
                "content": "<img src=\\"@@PLUGINFILE@@/red-hen.png\\">",
                "files": [{"filename": "red-hen.png", "url": "%1$sred-hen.png", "filesize": 4}]},
               {"id": "102", "name": "Story game", "modname": "scorm", "sort_order": 2, "completion_tracking": true,
                "content": "<p>Download first.</p>",
                "files": [{"filename": "story-game.zip", "url": "%1$sstory-game.zip", "filesize": 300}]},
               {"id": "106", "name": "Answers", "modname": "page", "sort_order": 3, "completion_tracking": true,
                "allowed_account_ids": ["2"], "content": "<p>The answers.</p>"}]},
             {"id": "12", "name": "Questions", "sort_order": 2, "allowed_account_ids": null, "modules": [
               {"id": "q-103-1-1", "name": "Liked", "modname": "questionnaire", "sort_order": 1, "completion_tracking": true,
                "question_type": "textarea", "content": "<p>What did you like?</p>"},
               {"id": "q-103-1-2", "name": "Animals", "modname": "questionnaire", "sort_order": 2, "completion_tracking": true,
                "question_type": "checkbox", "content": "<p>Who would not help?</p>",
                "question_choices": [{"content": "The dog", "choiceid": "1"}, {"content": "The cat", "choiceid": "2"},
                                     {"content": "The cow", "choiceid": "4"}]},
               {"id": "l-104-1-1", "name": "Planted", "modname": "lesson", "sort_order": 3, "completion_tracking": true,
                "question_type": "radio", "content": "<p>Who planted the wheat?</p>",
                "question_choices": [{"content": "The hen", "answerid": "11", "response": "Yes, the hen."},
                                     {"content": "The dog", "answerid": "12", "response": "No, not the dog."}]},
               {"id": "l-104-1-2", "name": "Baked", "modname": "lesson", "sort_order": 4, "completion_tracking": true,
                "question_type": "text", "content": "<p>What did the hen bake?</p>"}]},
             {"id": "13", "name": "For teachers", "sort_order": 3, "allowed_account_ids": [], "modules": [
               {"id": "105", "name": "Notes", "modname": "page", "sort_order": 1, "content": "<p>Teaching notes.</p>"}]}]""";

    /**
     * Serves module files from its own address, apart from the API server.
     */
    private MockWebServer files;
    private DaoSession daoSession;
    /**
     * Kept so that a test can recreate the activity.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void startFiles() throws Exception {
        // Builds in memory a SCORM package whose imsmanifest.xml points to game/start.html. That
        // page calls onConcedeControl on the Android bridge.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("imsmanifest.xml"));
            out.write("<manifest><resources><resource identifier=\"r\" href=\"game/start.html\"/></resources></manifest>".getBytes());
            out.putNextEntry(new ZipEntry("game/start.html"));
            out.write("<script>Android.onConcedeControl()</script>".getBytes());
        }
        files = new MockWebServer();
        files.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Paths ending in story-game.zip get the package. Any other path gets a short
                // body, which is enough for red-hen.png.
                if (request.getPath().endsWith("story-game.zip")) {
                    return new MockResponse().setBody(new Buffer().write(zip.toByteArray()));
                }
                return new MockResponse().setBody("PNG!");
            }
        });
        // Started before the course answers are registered, because SECTIONS needs files.url.
        files.start();
        daoSession = ((ForChildrenApplication) RuntimeEnvironment.getApplication()).getDaoSession();
    }

    @After
    public void stopFiles() throws Exception {
        files.shutdown();
    }

    /** Signs account 1 in, opens the Learn tab and waits for its two courses. */
    private MainActivity startLearn(String enrolled) throws Exception {
        // Account "1" under "ai" is sent as id by the course list, enrolment and completion calls,
        // and "pk" k1 is sent as key.
        prefs.edit().putString("pref_server", "en").putString("username", "asha@example.org").putString("pk", "k1")
                .putString("ai", "1").putString("email", "asha@example.org").putString("fn", "Asha").putString("ln", "P").commit();
        answer("moodle/get_course_categories", "{\"result\": [{\"id\": \"1\", \"title\": \"Reading\", \"position\": 1},"
                + " {\"id\": \"2\", \"title\": \"Health\", \"position\": 2}]}");
        // The enrolled argument is the raw contents of the enrolled array. "2" marks Clean Hands
        // enrolled, "1" marks Reading Together, and "" marks none.
        answer("moodle/get_all_courses", "{\"result\": [{" + READING + "}, " + HANDS + "], \"enrolled\": [" + enrolled + "], \"completed\": []}");
        answer("moodle/get_course_details", "{\"result\": {" + READING + ", \"sections\": " + SECTIONS.formatted(files.url("/")) + "}}");
        // Module 102 arrives completed, so the story section starts at 1 of 3 done.
        answer("moodle/get_module_completion_statuses", "{\"result\": [{\"module_id\": \"102\", \"completed\": true, \"time_completed\": 1700000000}]}");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.navigation_learn).performClick();
        waitFor(() -> titles(main).size() == 2);
        return main;
    }

    private Fragment current(MainActivity main) {
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private RecyclerView recycler(MainActivity main) {
        return current(main).getView().findViewById(R.id.recycler);
    }

    private List<String> titles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        // Returns an empty list while no screen or view exists, so waitFor can poll during
        // navigation.
        RecyclerView recycler = current(main) == null || current(main).getView() == null ? null : recycler(main);
        if (recycler == null) {
            return titles;
        }
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView title = recycler.getChildAt(i).findViewById(R.id.txtTitle);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** Opens Reading Together and waits until its details are stored. */
    private void openCourse(MainActivity main) throws Exception {
        // Row 0 is Reading Together for the enrolled values the tests pass before calling this, ""
        // and "1".
        recycler(main).getChildAt(0).performClick();
        // Waits for the completion statuses request, then settles so its reply is stored.
        waitFor(() -> current(main) instanceof CourseFragment && !sent("moodle/get_module_completion_statuses").isEmpty());
        settle();
    }

    private Button courseButton(MainActivity main) {
        return current(main).getView().findViewById(R.id.btnOpenDownload);
    }

    private void download(MainActivity main) throws Exception {
        // The first click only asks for confirmation. The dialog's positive button starts the
        // download.
        courseButton(main).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on the stored flag, then settles so the screen shows the finished state.
        waitFor(() -> course().isDownloaded());
        settle();
    }

    private Course course() {
        // Loaded again on each call, so it reflects what the app last stored under "1-en".
        return daoSession.getCourseDao().load("1-en");
    }

    private CourseModule module(String idOnServer) {
        return daoSession.getCourseModuleDao().load(idOnServer + "-en");
    }

    /** Shows a module of Reading Together, as its section's list would. */
    private void showModule(MainActivity main, String idOnServer) throws Exception {
        Bundle args = new Bundle();
        args.putString("section_id", module(idOnServer).getSection_id());
        args.putString("module_id", idOnServer + "-en");
        Navigation.findNavController(main, R.id.nav_host_fragment_activity_main).navigate(R.id.subnav_learn_course_module, args);
        // Settling lets the module screen bind before the test reads it.
        settle();
    }

    /** What the module screen shows: the page's HTML, or the address it loaded. */
    private String shown(MainActivity main) {
        ShadowWebView web = shadowOf((WebView) current(main).getView().findViewById(R.id.content));
        // Prefers the HTML handed to loadDataWithBaseURL and falls back to the last loaded URL,
        // which is how the SCORM start page shows.
        return web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : web.getLastLoadedUrl();
    }

    private void next(MainActivity main) {
        current(main).getView().findViewById(R.id.button_next).performClick();
    }

    private void previous(MainActivity main) {
        current(main).getView().findViewById(R.id.button_previous).performClick();
    }

    /** The view of the question input with this tag, once it shows. */
    private View question(MainActivity main, String tag) throws Exception {
        // Input fragments are found by tag in the activity's fragment manager. The wait covers
        // both the fragment and its view.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private void choose(MainActivity main, String tag, int... rows) throws Exception {
        ListView list = question(main, tag).findViewById(R.id.choice_list);
        // Rows are clicked in the given order, and their values are sent in that order. Rows 2
        // then 0 of Animals send "4|1".
        for (int row : rows) {
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        }
    }

    /** Holds this server's answers until the returned latch is counted down. */
    private CountDownLatch hold(MockWebServer held) {
        CountDownLatch release = new CountDownLatch(1);
        Dispatcher answers = held.getDispatcher();
        // The wrapper blocks the server's dispatch thread, which keeps the app's call in flight
        // until the latch is released.
        held.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Waits at most 10 seconds, so a latch never counted down cannot hang the test.
                release.await(10, TimeUnit.SECONDS);
                // After the wait, the request is answered as the wrapped dispatcher would answer
                // it.
                return answers.dispatch(request);
            }
        });
        return release;
    }

    /** Opens the sections of Reading Together over the course screen, which keeps its place. */
    private void showSections(MainActivity main) throws Exception {
        Bundle args = new Bundle();
        args.putString("course_id", "1-en");
        Navigation.findNavController(main, R.id.nav_host_fragment_activity_main).navigate(R.id.subnav_course_sections, args);
        settle();
    }

    private void back(MainActivity main) throws Exception {
        // Pops the top destination as the back arrow would, then settles.
        Navigation.findNavController(main, R.id.nav_host_fragment_activity_main).popBackStack();
        settle();
    }

    private String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has shown or the dialog has no message view.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * With Clean Hands enrolled, it comes first with its Health category and the enrolled label,
     * which Reading Together lacks.
     */
    @Test
    public void listsCoursesEnrolledFirstWithTheirCategory() throws Exception {
        MainActivity main = startLearn("2");

        waitFor(() -> titles(main).equals(Arrays.asList("Clean Hands", "Reading Together"))
                && "Health".equals(((TextView) recycler(main).getChildAt(0).findViewById(R.id.txtCategory)).getText().toString()));
        View hands = recycler(main).getChildAt(0);
        assertEquals(View.VISIBLE, hands.findViewById(R.id.txtEnrolled).getVisibility());
        assertEquals(View.GONE, recycler(main).getChildAt(1).findViewById(R.id.txtEnrolled).getVisibility());
        // The course list request carries the "ai" account as id.
        assertEquals("1", sent("moodle/get_all_courses").get(0).get("id"));
    }

    @Test
    public void searchesFiltersAndSortsTheStoredCourses() throws Exception {
        MainActivity main = startLearn("");
        LearnFragment learn = (LearnFragment) current(main);

        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // "wash" matches only Clean Hands, through its summary.
        search.setQuery("wash", true);
        waitFor(() -> titles(main).equals(Arrays.asList("Clean Hands")));

        // Closing the term and choosing the search item again opens the filter panel with its
        // category list.
        learn.onSearchTermClosed();
        learn.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.action_search));
        settle();
        RecyclerView categories = learn.getView().findViewById(R.id.category_recycler);
        ((CheckBox) categories.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
        // With row 0, Reading, ticked, onSearch(null) runs the filter with no search term and
        // leaves only Reading Together.
        learn.onSearch(null);
        waitFor(() -> titles(main).equals(Arrays.asList("Reading Together")));

        ((CheckBox) categories.getChildAt(0).findViewById(R.id.checkbox)).setChecked(false);
        // With the category unticked again, sort option 1 lists both courses with Clean Hands
        // first.
        learn.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.action_filter));
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitFor(() -> titles(main).equals(Arrays.asList("Clean Hands", "Reading Together")));
    }

    @Test
    public void enrolsInACourse() throws Exception {
        MainActivity main = startLearn("");
        openCourse(main);
        // With enrolled "" the course is not enrolled, so the button offers enrolment.
        assertEquals("Enroll", courseButton(main).getText().toString());

        answer("moodle/enrol_user_in_course", "{\"result\": true}");
        courseButton(main).performClick();
        // The success dialog shows once the enrol reply has been handled.
        waitFor(() -> main.getString(R.string.enroll_success_message).equals(dialogMessage()));

        Map<String, String> enrol = sent("moodle/enrol_user_in_course").get(0);
        // Sent as course_id 1, the "ai" account 1 as id, and the "pk" value as key.
        assertEquals(Arrays.asList("1", "1", "k1"), Arrays.asList(enrol.get("course_id"), enrol.get("id"), enrol.get("key")));
        assertTrue(course().getIsEnrolled());
        // The enrolment is stored and the button moves on to downloading.
        assertTrue(courseButton(main).getText().toString().startsWith("Download"));
    }

    @Test
    public void downloadsACourseAndUnpacksItsScormPackage() throws Exception {
        MainActivity main = startLearn("1");
        openCourse(main);

        download(main);

        // After the download the button opens the course, and the progress bar stands at 100.
        assertEquals("Open", courseButton(main).getText().toString());
        assertEquals(100, ((LinearProgressIndicator) current(main).getView().findViewById(R.id.loadingDeterminate)).getProgress());
        // A page's files land in the module's 101-en folder under the course files directory.
        File page = new File(CourseModule.getCourseFilesDirectory(main, "1-en"), "101-en/red-hen.png");
        assertTrue(page.exists());
        // A processed SCORM module's content splits on "|". Field 1 holds the start page named in
        // imsmanifest.xml, and field 2 holds the path of that page unpacked on disk.
        String[] scorm = module("102").getContent().split("\\|");
        assertEquals("game/start.html", scorm[1]);
        assertTrue(new File(scorm[2]).exists());
        assertTrue(module("102").getIsContentProcessed());
    }

    @Test
    public void opensTheSectionsAndModulesOfADownloadedCourse() throws Exception {
        MainActivity main = startLearn("1");
        openCourse(main);
        download(main);

        courseButton(main).performClick();
        // Open lists all three sections. For teachers appears even though it is closed to this
        // account.
        waitFor(() -> titles(main).equals(Arrays.asList("The story", "Questions", "For teachers")));
        // Module 102 was completed on the server, so the story section counts one of its three
        // modules done.
        assertEquals("1 of 3 done", ((TextView) recycler(main).getChildAt(0).findViewById(R.id.txtStatus)).getText().toString());

        recycler(main).getChildAt(0).performClick();
        waitFor(() -> titles(main).equals(Arrays.asList("The Little Red Hen", "Story game", "Answers")));
        recycler(main).getChildAt(0).performClick();
        waitFor(() -> current(main) instanceof CourseModuleFragment);

        File image = new File(CourseModule.getCourseFilesDirectory(main, "1-en"), "101-en/red-hen.png");
        assertTrue(shown(main).contains("<img src=\"file://" + image.getAbsolutePath() + "\">"));
    }

    @Test
    public void stepsThroughTheModulesAndRoundTheCourse() throws Exception {
        MainActivity main = startLearn("1");
        openCourse(main);
        download(main);
        showModule(main, "101");

        // Next from the page opens the SCORM start page by its file URL. The module navigation bar
        // is hidden while it shows.
        next(main);
        String[] scorm = module("102").getContent().split("\\|");
        assertEquals("file://" + scorm[2], shown(main));
        assertEquals(View.GONE, current(main).getView().findViewById(R.id.module_nav).getVisibility());

        // The package hands control back through the page's "Android" bridge.
        WebView web = current(main).getView().findViewById(R.id.content);
        ((ScormAppInterface) shadowOf(web).getJavascriptInterface("Android")).onConcedeControl();
        // Conceding control moves on to module 106, which is only for account 2, so the locked
        // message shows.
        settle();
        assertTrue(shown(main).contains(main.getString(R.string.moduleLockedMessage)));

        next(main);
        // Next passes the locked module and reaches the first questionnaire question.
        assertTrue(shown(main).contains("What did you like?"));
        previous(main);
        assertTrue(shown(main).contains(main.getString(R.string.moduleLockedMessage)));
        // Two steps back pass the SCORM module and reach the page again.
        previous(main);
        previous(main);
        assertTrue(shown(main).contains("red-hen.png"));

        // Before the first module comes the last one, in the locked section, and after it the first.
        previous(main);
        // The module reached is 105, in For teachers, which is closed to account 1.
        assertTrue(shown(main).contains(main.getString(R.string.moduleLockedMessage)));
        next(main);
        assertTrue(shown(main).contains("red-hen.png"));
    }

    /**
     * Walks the four question modules in order, one of each input kind, and checks both what is
     * shown and each field sent.
     */
    @Test
    public void answersEachKindOfQuestionAndShowsTheLessonsResponses() throws Exception {
        MainActivity main = startLearn("1");
        openCourse(main);
        showModule(main, "q-103-1-1");

        // The first questionnaire reply gives response id 7, which the next questionnaire answer
        // continues.
        answer("moodle/submit_questionnaire_response", "{\"result\": [{\"id\": \"7\"}]}");
        ((EditText) question(main, "questionTextareaInputs").findViewById(R.id.textarea_input)).setText("The bread");
        next(main);
        waitFor(() -> shown(main).contains("Who would not help?"));
        // Rows 2 and 0 are The cow with choiceid 4 and The dog with choiceid 1.
        choose(main, "questionCheckboxInputs", 2, 0);
        next(main);
        waitFor(() -> shown(main).contains("Who planted the wheat?"));

        // With iscorrect 0, the app shows the chosen choice's own response text.
        answer("moodle/submit_lesson_question_response", "{\"result\": {\"retakenum\": \"0\", \"iscorrect\": \"0\", \"responsetext\": null}}");
        // Row 1 is The dog, answerid 12.
        choose(main, "questionRadioInputs", 1);
        next(main);
        waitFor(() -> shown(main).contains("No, not the dog."));
        assertTrue(shown(main).contains("You answered: The dog"));
        // A second Next leaves the response and reaches the text question.
        next(main);
        waitFor(() -> shown(main).contains("What did the hen bake?"));

        // With iscorrect 1 and no response text, the generic correct message shows.
        answer("moodle/submit_lesson_question_response", "{\"result\": {\"retakenum\": \"0\", \"iscorrect\": \"1\", \"responsetext\": null}}");
        ((EditText) question(main, "questionTextInputs").findViewById(R.id.text_input)).setText("bread");
        next(main);
        waitFor(() -> shown(main).contains(main.getString(R.string.genericAnswerCorrect)));

        List<Map<String, String>> questionnaire = sent("moodle/submit_questionnaire_response");
        // The first questionnaire answer has no response id yet, so it is sent empty.
        assertEquals(Arrays.asList("1", "1", "", "The bread"), Arrays.asList(questionnaire.get(0).get("questionnaire_id"),
                questionnaire.get(0).get("question_id"), questionnaire.get(0).get("response_id"), questionnaire.get(0).get("response_value")));
        // The second answer continues response 7 with the chosen choice ids joined by "|".
        assertEquals(Arrays.asList("2", "7", "4|1"), Arrays.asList(questionnaire.get(1).get("question_id"),
                questionnaire.get(1).get("response_id"), questionnaire.get(1).get("response_value")));
        List<Map<String, String>> lesson = sent("moodle/submit_lesson_question_response");
        // The radio answer is sent as the answerid of the chosen row.
        assertEquals(Arrays.asList("1", "1", "", "12"), Arrays.asList(lesson.get(0).get("lesson_id"),
                lesson.get(0).get("page_id"), lesson.get(0).get("response_id"), lesson.get(0).get("response_value")));
        // The typed text is sent for page 2.
        assertEquals(Arrays.asList("2", "0", "bread"), Arrays.asList(lesson.get(1).get("page_id"),
                lesson.get(1).get("response_id"), lesson.get(1).get("response_value")));
    }

    @Test
    public void aCompletedModuleIsSentToTheServerOnce() throws Exception {
        MainActivity main = startLearn("1");
        openCourse(main);
        // Module 102 is already completed for account 1 from the statuses.
        assertTrue(module("102").isCompleted("1"));
        showModule(main, "101");

        answer("moodle/mark_module_complete", "{\"result\": true}");
        // Leaving page 101 with Next marks it complete on the server.
        next(main);
        waitFor(() -> !sent("moodle/mark_module_complete").isEmpty());
        Map<String, String> mark = sent("moodle/mark_module_complete").get(0);
        // Sent with the "ai" account as id, the "pk" value as key, and the course and module
        // server ids.
        assertEquals(Arrays.asList("1", "k1", "1", "101"), Arrays.asList(mark.get("id"), mark.get("key"), mark.get("course_id"), mark.get("module_id")));
        assertTrue(module("101").isCompleted("1"));
        // Completion is stored per account, so for account 2 the module stays open.
        assertFalse(module("101").isCompleted("2"));

        // Returning to 101 and leaving it again must not send a second completion.
        previous(main);
        next(main);
        settle();
        assertEquals(1, sent("moodle/mark_module_complete").size());
    }

    @Test
    public void lockedSectionsAndModulesStayClosed() throws Exception {
        MainActivity main = startLearn("1");
        openCourse(main);
        Bundle args = new Bundle();
        args.putString("course_id", "1-en");
        Navigation.findNavController(main, R.id.nav_host_fragment_activity_main).navigate(R.id.subnav_course_sections, args);
        waitFor(() -> titles(main).size() == 3);
        // For teachers has an empty allowed list, so for account 1 it shows Locked.
        assertEquals("Locked", ((TextView) recycler(main).getChildAt(2).findViewById(R.id.txtStatus)).getText().toString());

        // Clicking it only shows the locked dialog and leaves the sections list in place.
        recycler(main).getChildAt(2).performClick();
        assertEquals(main.getString(R.string.sectionLockedMessage), dialogMessage());
        assertTrue(current(main) instanceof CourseSectionsFragment);

        recycler(main).getChildAt(0).performClick();
        waitFor(() -> titles(main).size() == 3 && current(main) instanceof CourseSectionModulesFragment);
        // Row 2 is Answers, which only account 2 may open.
        recycler(main).getChildAt(2).performClick();
        assertEquals(main.getString(R.string.moduleLockedMessage), dialogMessage());
        assertTrue(current(main) instanceof CourseSectionModulesFragment);

        // Reached with Next, a locked module shows why, and leaving it doesn't complete it.
        answer("moodle/mark_module_complete", "{\"result\": true}");
        // Shown directly, 106 displays the locked message instead of its content.
        showModule(main, "106");
        assertTrue(shown(main).contains(main.getString(R.string.moduleLockedMessage)));
        next(main);
        settle();
        assertTrue(shown(main).contains("What did you like?"));
        // Leaving a locked module with Next sends no completion.
        assertTrue(sent("moodle/mark_module_complete").isEmpty());
    }

    @Test
    public void aCompletedQuestionnaireResponseIsNotContinued() throws Exception {
        MainActivity main = startLearn("1");
        openCourse(main);
        showModule(main, "q-103-1-1");

        // completion "1" in the first reply marks that response as finished.
        answer("moodle/submit_questionnaire_response", "{\"result\": [{\"completion\": \"1\", \"id\": \"7\"}]}");
        ((EditText) question(main, "questionTextareaInputs").findViewById(R.id.textarea_input)).setText("The bread");
        next(main);
        waitFor(() -> shown(main).contains("Who would not help?"));
        choose(main, "questionCheckboxInputs", 0);
        next(main);
        waitFor(() -> sent("moodle/submit_questionnaire_response").size() == 2);

        // The next answer therefore starts a new response with an empty id instead of continuing
        // 7.
        assertEquals("", sent("moodle/submit_questionnaire_response").get(1).get("response_id"));
    }

    /** Answers the questionnaire's two questions while the server can't be reached; returns its dispatcher. */
    private Dispatcher answerOffline(MainActivity main) throws Exception {
        // Opens the first question while the server still answers. After that, every request has
        // its connection dropped.
        showModule(main, "q-103-1-1");
        Dispatcher online = server.getDispatcher();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
            }
        });
        ((EditText) question(main, "questionTextareaInputs").findViewById(R.id.textarea_input)).setText("The bread");
        next(main);
        waitFor(() -> shown(main).contains("Who would not help?"));
        choose(main, "questionCheckboxInputs", 0);
        next(main);
        waitFor(() -> shown(main).contains("Who planted the wheat?"));
        // Settling lets the failed calls reach the queue before the caller reads it.
        settle();
        return online;
    }

    @Test
    public void answersGivenOfflineAreQueuedAndSentLater() throws Exception {
        MainActivity main = startLearn("1");
        openCourse(main);
        Dispatcher online = answerOffline(main);
        List<ApiCallQueue> queued = daoSession.getApiCallQueueDao().loadAll();
        // The last queued call, the checkbox answer, holds response_id=placeholder. When the queue
        // runs, it is sent with the id from the first answer's reply.
        assertTrue(queued.get(queued.size() - 1).getParams().contains("response_id=placeholder"));

        server.setDispatcher(online);
        answer("moodle/submit_questionnaire_response", "{\"result\": [{\"id\": \"9\"}]}");
        answer("moodle/mark_module_complete", "{\"result\": true}");
        // Starts sending the queue directly instead of waiting for a tab change.
        main.startApiCallQueue();
        waitFor(() -> daoSession.getApiCallQueueDao().count() == 0);

        List<Map<String, String>> answers = sent("moodle/submit_questionnaire_response");
        // The first answer goes with an empty id, and the second with 9, taken from the first
        // reply.
        assertEquals(Arrays.asList("", "9"), Arrays.asList(answers.get(0).get("response_id"), answers.get(1).get("response_id")));
        // The checkbox answer sends choiceid 1, which is row 0, The dog.
        assertEquals("1", answers.get(1).get("response_value"));
        // Completing the questionnaire module sends module 103.
        assertEquals("103", sent("moodle/mark_module_complete").get(0).get("module_id"));
    }

    @Test
    public void aQueuedAnswerWhoseFirstAnswerBroughtNoIdIsSentWithAnEmptyOne() throws Exception {
        MainActivity main = startLearn("1");
        openCourse(main);
        // The online dispatcher is restored at once, and the first queued answer now gets an error
        // reply.
        server.setDispatcher(answerOffline(main));
        answer("moodle/submit_questionnaire_response", "{\"error\": \"Please try again.\"}");
        answer("moodle/mark_module_complete", "{\"result\": true}");

        main.startApiCallQueue();
        waitFor(() -> daoSession.getApiCallQueueDao().count() == 0);

        // With no id from the failed first reply, the second answer goes with an empty response_id
        // rather than the placeholder text.
        assertEquals("", sent("moodle/submit_questionnaire_response").get(1).get("response_id"));
    }

    @Test
    public void linksInAModuleOpenASectionTheBrowserOrAStoredDocument() throws Exception {
        MainActivity main = startLearn("1");
        openCourse(main);
        showModule(main, "101");
        WebView web = current(main).getView().findViewById(R.id.content);
        // The module's WebViewClient decides which links it takes over; true means the link was
        // handled by the app.
        WebViewClient links = shadowOf(web).getWebViewClient();

        // Sections are counted from 0 in links.
        assertTrue(links.shouldOverrideUrlLoading(web, "section:1"));
        // Index 1 is the Questions section, whose first module is the textarea question.
        assertTrue(shown(main).contains("What did you like?"));

        assertTrue(links.shouldOverrideUrlLoading(web, "https://www.example.org/hens"));
        // A web address is handed to another activity with that URI.
        assertEquals(Uri.parse("https://www.example.org/hens"), shadowOf(main).getNextStartedActivity().getData());

        assertTrue(links.shouldOverrideUrlLoading(web, "discover:1"));
        // discover:1 with no stored document 1 shows the file-not-found dialog.
        assertEquals(main.getString(R.string.error_file_not_found), dialogMessage());
        // Once document 1 is stored for "en", the same link opens it by its key "1-en".
        Document hen = new Document();
        hen.loadAttributesFromJsonObject(new JSONObject("{\"id\": \"1\", \"title\": \"The Little Red Hen\", \"media_type_key\": \"pdf\", \"is_series\": false}"), "en", daoSession);
        daoSession.getDocumentDao().insertOrReplace(hen);
        links.shouldOverrideUrlLoading(web, "discover:1");
        waitFor(() -> current(main) instanceof DocumentFragment);
        assertEquals("1-en", current(main).getArguments().getString("doc_id"));
    }

    @Test
    public void anEmptyAnswerIsRefused() throws Exception {
        MainActivity main = startLearn("1");
        openCourse(main);
        showModule(main, "l-104-1-2");

        // l-104-1-2 is a text question, and its field is still empty.
        next(main);

        assertEquals(main.getString(R.string.answerRequiredMessage), dialogMessage());
        assertTrue(shown(main).contains("What did the hen bake?"));
        // Settling shows that no lesson response request follows the refusal.
        settle();
        assertTrue(sent("moodle/submit_lesson_question_response").isEmpty());
    }

    @Test
    public void aCourseWithNoEnrolledFlagOffersEnrolment() throws Exception {
        MainActivity main = startLearn("");
        // Sets the stored enrolled flag to null before the course opens.
        course().setIsEnrolled(null);
        daoSession.getCourseDao().update(course());

        openCourse(main);

        // A null flag leads to the same Enroll button as a course that is not enrolled.
        assertEquals("Enroll", courseButton(main).getText().toString());
    }

    @Test
    public void anUnreadableCourseListStillShowsTheSearchResults() throws Exception {
        MainActivity main = startLearn("");
        // Later course list requests get HTML the app cannot read.
        answer("moodle/get_all_courses", "<html>Busy</html>");

        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("wash", true);

        // The search still filters the stored courses, the list shows, and the loading view is
        // gone.
        waitFor(() -> titles(main).equals(Arrays.asList("Clean Hands")));
        assertEquals(View.VISIBLE, recycler(main).getVisibility());
        assertEquals(View.GONE, current(main).getView().findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void choicesWithoutAnIdOrResponseAreAnsweredWithTheirText() throws Exception {
        MainActivity main = startLearn("1");
        openCourse(main);
        CourseModule animals = module("q-103-1-2");
        // The dog has no choiceid and The cat has a response. In the lesson, The hen has no
        // answerid.
        animals.setQuestionChoices("[{\"content\": \"The dog\"}, {\"content\": \"The cat\", \"choiceid\": \"2\", \"response\": \"Yes.\"}]");
        CourseModule planted = module("l-104-1-1");
        planted.setQuestionChoices("[{\"content\": \"The hen\"}, {\"content\": \"The dog\", \"answerid\": \"12\", \"response\": \"No.\"}]");
        daoSession.getCourseModuleDao().updateInTx(animals, planted);
        showModule(main, "q-103-1-2");

        answer("moodle/submit_questionnaire_response", "{\"result\": [{\"id\": \"7\"}]}");
        // Rows 1 and 0: The cat sends its choiceid 2, and The dog, having none, sends its text.
        choose(main, "questionCheckboxInputs", 1, 0);
        next(main);
        waitFor(() -> shown(main).contains("Who planted the wheat?"));
        answer("moodle/submit_lesson_question_response", "{\"result\": {\"retakenum\": \"0\", \"iscorrect\": \"1\", \"responsetext\": null}}");
        choose(main, "questionRadioInputs", 0);
        next(main);
        // With iscorrect 1 and no response text, the chosen text is still echoed back.
        waitFor(() -> shown(main).contains("You answered: The hen"));

        assertEquals("2|The dog", sent("moodle/submit_questionnaire_response").get(0).get("response_value"));
        assertEquals("The hen", sent("moodle/submit_lesson_question_response").get(0).get("response_value"));
    }

    @Test
    public void aQuestionShownAgainAfterTheScreenIsRecreatedCanBeAnswered() throws Exception {
        // The activity is reached through the controller, since recreate replaces it.
        startLearn("1");
        openCourse(controller.get());
        showModule(controller.get(), "q-103-1-1");

        // recreate() builds a new activity, and the module screen with its question input comes
        // back in it.
        MainActivity main = controller.recreate().get();
        settle();
        answer("moodle/submit_questionnaire_response", "{\"result\": [{\"id\": \"7\"}]}");
        ((EditText) question(main, "questionTextareaInputs").findViewById(R.id.textarea_input)).setText("The bread");
        next(main);

        waitFor(() -> !sent("moodle/submit_questionnaire_response").isEmpty());
        // The text typed into the recreated input is what gets sent.
        assertEquals("The bread", sent("moodle/submit_questionnaire_response").get(0).get("response_value"));
    }

    @Test
    public void anEnrolmentOrDownloadEndingOnAnotherScreenIsKept() throws Exception {
        MainActivity main = startLearn("");
        openCourse(main);
        answer("moodle/enrol_user_in_course", "{\"result\": true}");
        // The enrol reply is held while the app moves on to the sections screen.
        CountDownLatch enrolling = hold(server);
        courseButton(main).performClick();
        showSections(main);
        enrolling.countDown();
        // Arriving after the course screen was left, the enrolment is still stored.
        waitFor(() -> course().getIsEnrolled());
        settle();

        back(main);
        courseButton(main).performClick();
        // The download is confirmed while the files server holds its replies, and the app then
        // leaves for the sections.
        CountDownLatch downloading = hold(files);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        showSections(main);
        downloading.countDown();
        waitFor(() -> course().isDownloaded());
        settle();

        back(main);
        // The download that finished on the sections screen shows as Open on return.
        assertEquals("Open", courseButton(main).getText().toString());
    }

    @Test
    public void answersStillSendingWhenTheModuleIsLeftAreKept() throws Exception {
        MainActivity main = startLearn("1");
        openCourse(main);
        showModule(main, "q-103-1-1");
        answer("moodle/submit_questionnaire_response", "{\"result\": [{\"id\": \"7\"}]}");
        answer("moodle/mark_module_complete", "{\"result\": true}");
        ((EditText) question(main, "questionTextareaInputs").findViewById(R.id.textarea_input)).setText("The bread");
        // Holds the reply to this answer while the module screen is left.
        CountDownLatch sending = hold(server);
        next(main);
        back(main);
        sending.countDown();
        // The held reply, arriving after the module was left, still ends with the module completed
        // for account 1.
        waitFor(() -> module("q-103-1-1").isCompleted("1"));

        showModule(main, "l-104-1-1");
        answer("moodle/submit_lesson_question_response", "{\"result\": {\"retakenum\": \"0\", \"iscorrect\": \"0\", \"responsetext\": null}}");
        // Row 1 is The dog, answerid 12.
        choose(main, "questionRadioInputs", 1);
        sending = hold(server);
        next(main);
        back(main);
        sending.countDown();
        waitFor(() -> !sent("moodle/submit_lesson_question_response").isEmpty());
        settle();
        // The held lesson reply, handled off the module screen, leaves the app on the course
        // screen.
        assertTrue(current(main) instanceof CourseFragment);
    }
}
