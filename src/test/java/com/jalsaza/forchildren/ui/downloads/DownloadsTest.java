/*
 * Checks the Downloads tab with a signed-in account and a prepared store. The store holds one
 * finished course download, one downloaded document, a series with one downloaded member, and a
 * document never downloaded. Each test opens the tab through the bottom navigation and reads every
 * row's visible text. It then opens rows into the document or course screen, or swipes rows away
 * with synthetic touch events and checks the files and stored flags left behind. The last test
 * shows that a view tracked while the server drops every connection stays in the API call queue.
 * It is sent on a later tab change once the server answers again.
 */
package com.jalsaza.forchildren.ui.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Environment;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalsaza.forchildren.AppTest;
import com.jalsaza.forchildren.ForChildrenApplication;
import com.jalsaza.forchildren.MainActivity;
import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.models.Course;
import com.jalsaza.forchildren.models.CourseModule;
import com.jalsaza.forchildren.models.CourseSection;
import com.jalsaza.forchildren.models.DaoSession;
import com.jalsaza.forchildren.models.Document;
import com.jalsaza.forchildren.ui.discover.DocumentFragment;
import com.jalsaza.forchildren.ui.learn.CourseFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/** A tall screen, so that every row of the list is laid out. */
@Config(qualifiers = "w360dp-h800dp")
public class DownloadsTest extends AppTest {

    /**
     * One section with one page module. The filesize of 2000 is what the course row and the
     * Courses total show.
     */
    private static final String COURSE = """
            {"id": "1", "title": "Reading Together", "summary": "<p>Read with your child.</p>", "category_id": 1,
             "section_count": 1, "thumbnail_url": null, "thumbnail_landscape_url": null, "filesize": 2000,
             "sections": [{"id": "11", "name": "The story", "sort_order": 1, "modules": [
               {"id": "101", "name": "The Little Red Hen", "modname": "page", "sort_order": 1, "content": "<p>Once</p>"}]}]}""";

    private DaoSession daoSession;

    /**
     * Stores the signed-in account before any activity starts. The "ai" value 7 is what track_view
     * later sends as account_id, and pref_server "en" gives stored keys their "-en" suffix.
     */
    @Before
    public void signIn() {
        daoSession = ((ForChildrenApplication) RuntimeEnvironment.getApplication()).getDaoSession();
        prefs.edit().putString("pref_server", "en").putString("username", "asha@example.org").putString("pk", "secret")
                .putString("ai", "7").putString("email", "asha@example.org").putString("fn", "Asha").putString("ln", "Perera").commit();
    }

