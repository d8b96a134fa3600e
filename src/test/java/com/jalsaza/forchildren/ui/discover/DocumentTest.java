package com.jalsaza.forchildren.ui.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.internal.ToolbarUtils;
import com.jalsaza.forchildren.AppTest;
import com.jalsaza.forchildren.ForChildrenApplication;
import com.jalsaza.forchildren.MainActivity;
import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.app.APIUtility;
import com.jalsaza.forchildren.models.ApiCallQueue;
import com.jalsaza.forchildren.models.DaoSession;
import com.jalsaza.forchildren.models.Document;
import com.jalsaza.forchildren.ui.WebViewFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class DocumentTest extends AppTest {

    /** The files that the documents point to, by path; any other path answers 404. */
    private final Map<String, String> fileBodies = new ConcurrentHashMap<>();
    /**
     * Serves the documents' files. This is a separate server from the app's API server, so it can
     * fail on its own.
     */
    private MockWebServer files;
    private DaoSession daoSession;

    @Before
    public void startFiles() throws Exception {
        files = new MockWebServer();
        files.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Looked up by encoded path, so a name that needs encoding must be stored in its
                // encoded form.
                String body = fileBodies.get(request.getRequestUrl().encodedPath());
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        files.start();
        daoSession = ((ForChildrenApplication) RuntimeEnvironment.getApplication()).getDaoSession();
    }

    @After
    public void stopFiles() throws Exception {
        files.shutdown();
    }

    /** A document as the server sends it; more is added to its fields. */
    private static String doc(int id, String title, String type, String more) {
        // Positional arguments: %1$d is the id, %2$s the title (also used in the description), and
        // %3$s the type (both media type fields). is_series is true only for "series", and
        // topic_id is 100 + id, so id 1 gets topic 101. `more` goes just before the closing brace,
        // so it must start with a comma.
        return """
                {"id": "%1$d", "title": "%2$s", "description": "All about %2$s.", "author": "Nimali Perera",
                 "copyright_holder": "For Children", "media_type": "%3$s", "media_type_key": "%3$s", "lang": "English",
                 "is_series": %4$b, "category": {"id": 2, "name": "Fairy Tales"}, "tags": [{"id": 4, "name": "Early Years"}],
                 "comment_count": 1, "topic_id": %5$d, "web_url": "https://example.org/documents/%1$d"%6$s}"""
                .formatted(id, title, type, type.equals("series"), 100 + id, more);
    }

    /**
     * Registers the body at "/name" and returns the url/size fields to append to a document.
     * size_bytes is the body's char count, which matches its byte count only for ASCII.
     */
    private String file(String name, String body) {
        fileBodies.put("/" + name, body);
        return ", \"url\": \"" + files.url("/" + name) + "\", \"size\": \"1 KB\", \"size_bytes\": " + body.length();
    }

    /**
     * Arguments, in order: post id, username, content, created_timestamp.
     */
    private static final String POST = """
            {"id": "%d", "user_id": 3, "username": "%s", "user_thumbnail": null, "content": "%s",
             "created": "2024-05-01 09:00:00.000000+0000", "created_timestamp": %d, "created_naturaltime": "1 hour ago"}""";

    private void signIn() {
        // "ai" is what gets sent as account_id and "pk" as account_key, which gives the 7 and
        // "secret" checked below.
        prefs.edit().putString("username", "asha@example.org").putString("pk", "secret").putString("ai", "7")
                .putString("email", "asha@example.org").putString("fn", "Asha").putString("ln", "Perera").commit();
    }

    private MainActivity startDiscover(String popular, String trending) {
        answer("general/get_newest_additions", "{\"result\": {\"discover\": \"\", \"learn\": \"\", \"connect\": \"\"}}");
        answer("document/get_categories", "{\"result\": [{\"id\": \"2\", \"title\": \"Fairy Tales\", \"level\": 0, \"position\": 1}]}");
        answer("document/get_trending", "{\"result\": [" + trending + "]}");
        answer("document/get_popular", "{\"result\": [" + popular + "]}");
        answer("document/get_user_document_ratings", "{\"result\": []}");
        // commit() stores the server key synchronously, before the activity reads it.
        prefs.edit().putString("pref_server", "en").commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Stores the documents as a search would (a "downloaded_to" field marks one downloaded to that
     * file), starts the app and opens the first one.
     */
    private MainActivity showDocument(String... documents) throws Exception {
        return showDocumentOf("en", documents);
    }

    /** The same, with the documents stored as this server's. */
    private MainActivity showDocumentOf(String serverKey, String... documents) throws Exception {
        // Each document is stored under "id-serverKey", for example "1-si", and only the first one
        // is opened.
        for (String text : documents) {
            JSONObject json = new JSONObject(text);
            Document document = new Document();
            document.loadAttributesFromJsonObject(json, serverKey, daoSession);
            if (json.has("downloaded_to")) {
                // Setting the flag and the path is what marks a document as already downloaded.
                document.setDocIsDownloaded(true);
                document.setDocFilePath(json.getString("downloaded_to"));
            }
            daoSession.getDocumentDao().insertOrReplace(document);
        }
        MainActivity main = startDiscover("", "");
        Bundle args = new Bundle();
        // The argument uses the same "id-serverKey" form as the stored key.
        args.putString("doc_id", new JSONObject(documents[0]).getString("id") + "-" + serverKey);
        nav(main).navigate(R.id.action_subnav_discover_discover_to_document_navigation, args);
        // Waits for the view too, since the tests look up views in it right away.
        waitFor(() -> fragment(main) instanceof DocumentFragment && fragment(main).getView() != null);
        return main;
    }

    /** Taps the Discover card with this title. */
    private void tapCard(MainActivity main, String title) throws InterruptedException {
        RecyclerView list = view(main, R.id.recycler);
        // A list, because the lambda cannot assign a local variable. It holds the first matching
        // card.
        List<View> card = new ArrayList<>();
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.txtTitle);
                if (text != null && text.getText().toString().equals(title)) {
                    card.add(list.getChildAt(i));
                    return true;
                }
            }
            return false;
        });
        card.get(0).performClick();
    }

    private NavController nav(MainActivity main) {
        return Navigation.findNavController(main, R.id.nav_host_fragment_activity_main);
    }

    private Fragment fragment(MainActivity main) {
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private <T extends View> T view(MainActivity main, int id) {
        return fragment(main).getView().findViewById(id);
    }

    private String text(MainActivity main, int id) {
        return ((TextView) view(main, id)).getText().toString();
    }

    /** The drawer slides open as frames are drawn, and the host draws none by itself. */
    private void drawFrames(MainActivity main) throws InterruptedException {
        View screen = main.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the window must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            screen.draw(new Canvas(bitmap));
            settle();
        }
    }

    private AlertDialog dialog() throws InterruptedException {
        // Waits until the dialog is actually showing. settle() then lets pending work finish
        // before the dialog is read.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String dialogMessage() throws InterruptedException {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Returns once the confirmation closes. The download itself may still be running, so callers
     * wait on its result.
     */
    private void download(MainActivity main) throws InterruptedException {
        view(main, R.id.btnOpenDownload).performClick();
        AlertDialog confirm = dialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !confirm.isShowing());
    }

    /**
     * The same button opens a downloaded or streamed document. This waits until the given screen
     * is shown with its view.
     */
    private <T extends Fragment> T open(MainActivity main, Class<T> screen) throws InterruptedException {
        view(main, R.id.btnOpenDownload).performClick();
        waitFor(() -> screen.isInstance(fragment(main)) && fragment(main).getView() != null);
        return screen.cast(fragment(main));
    }

    /**
     * Downloads are named "doc_<id>-<server>" plus the URL's extension, for example
     * "doc_1-en.pdf".
     */
    private static File downloaded(String name) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
    }

    private List<String> sentDocIds(String call) {
        List<String> ids = new ArrayList<>();
        for (Map<String, String> form : sent(call)) {
            ids.add(form.get("doc_id"));
        }
        return ids;
    }

    @Test
    public void opensDetailsFromDiscoverTracksTheViewAndSearchesByTag() throws Exception {
        signIn();
        String hen = doc(1, "The Little Red Hen", "pdf", file("hen.pdf", "%PDF-1.4 hen"));
        // The detail answer has a different description, so the wait below proves the details were
        // fetched, not just the stored copy shown.
        answer("document/get_detail", "{\"result\": " + hen.replace("All about", "A hen bakes bread, all about") + "}");
        answer("document/track_view", "{\"result\": true}");
        MainActivity main = startDiscover(hen, "");

        tapCard(main, "The Little Red Hen");

        waitFor(() -> fragment(main) instanceof DocumentFragment
                && text(main, R.id.txtDescription).equals("A hen bakes bread, all about The Little Red Hen."));
        assertEquals("The Little Red Hen", text(main, R.id.txtTitle));
        assertEquals("For Children • Nimali Perera • pdf • English • 1 KB", text(main, R.id.txtMeta));
        assertEquals("1", sent("document/get_detail").get(0).get("doc_id"));
        waitFor(() -> !sent("document/track_view").isEmpty());
        assertEquals("1", sent("document/track_view").get(0).get("doc_id"));
        assertEquals("7", sent("document/track_view").get(0).get("account_id"));

        answer("document/search", "{\"count\": 0, \"result\": []}");
        FlexboxLayout tags = view(main, R.id.wrapTags);
        assertEquals("Early Years", ((TextView) tags.getChildAt(0)).getText().toString());
        tags.getChildAt(0).performClick();
        waitFor(() -> fragment(main) instanceof DiscoverFragment && !sent("document/search").isEmpty());
        // The tag's id is sent as a JSON list.
        assertEquals("[4]", sent("document/search").get(0).get("tags"));
    }

    @Test
    public void aDocumentThatIsNotStoredOpensWithoutDetails() throws Exception {
        MainActivity main = startDiscover("", "");
        Bundle args = new Bundle();
        // No document is stored under "99-en", so no detail request may be made.
        args.putString("doc_id", "99-en");
        nav(main).navigate(R.id.action_subnav_discover_discover_to_document_navigation, args);

        waitFor(() -> fragment(main) instanceof DocumentFragment && fragment(main).getView() != null);
        settle();
        assertTrue(sent("document/get_detail").isEmpty());
    }

    @Test
    public void aDownloadedDocumentOfAnotherServerIsRefreshedFromThatServer() throws Exception {
        answer("document/get_detail", "{\"result\": " + doc(1, "Rathu Kikili", "pdf", "").replace("All about", "Fresh, all about") + "}");
        // Stored as the "si" server's document. The refresh must go to "si" and must not create an
        // "en" copy.
        MainActivity main = showDocumentOf("si", downloadedDoc(1, "Rathu Kikili", "pdf", "doc_1-si.pdf"));

        waitFor(() -> text(main, R.id.txtDescription).equals("Fresh, all about Rathu Kikili."));
        assertEquals("si", sent("document/get_detail").get(0).get("server"));
        assertNull(daoSession.getDocumentDao().load("1-en"));
    }

    @Test
    public void downloadsADocument() throws Exception {
        signIn();
        answer("document/track_download", "{\"result\": true}");
        MainActivity main = showDocument(doc(1, "The Little Red Hen", "pdf", file("hen.pdf", "%PDF-1.4 hen")));
        // The size is shown on a second line.
        assertEquals("Download\n(1 KB)", text(main, R.id.btnOpenDownload));

        download(main);

        waitFor(() -> text(main, R.id.btnOpenDownload).equals("Open"));
        Document stored = daoSession.getDocumentDao().load("1-en");
        assertTrue(stored.isDownloaded());
        assertEquals(downloaded("doc_1-en.pdf").getAbsolutePath(), stored.getDocFilePath());
        assertEquals("%PDF-1.4 hen", Files.readString(downloaded("doc_1-en.pdf").toPath()));
        assertTrue(view(main, R.id.imgDownloaded).isShown());
        waitFor(() -> sentDocIds("document/track_download").contains("1"));
    }

    @Test
    public void downloadsASeriesWithSubtitles() throws Exception {
        signIn();
        answer("document/track_download", "{\"result\": true}");
        answer("document/track_subtitle_download", "{\"result\": true}");
        // Both members point to the same subtitle file.
        String subtitles = ", \"video_subtitles\": [{\"language_code\": \"en\", \"file\": \"" + files.url("/songs.vtt") + "\"}]";
        fileBodies.put("/songs.vtt", "WEBVTT");
        String first = doc(12, "Brush Your Teeth", "video", file("brush.mp4", "brush video") + subtitles
                + ", \"series_parent\": \"11\", \"series_sort_order\": 1");
        String second = doc(13, "Wash Your Hands", "video", file("wash.mp4", "wash video") + subtitles
                + ", \"series_parent\": \"11\", \"series_sort_order\": 2");
        // A series whose members come in series_docs_full, with sort orders 1 and 2.
        MainActivity main = showDocument(doc(11, "Healthy Habits", "series", ", \"series_docs_full\": [" + first + ", " + second + "]"));
        RecyclerView members = view(main, R.id.recyclerMemberDocs);
        waitFor(() -> members.getChildCount() == 2);

        view(main, R.id.btnOpenDownload).performClick();
        assertTrue(dialogMessage().endsWith("Every document in this series will be downloaded."));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Waits on the series' own flag; the members' files are checked after it.
        waitFor(() -> daoSession.getDocumentDao().load("11-en").isDownloaded());
        assertEquals("brush video", Files.readString(downloaded("doc_12-en.mp4").toPath()));
        assertEquals("wash video", Files.readString(downloaded("doc_13-en.mp4").toPath()));
        // Subtitles are saved as "<member file name>_subs_<language code>.vtt".
        assertEquals("WEBVTT", Files.readString(downloaded("doc_13-en_subs_en.vtt").toPath()));
        assertTrue(daoSession.getDocumentDao().load("12-en").isDownloaded());
        assertFalse(view(main, R.id.btnOpenDownload).isShown());
        // Three downloads are tracked, the series and both members. Their order is not fixed.
        waitFor(() -> sentDocIds("document/track_download").size() == 3);
        assertTrue(sentDocIds("document/track_download").containsAll(List.of("11", "12", "13")));
        // Each member's subtitles are tracked as that member's.
        assertEquals(List.of("12", "13"), sentDocIds("document/track_subtitle_download"));
    }

    @Test
    public void trackingCallsHandTheirConnectionBack() throws Exception {
        signIn();
        answer("document/track_download", "{\"result\": true}");
        answer("document/track_subtitle_download", "{\"result\": true}");
        fileBodies.put("/songs.vtt", "WEBVTT");
        MainActivity main = showDocument(doc(12, "Brush Your Teeth", "video", file("brush.mp4", "brush video")
                + ", \"video_subtitles\": [{\"language_code\": \"en\", \"file\": \"" + files.url("/songs.vtt") + "\"}]"));
        // Lets the start-up calls finish on the original dispatcher before it is wrapped.
        settle();
        // The number of each tracking call on its connection: 0 on a new one.
        List<Integer> tracked = new CopyOnWriteArrayList<>();
        Dispatcher app = server.getDispatcher();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // The body is cloned so reading it here leaves it whole for the app's dispatcher.
                if (request.getBody().clone().readUtf8().startsWith("cmd=track_")) {
                    // The sequence number counts requests on one connection, starting at 0 on a
                    // new connection.
                    tracked.add(request.getSequenceNumber());
                }
                return app.dispatch(request);
            }
        });
        // With no idle connection left, the first tracking call opens a new one.
        APIUtility.getHttpClient().connectionPool().evictAll();

        download(main);

        waitFor(() -> tracked.size() == 2);
        // A 1 for the second call means it reused the first call's connection. OkHttp pools a
        // connection only after its response has been fully consumed or closed.
        assertEquals(List.of(0, 1), tracked);
    }

    @Test
    public void downloadsADocumentWhoseAddressHasNoFileExtension() throws Exception {
        signIn();
        answer("document/track_download", "{\"result\": true}");
        fileBodies.put("/worksheet", "worksheet text");
        // A URL with no file extension and no size_bytes.
        String url = ", \"url\": \"http://127.0.0.1:" + files.getPort() + "/worksheet\", \"size\": \"1 KB\"";
        MainActivity main = showDocument(doc(14, "Worksheet", "other", url));
        assertEquals("For Children • Nimali Perera • other • English • 1 KB", text(main, R.id.txtMeta));

        download(main);

        waitFor(() -> daoSession.getDocumentDao().load("14-en").isDownloaded());
        // With no extension in the URL, the saved name has none either.
        assertEquals("worksheet text", Files.readString(downloaded("doc_14-en").toPath()));
    }

    /**
     * Writes "content of <title>" to the Downloads file, and returns the document with
     * downloaded_to pointing at that file.
     */
    private String downloadedDoc(int id, String title, String type, String name) throws Exception {
        File file = downloaded(name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), "content of " + title);
        JSONObject json = new JSONObject(doc(id, title, type, ", \"url\": \"" + files.url("/" + name) + "\""));
        return json.put("downloaded_to", file.getAbsolutePath()).toString();
    }

    @Test
    public void opensAPdfWhoseViewerReportsThatPdfiumCannotLoadHere() throws Exception {
        MainActivity main = showDocument(downloadedDoc(1, "The Little Red Hen", "pdf", "doc_1-en.pdf"));

        PdfFragment pdf = open(main, PdfFragment.class);

        // pdfium's native library can't load in the JVM: the viewer hands that error to the screen.
        waitFor(() -> pdf.getView().findViewById(R.id.error).isShown());
        assertTrue(((TextView) pdf.getView().findViewById(R.id.error)).getText().toString().startsWith("Error"));
        assertEquals("The Little Red Hen", main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void opensAStreamedVideoInTheYouTubePlayer() throws Exception {
        // stream_url holds a video id, not a file. Open is offered without any download.
        MainActivity main = showDocument(doc(2, "Handwashing", "video", ", \"stream_url\": \"dQw4w9WgXcQ\""));
        assertEquals("Open", text(main, R.id.btnOpenDownload));

        VideoFragment video = open(main, VideoFragment.class);

        ViewGroup player = video.getView().findViewById(R.id.fragYoutube);
        waitFor(() -> player.isShown() && player.getChildCount() == 1);
        assertEquals("YouTube video dQw4w9WgXcQ", ((TextView) player.getChildAt(0)).getText().toString());
        assertFalse(video.getView().findViewById(R.id.content).isShown());
    }

    @Test
    public void opensAnImageThatALongPressShares() throws Exception {
        MainActivity main = showDocument(downloadedDoc(4, "Healthy Plate", "other", "doc_4-en.png"));

        ImageFragment image = open(main, ImageFragment.class);
        ImageView content = image.getView().findViewById(R.id.content);
        content.performLongClick();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The image is shared through a content URI under the provider's "downloads" path, not as
        // a file path.
        assertEquals(Uri.parse("content://com.srilankaprogram.lk.provider/downloads/doc_4-en.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void opensATrendingLinkInTheWebView() throws Exception {
        String link = "{\"id\": \"2\", \"title\": \"World Children's Day\", \"order\": 1, \"doc_id\": null,"
                + " \"link\": \"https://www.example.org/childrens-day\", \"thumbnail_url\": null, \"doc\": null}";
        MainActivity main = startDiscover("", link);

        tapCard(main, "World Children's Day");

        waitFor(() -> fragment(main) instanceof WebViewFragment);
        settle();
        assertEquals("https://www.example.org/childrens-day", shadowOf((WebView) view(main, R.id.content)).getLastLoadedUrl());
    }

    @Test
    public void ratesADocument() throws Exception {
        signIn();
        answer("document/submit_user_document_rating", "{\"result\": true}");
        MainActivity main = showDocument(downloadedDoc(1, "The Little Red Hen", "pdf", "doc_1-en.pdf"));
        // Answered after the document opens but before the viewer does, so the viewer's fetch gets
        // rating 2.
        answer("document/get_user_document_ratings", "{\"result\": [{\"doc_id\": \"1\", \"rating\": 2}]}");
        PdfFragment pdf = open(main, PdfFragment.class);
        // Rating 2 fills stars 1 and 2 and leaves star 3 empty.
        waitFor(() -> starFilled(pdf, R.id.star2) && !starFilled(pdf, R.id.star3));

        pdf.getView().findViewById(R.id.star4).performClick();

        assertTrue(starFilled(pdf, R.id.star4) && !starFilled(pdf, R.id.star5));
        waitFor(() -> !sent("document/submit_user_document_rating").isEmpty());
        Map<String, String> sent = sent("document/submit_user_document_rating").get(0);
        assertEquals("1", sent.get("doc_id"));
        assertEquals("4", sent.get("rating"));
        // The account key comes from the "pk" preference.
        assertEquals("secret", sent.get("account_key"));
        assertEquals(Integer.valueOf(4), daoSession.getDocumentDao().load("1-en").getUserRating());
    }

    private static boolean starFilled(Fragment screen, int star) {
        ImageButton button = screen.getView().findViewById(star);
        // A star counts as filled when its background was created from the filled star drawable.
        return shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.ic_baseline_star_24;
    }

    @Test
    public void commentsOnADocument() throws Exception {
        signIn();
        String topic = "{\"id\": \"101\", \"title\": \"The Little Red Hen\", \"post_count\": 1, \"view_count\": 3,"
                + " \"stickied\": false, \"read\": false, \"created_timestamp\": 100, \"updated_timestamp\": 100}";
        answer("forum/get_document_topic", "{\"result\": " + topic + "}");
        answer("forum/get_posts", "{\"result\": [" + POST.formatted(5, "Kasun", "We read it every night.", 100) + "]}");
        answer("forum/mark_topic_read", "{\"result\": true}");
        answer("forum/create_post", "{\"result\": {\"post_id\": \"6\"}}");
        MainActivity main = showDocument(downloadedDoc(1, "The Little Red Hen", "pdf", "doc_1-en.pdf"));
        open(main, PdfFragment.class);
        settle();
        // The topic is unread, so the badge must be present.
        assertFalse(noBadgeOnComments(main));
        // The menu is prepared once more while the topic is unread.
        main.invalidateOptionsMenu();
        settle();

        shadowOf(main).clickMenuItem(R.id.action_comments);
        RecyclerView comments = main.findViewById(R.id.side_sheet).findViewById(R.id.recycler);
        // The side sheet slides open only while frames are being drawn.
        drawFrames(main);
        waitFor(() -> comments.isShown() && comments.getChildCount() == 1);

        answer("forum/get_posts", "{\"result\": [" + POST.formatted(5, "Kasun", "We read it every night.", 100) + ", "
                + POST.formatted(6, "Asha Perera", "Ours too!", 200) + "]}");
        EditText input = main.findViewById(R.id.side_sheet).findViewById(R.id.inpComment);
        input.setText("Ours too!");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Posting asks for confirmation first.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> comments.isShown() && comments.getChildCount() == 2);
        // The new post, with timestamp 200, comes first: newest posts are at the top.
        assertEquals("Ours too!", ((TextView) comments.getChildAt(0).findViewById(R.id.txtBody)).getText().toString());
        Map<String, String> sent = sent("forum/create_post").get(0);
        assertEquals("101", sent.get("topic_id"));
        assertEquals("Ours too!", sent.get("content"));
        assertEquals("1", sent("forum/get_document_topic").get(0).get("doc_id"));

        // The topic is marked read once the comments are shown, and opening them again must then
        // leave no badge.
        waitFor(() -> !sent("forum/mark_topic_read").isEmpty());
        settle();
        shadowOf(main).clickMenuItem(R.id.action_comments);
        settle();
        assertTrue("an unread badge is left on Comments", noBadgeOnComments(main));
    }

    /** The unread badge is drawn in the overlay of the Comments icon. */
    private static boolean noBadgeOnComments(MainActivity main) {
        View icon = ToolbarUtils.getActionMenuItemView(main.findViewById(R.id.action_bar), R.id.action_comments);
        // isEmpty is not public API, so it is called by reflection. An empty overlay means no
        // badge.
        return ReflectionHelpers.callInstanceMethod(icon.getOverlay(), "isEmpty");
    }

    @Test
    public void sharesADocumentsLink() throws Exception {
        answer("document/track_share", "{\"result\": true}");
        MainActivity main = showDocument(downloadedDoc(1, "The Little Red Hen", "pdf", "doc_1-en.pdf"));
        open(main, PdfFragment.class);

        shadowOf(main).clickMenuItem(R.id.action_share);

        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://example.org/documents/1", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("The Little Red Hen", share.getStringExtra(Intent.EXTRA_SUBJECT));
        waitFor(() -> sentDocIds("document/track_share").equals(List.of("1")));
    }

    @Test
    public void aFailedDownloadSaysWhyAndLeavesTheSeriesToDownloadAgain() throws Exception {
        signIn();
        answer("document/track_download", "{\"result\": true}");
        String first = doc(12, "Brush Your Teeth", "video", file("brush.mp4", "brush video")
                + ", \"series_parent\": \"11\", \"series_sort_order\": 1");
        String second = doc(13, "Wash Your Hands", "video", ", \"url\": \"" + files.url("/missing.mp4")
                + "\", \"series_parent\": \"11\", \"series_sort_order\": 2");
        MainActivity main = showDocument(doc(11, "Healthy Habits", "series", ", \"size\": \"1 KB\", \"series_docs_full\": ["
                + first + ", " + second + "]"));

        // The second file answers 404: the first stays downloaded, the series is not.
        download(main);
        // A 404 from the file server gives the same message as an unreachable server.
        assertEquals("The server could not be reached. Please check your connection and try again.", dialogMessage());
        assertTrue(daoSession.getDocumentDao().load("12-en").isDownloaded());
        assertFalse(daoSession.getDocumentDao().load("13-en").isDownloaded());
        assertFalse(daoSession.getDocumentDao().load("11-en").isDownloaded());
        // Only the member that finished is tracked, not the failed one or the series.
        assertEquals(List.of("12"), sentDocIds("document/track_download"));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Download\n(1 KB)", text(main, R.id.btnOpenDownload));

        // The file server can't be reached.
        files.shutdown();
        download(main);
        assertEquals("The server could not be reached. Please check your connection and try again.", dialogMessage());
        assertFalse(daoSession.getDocumentDao().load("11-en").isDownloaded());
        assertTrue(view(main, R.id.btnOpenDownload).isShown());
    }

    @Test
    public void ratingsAndViewsMadeOfflineWaitInTheQueueButABadStatusIsNotQueued() throws Exception {
        signIn();
        MainActivity main = showDocument(downloadedDoc(1, "The Little Red Hen", "pdf", "doc_1-en.pdf"));
        waitFor(() -> !sent("document/track_view").isEmpty());
        settle();
        // While online, nothing is queued.
        assertEquals(0, daoSession.getApiCallQueueDao().count());

        server.shutdown();
        PdfFragment pdf = open(main, PdfFragment.class);
        pdf.getView().findViewById(R.id.star5).performClick();
        // The rating made offline is queued first.
        waitFor(() -> daoSession.getApiCallQueueDao().count() == 1);
        nav(main).popBackStack();
        // Returning to the details screen tracks a view again, and that call is queued too.
        waitFor(() -> daoSession.getApiCallQueueDao().count() == 2);

        List<String> queued = new ArrayList<>();
        for (ApiCallQueue call : daoSession.getApiCallQueueDao().loadAll()) {
            assertTrue(call.getUrl().endsWith("/en/api/document/"));
            queued.add(call.getParams());
        }
        // The parameters are stored as a form-encoded string, in the order they were sent.
        assertTrue(queued.contains("cmd=submit_user_document_rating&doc_id=1&rating=5&account_id=7&account_key=secret"));
        assertTrue(queued.contains("cmd=track_view&account_id=7&doc_id=1"));
    }

    @Test
    public void theOpenButtonFollowsTheDocumentsType() throws Exception {
        // The first document is shown first; the tests reach the others through navigateTo.
        MainActivity main = showDocument(
                doc(6, "Safe Online", "link", ", \"external_resource_link\": \"https://www.example.org/safety\""),
                doc(7, "No Address", "link", ""),
                downloadedDoc(8, "Notes", "other", "doc_8-en.docx"),
                downloadedDoc(9, "Song", "video", "doc_9-en.mp4"),
                doc(10, "Not Yet", "other", ", \"url\": \"" + files.url("/plate.png") + "\", \"size\": \"1 KB\""));

        // A link opens in the browser.
        view(main, R.id.btnOpenDownload).performClick();
        assertEquals(Uri.parse("https://www.example.org/safety"), shadowOf(main).getNextStartedActivity().getData());

        // A link without an address has no button.
        navigateTo(main, "7-en");
        assertFalse(view(main, R.id.btnOpenDownload).isShown());

        // Another file type that no viewer shows: Open does nothing.
        navigateTo(main, "8-en");
        view(main, R.id.btnOpenDownload).performClick();
        settle();
        // An unsupported file type stays on the details screen and starts no activity.
        assertTrue(fragment(main) instanceof DocumentFragment);
        assertNull(shadowOf(main).getNextStartedActivity());

        // A file not downloaded yet offers its download.
        navigateTo(main, "10-en");
        assertEquals("Download\n(1 KB)", text(main, R.id.btnOpenDownload));

        // A downloaded video plays from its file in the web view.
        navigateTo(main, "9-en");
        VideoFragment video = open(main, VideoFragment.class);
        settle();
        String html = shadowOf((WebView) video.getView().findViewById(R.id.content)).getLastLoadDataWithBaseURL().data;
        // The downloaded video plays from the file's absolute path.
        assertTrue(html.contains("<video src=\"" + downloaded("doc_9-en.mp4").getAbsolutePath() + "\""));
        assertFalse(video.getView().findViewById(R.id.fragYoutube).isShown());
    }

    /**
     * The screen being replaced is also a DocumentFragment, so this waits until the one shown
     * carries this doc_id.
     */
    private void navigateTo(MainActivity main, String docId) throws InterruptedException {
        Bundle args = new Bundle();
        args.putString("doc_id", docId);
        nav(main).navigate(R.id.action_subnav_discover_document_to_subnav_discover_document, args);
        waitFor(() -> fragment(main) instanceof DocumentFragment && fragment(main).getView() != null
                && ((DocumentFragment) fragment(main)).getArguments().getString("doc_id").equals(docId));
        settle();
    }
}