    /** Stores a document as a search gives it, with a file of this many bytes, downloaded at this time (0: never). */
    private void document(String id, String title, String more, int bytes, long downloaded) throws Exception {
        Document doc = new Document();
        // The text in more is spliced raw into the JSON, so it must begin with a comma. When it
        // sets is_series itself, the default false is left out so the key is not given twice.
        doc.loadAttributesFromJsonObject(new JSONObject("{\"id\": \"" + id + "\", \"title\": \"" + title
                + "\", \"media_type\": \"PDF\", \"media_type_key\": \"pdf\", \"size\": \"" + bytes + " B\""
                + (more.contains("is_series") ? "" : ", \"is_series\": false") + more + "}"), "en", daoSession);
        // A size of 0 writes no file and leaves the path unset. Otherwise a file of that many zero
        // bytes is written as doc_<id>-en.pdf in the app's external Downloads folder.
        if (bytes > 0) {
            File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "doc_" + id + "-en.pdf");
            Files.write(file.toPath(), new byte[bytes]);
            doc.setDocFilePath(file.getPath());
        }
        // With downloaded at 0 the document is neither flagged nor dated, which keeps it out of
        // the Downloads list.
        if (downloaded > 0) {
            doc.setDocIsDownloaded(true);
            doc.setDownloadDate(new Date(downloaded));
        }
        daoSession.getDocumentDao().insertOrReplace(doc);
    }

    /** Stores Reading Together as a finished course download: rows, processed modules and a files folder. */
    private void course() throws Exception {
        Course course = new Course();
        course.loadAttributesFromJsonObject(new JSONObject(COURSE), "en");
        // Enrolled and downloaded at time 3000, later than every stored document.
        course.setIsEnrolled(true);
        course.setIsDownloaded(true);
        course.setDownloadDate(new Date(3000));
        daoSession.getCourseDao().insertOrReplace(course);
        for (CourseSection section : course.getSections()) {
            daoSession.getCourseSectionDao().insertOrReplace(section);
            for (CourseModule module : section.getModules()) {
                // Modules are saved as already processed so the swipe test can see that deleting
                // the course clears this flag.
                module.setIsContentProcessed(true);
                daoSession.getCourseModuleDao().insertOrReplace(module);
            }
        }
        // A module's files live in a folder named after the module key, 101-en, inside the files
        // directory for course "1-en". One 4-byte file makes the folder exist.
        File folder = new File(CourseModule.getCourseFilesDirectory(RuntimeEnvironment.getApplication(), "1-en"), "101-en");
        folder.mkdirs();
        Files.write(new File(folder, "red-hen.png").toPath(), new byte[4]);
    }

    /** A course, a document, and a series whose downloaded member is listed under the series only. */
    private MainActivity startDownloads() throws Exception {
        course();
        // Download times of 1000 for The Little Red Hen and 2000 for the series set the list
        // order. Not Downloaded has neither flag nor file and must not appear.
        document("1", "The Little Red Hen", "", 1500, 1000);
        document("11", "Healthy Habits", ", \"is_series\": true", 0, 2000);
        document("12", "Brush Your Teeth", ", \"series_parent\": \"11\"", 700, 2000);
        document("5", "Not Downloaded", "", 0, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_downloads).performClick();
        // Waits until the Downloads screen is the primary fragment and its list has laid out rows.
        waitFor(() -> current(main) instanceof DownloadsFragment && recycler(main).getChildCount() > 0);
        return main;
    }

    private Fragment current(MainActivity main) {
        // The shown screen is the nav host's primary navigation fragment.
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private RecyclerView recycler(MainActivity main) {
        return current(main).getView().findViewById(R.id.recycler);
    }

    /** The shown texts of each row of the list, joined by " | ". */
    private List<String> rows(MainActivity main) {
        List<String> rows = new ArrayList<>();
        RecyclerView recycler = recycler(main);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(recycler.getChildAt(i), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private void collectTexts(View view, List<String> texts) {
        // Hidden and gone views are skipped with everything under them. A row's text therefore
        // holds only what is visible, in layout order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private View row(MainActivity main, String title) {
        RecyclerView recycler = recycler(main);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView text = recycler.getChildAt(i).findViewById(R.id.txtTitle);
            if (text != null && text.getText().toString().equals(title)) {
                return recycler.getChildAt(i);
            }
        }
        // Throws rather than returning null, so a missing title fails the test at once.
        throw new AssertionError("no row " + title);
    }

    /** Drags the row to the left across the list, as a finger would. */
    private void swipeLeft(MainActivity main, String title) throws Exception {
        RecyclerView recycler = recycler(main);
        View row = row(main, title);
        // Touches the vertical middle of the row, starting 10 px inside its right edge.
        float y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y, 0));
        // Ten moves, each a tenth of the row's width further left and 10 ms later. With a 360 px
        // row, x goes 314, 278 and on down to -10, and the finger lifts at -360 at 110 ms.
        for (int i = 1; i <= 10; i++) {
            float x = row.getWidth() - 10 - i * row.getWidth() / 10f;
            recycler.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, -row.getWidth(), y, 0));
        // Settling lets the swipe and the deletion it starts finish before the test checks files
        // and rows.
        settle();
    }

    private String size(MainActivity main, long bytes) {
        return "Total " + Formatter.formatShortFileSize(main, bytes);
    }

    /**
     * The count counts the series once and not its member, and the Documents total is The Little
     * Red Hen's 1500 bytes alone. The series row shows 0 B although its member has a 700-byte
     * file. Healthy Habits, downloaded at 2000, comes before The Little Red Hen at 1000.
     */
    @Test
    public void listsDownloadedCoursesAndDocumentsNewestFirstWithTheirSizes() throws Exception {
        MainActivity main = startDownloads();

        // The series member is listed under its series, whose own entry has no file of its own.
        assertEquals(Arrays.asList(
                "1 courses and 2 documents downloaded",
                "Courses | " + size(main, 2000),
                "Reading Together | Last opened: Never | Size: " + Formatter.formatShortFileSize(main, 2000),
                "Documents | " + size(main, 1500),
                "Healthy Habits | Type: PDF | Last opened: Never | Size: 0 B",
                "The Little Red Hen | Type: PDF | Last opened: Never | Size: 1500 B"), rows(main));
    }

    @Test
    public void opensADownloadedDocumentOrCourseInTheDownloadsTab() throws Exception {
        MainActivity main = startDownloads();
        BottomNavigationView nav = main.findViewById(R.id.nav_view);

        row(main, "The Little Red Hen").performClick();
        waitFor(() -> current(main) instanceof DocumentFragment && current(main).getView() != null);
        // The document is opened by its stored key, the server id plus "-en".
        assertEquals("1-en", current(main).getArguments().getString("doc_id"));
        // The bottom navigation keeps Downloads selected while a downloaded item is open.
        assertEquals(R.id.navigation_downloads, nav.getSelectedItemId());

        main.onBackPressed();
        // Back must return to a Downloads list with rows before the next row can be looked up.
        waitFor(() -> current(main) instanceof DownloadsFragment && recycler(main).getChildCount() > 0);
        row(main, "Reading Together").performClick();
        waitFor(() -> current(main) instanceof CourseFragment && current(main).getView() != null);
        assertEquals("Reading Together", ((TextView) current(main).getView().findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(R.id.navigation_downloads, nav.getSelectedItemId());
    }

    @Test
    public void aSwipeDeletesTheFilesAndClearsTheDownload() throws Exception {
        MainActivity main = startDownloads();
        // The file paths are read before any swipe, since deleting a download clears the stored
        // path.
        File hen = new File(daoSession.getDocumentDao().load("1-en").getDocFilePath());
        File member = new File(daoSession.getDocumentDao().load("12-en").getDocFilePath());
        File courseFiles = CourseModule.getCourseFilesDirectory(main, "1-en");

        swipeLeft(main, "The Little Red Hen");
        assertFalse(hen.exists());
        Document doc = daoSession.getDocumentDao().load("1-en");
        assertFalse(doc.getDocIsDownloaded());
        assertNull(doc.getDocFilePath());
        // The deletion is confirmed by a snackbar with the download_deleted text.
        View snackbar = main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(main.getString(R.string.download_deleted), ((TextView) snackbar).getText().toString());

        // A series takes its members' files with it.
        swipeLeft(main, "Healthy Habits");
        // The member's file goes as well, although the member had no row of its own.
        assertFalse(member.exists());
        assertFalse(daoSession.getDocumentDao().load("12-en").getDocIsDownloaded());

        // A course loses its folder, and its modules must be fetched again.
        swipeLeft(main, "Reading Together");
        assertFalse(courseFiles.exists());
        // Clears the session's cached entities so the loads below read the stored rows, not
        // objects already held in memory.
        daoSession.clear();
        assertFalse(daoSession.getCourseDao().load("1-en").isDownloaded());
        assertFalse(daoSession.getCourseModuleDao().load("101-en").getIsContentProcessed());

        // With every download removed, the empty view shows in place of the list.
        assertEquals(View.VISIBLE, current(main).getView().findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, recycler(main).getVisibility());
    }

    @Test
    public void aCallMadeOfflineWaitsInTheQueueAndGoesOutOnATabChangeOnceTheServerAnswers() throws Exception {
        MainActivity main = startDownloads();
        Dispatcher online = server.getDispatcher();
        // Every request now has its connection dropped, so each call fails as if the device were
        // offline.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
            }
        });

        // Opening a downloaded document offline records the view in the queue.
        row(main, "The Little Red Hen").performClick();
        // Opening the document records exactly one track_view call in the queue.
        waitFor(() -> daoSession.getApiCallQueueDao().count() == 1);
        main.onBackPressed();
        settle();
        // Leaving the document neither sends nor drops the queued call.
        assertEquals(1, daoSession.getApiCallQueueDao().count());

        server.setDispatcher(online);
        answer("document/track_view", "{\"result\": true}");
        // The tab change sends the queue, which empties once the restored server answers
        // track_view.
        main.findViewById(R.id.navigation_discover).performClick();
        waitFor(() -> daoSession.getApiCallQueueDao().count() == 0);
        // doc_id is the server id without the "-en" suffix, and account_id is the value stored
        // under "ai".
        assertEquals("1", sent("document/track_view").get(0).get("doc_id"));
        assertEquals("7", sent("document/track_view").get(0).get("account_id"));
    }
}
