/*
 * Drives the connect tab's forum screens: the forum list, a forum's topics and a topic's posts.
 * The tests build the server's JSON replies from small string builders and open rows by title.
 * They check ordering, search, unread badges, posting, and what is shown when a fetch fails. Rows
 * appear asynchronously, so every check first polls the visible recycler rows through texts. Some
 * tests seed the local database through the DaoSession directly to stand in for data fetched
 * earlier. Stored rows are keyed by the server id joined to the server code, as in "2-en".
 */
package com.jalsaza.forchildren.ui.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalsaza.forchildren.AppTest;
import com.jalsaza.forchildren.ForChildrenApplication;
import com.jalsaza.forchildren.MainActivity;
import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.models.ApiCallQueue;
import com.jalsaza.forchildren.models.DaoSession;
import com.jalsaza.forchildren.models.Forum;
import com.jalsaza.forchildren.models.ForumPost;
import com.jalsaza.forchildren.models.ForumTopic;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ConnectTest extends AppTest {

    /**
     * One forum row as the server sends it. Only position and updated_timestamp vary between
     * forums for sorting; category_id is always "1" while category_name varies for search.
     */
    private static String forum(int id, String name, String category, int position, int updated, boolean read) {
        return "{\"id\": \"" + id + "\", \"name\": \"" + name + "\", \"category_id\": \"1\", \"category_name\": \"" + category
                + "\", \"topic_count\": 2, \"post_count\": 3, \"updated_timestamp\": " + updated
                + ", \"updated_naturaltime\": \"2 days ago\", \"position\": " + position + ", \"read\": " + read + "}";
    }

    /**
     * One topic row; stickied, created_timestamp, updated_timestamp and title are the fields the
     * topic list sorts by.
     */
    private static String topic(int id, String title, boolean stickied, int created, int updated, boolean read) {
        return "{\"id\": \"" + id + "\", \"title\": \"" + title + "\", \"post_count\": 2, \"view_count\": 5, \"stickied\": " + stickied
                + ", \"read\": " + read + ", \"created_timestamp\": " + created + ", \"updated_timestamp\": " + updated
                + ", \"updated_naturaltime\": \"1 hour ago\"}";
    }

    /**
     * One post row; the created text is fixed, while created_timestamp sets the order of the
     * replies.
     */
    private static String post(int id, String user, String content, int created) {
        return "{\"id\": \"" + id + "\", \"user_id\": 3, \"username\": \"" + user + "\", \"user_thumbnail\": null, \"content\": \""
                + content + "\", \"created\": \"2024-05-01 09:00:00.000000+0000\", \"created_timestamp\": " + created
                + ", \"created_naturaltime\": \"1 hour ago\"}";
    }

    /**
     * Wraps rows in a result array; with no arguments it gives an empty list reply.
     */
    private static String result(String... items) {
        return "{\"result\": [" + String.join(", ", items) + "]}";
    }

    /**
     * Unread forum id 1 at position 1, the forum the topic tests open.
     */
    private static final String WELCOME = forum(1, "Welcome", "Parents", 1, 100, false);
    /**
     * Unread topic id 2, created at 200 and last updated at 300.
     */
    private static final String BEDTIME = topic(2, "Bedtime stories", false, 200, 300, false);
    private static final String OPENING = post(5, "Nimali", "Which stories do you read?", 200);
    private static final String ANSWER = post(6, "Kasun", "The Little Red Hen.", 300);

    /**
     * The stored "ai" and "pk" are sent as account_id and account_key on forum requests.
     */
    private void signIn() {
        prefs.edit().putString("username", "asha@example.org").putString("pk", "secret").putString("ai", "7")
                .putString("email", "asha@example.org").putString("fn", "Asha").putString("ln", "Perera").commit();
    }

    /**
     * Answers the home screen's startup commands and pins the server to "en", then selects the
     * connect tab and returns without waiting for the forum list.
     */
    private MainActivity startConnect() {
        answer("general/get_newest_additions", "{\"result\": {\"discover\": \"\", \"learn\": \"\", \"connect\": \"6\"}}");
        answer("document/get_categories", result());
        answer("document/get_trending", result());
        answer("document/get_popular", result());
        prefs.edit().putString("pref_server", "en").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_connect);
        return main;
    }

    /**
     * The screen now shown in the nav host; null before the first navigation finishes.
     */
    private Fragment fragment(MainActivity main) {
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Each connect screen keeps its list under the same recycler id.
     */
    private RecyclerView recycler(MainActivity main) {
        return fragment(main).getView().findViewById(R.id.recycler);
    }

    /** The texts of one view id in the rows of the shown list. */
    private List<String> texts(MainActivity main, int id) {
        List<String> texts = new ArrayList<>();
        // Returns an empty list while no screen, no view or no visible recycler exists, such as
        // while the empty message is shown, so waits can poll it safely. Only laid-out children
        // are read, so rows below the screen are missing.
        if (fragment(main) == null || fragment(main).getView() == null || !recycler(main).isShown()) {
            return texts;
        }
        for (int i = 0; i < recycler(main).getChildCount(); i++) {
            TextView text = recycler(main).getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Clicks the child at the title's index in texts; this matches the row only when every earlier
     * child also has a txtTitle.
     */
    private void open(MainActivity main, Class<? extends Fragment> screen, String row) throws InterruptedException {
        waitFor(() -> texts(main, R.id.txtTitle).contains(row));
        recycler(main).getChildAt(texts(main, R.id.txtTitle).indexOf(row)).performClick();
        waitFor(() -> screen.isInstance(fragment(main)) && fragment(main).getView() != null);
    }

    /**
     * Uses the same row lookup as open, so the row must already be laid out.
     */
    private boolean badgeShown(MainActivity main, String row) {
        int position = texts(main, R.id.txtTitle).indexOf(row);
        return recycler(main).getChildAt(position).findViewById(R.id.imgBadge).getVisibility() == View.VISIBLE;
    }

    /**
     * Used for dialogs that check their input before closing, such as the new-topic and reply
     * confirmations.
     */
    private AlertDialog dialog() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Lets the dialog's show listener put its own button handler in place.
        settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The application's DAO session, used to read stored rows and to seed them.
     */
    private DaoSession daoSession() {
        return ((ForChildrenApplication) RuntimeEnvironment.getApplication()).getDaoSession();
    }

    @Test
    public void listsTheForums() throws Exception {
        signIn();
        // The reply lists forum 2 first, yet the list shows Welcome first: the default order
        // follows position (1 before 2), not the reply.
        answer("forum/get_forum_list", result(forum(2, "Reading at Home", "Parents", 2, 300, true), WELCOME));

        MainActivity main = startConnect();

        waitFor(() -> texts(main, R.id.txtTitle).equals(Arrays.asList("Welcome", "Reading at Home")));
        Map<String, String> sent = sent("forum/get_forum_list").get(0);
        assertEquals("7", sent.get("account_id"));
        assertEquals("secret", sent.get("account_key"));
    }

    @Test
    public void opensAForumsTopics() throws Exception {
        answer("forum/get_forum_list", result(WELCOME));
        answer("forum/get_topics", result(BEDTIME));
        MainActivity main = startConnect();

        open(main, ForumFragment.class, "Welcome");

        waitFor(() -> texts(main, R.id.txtTitle).equals(Arrays.asList("Bedtime stories")));
        // The request carries the server's forum id "1", not the stored key.
        assertEquals("1", sent("forum/get_topics").get(0).get("forum_id"));
        assertTrue(main.findViewById(R.id.fabNewTopic).isShown());
    }

    @Test
    @Config(qualifiers = "h800dp") // tall enough to lay out all three posts
    public void readsATopicsPosts() throws Exception {
        answer("forum/get_forum_list", result(WELCOME));
        answer("forum/get_topics", result(BEDTIME));
        answer("forum/get_posts", result(OPENING, ANSWER, post(7, "Dilani", "Animal stories.", 400)));
        MainActivity main = startConnect();
        open(main, ForumFragment.class, "Welcome");

        open(main, TopicFragment.class, "Bedtime stories");

        // The opening post comes first under the topic's title, then the replies, newest first.
        waitFor(() -> texts(main, R.id.txtBody).size() == 3);
        // Worked order: opening post 5 first, then post 7 (created 400), then post 6 (created
        // 300).
        assertEquals(Arrays.asList("Which stories do you read?", "Animal stories.", "The Little Red Hen."), texts(main, R.id.txtBody));
        // Only the header row has a txtTitle; post rows have a body only.
        assertEquals(Arrays.asList("Bedtime stories"), texts(main, R.id.txtTitle));
        assertEquals("2", sent("forum/get_posts").get(0).get("topic_id"));
    }

    @Test
    public void startsANewTopicThatThenShowsInTheList() throws Exception {
        signIn();
        answer("forum/get_forum_list", result(WELCOME));
        answer("forum/get_topics", result(BEDTIME));
        answer("forum/create_topic", "{\"result\": {\"topic_id\": \"3\", \"post_id\": \"8\"}}");
        MainActivity main = startConnect();
        open(main, ForumFragment.class, "Welcome");
        // Waits for the first topics fetch, so the new answer below applies only to the reload
        // after the topic is created.
        waitFor(() -> sent("forum/get_topics").size() == 1 && texts(main, R.id.txtTitle).size() == 1);

        // The new topic's updated time of 500 is later than Bedtime's 300, which puts it first in
        // the reloaded list.
        answer("forum/get_topics", result(BEDTIME, topic(3, "Clapping games", false, 500, 500, true)));
        main.findViewById(R.id.fabNewTopic).performClick();
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.inpTitle)).setText("Clapping games");
        ((EditText) dialog.findViewById(R.id.inpComment)).setText("Which ones do you play?");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> texts(main, R.id.txtTitle).equals(Arrays.asList("Clapping games", "Bedtime stories")));
        Map<String, String> sent = sent("forum/create_topic").get(0);
        assertEquals("1", sent.get("forum_id"));
        assertEquals("Clapping games", sent.get("subject"));
        assertEquals("Which ones do you play?", sent.get("content"));
        assertEquals("7", sent.get("account_id"));
        assertEquals("secret", sent.get("account_key"));
    }

    @Test
    public void repliesToATopic() throws Exception {
        signIn();
        answer("forum/get_forum_list", result(WELCOME));
        answer("forum/get_topics", result(BEDTIME));
        answer("forum/get_posts", result(OPENING));
        answer("forum/mark_topic_read", "{\"result\": true}");
        answer("forum/create_post", "{\"result\": {\"post_id\": \"9\"}}");
        MainActivity main = startConnect();
        open(main, ForumFragment.class, "Welcome");
        open(main, TopicFragment.class, "Bedtime stories");
        waitFor(() -> texts(main, R.id.txtBody).size() == 1);

        // Set before sending, so the reload after the reply returns the new post.
        answer("forum/get_posts", result(OPENING, post(9, "Asha Perera", "Ours likes songs.", 900)));
        // Child 1 is the reply row laid out after the opening post. The editor's done action
        // raises a confirmation dialog before anything is sent.
        EditText reply = recycler(main).getChildAt(1).findViewById(R.id.inpComment);
        reply.setText("Ours likes songs.");
        reply.onEditorAction(EditorInfo.IME_ACTION_DONE);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> texts(main, R.id.txtBody).equals(Arrays.asList("Which stories do you read?", "Ours likes songs.")));
        Map<String, String> sent = sent("forum/create_post").get(0);
        assertEquals("2", sent.get("topic_id"));
        assertEquals("Ours likes songs.", sent.get("content"));
        assertEquals("7", sent.get("account_id"));
    }

    @Test
    public void unreadBadgesClearAfterReading() throws Exception {
        signIn();
        answer("forum/get_forum_list", result(WELCOME));
        answer("forum/get_topics", result(BEDTIME));
        answer("forum/get_posts", result(OPENING));
        answer("forum/mark_topic_read", "{\"result\": true}");
        MainActivity main = startConnect();
        // Both WELCOME and BEDTIME arrive with read false, so each row shows a badge.
        waitFor(() -> texts(main, R.id.txtTitle).contains("Welcome"));
        assertTrue(badgeShown(main, "Welcome"));
        open(main, ForumFragment.class, "Welcome");
        waitFor(() -> texts(main, R.id.txtTitle).contains("Bedtime stories"));
        assertTrue(badgeShown(main, "Bedtime stories"));

        open(main, TopicFragment.class, "Bedtime stories");
        // Opening the topic sends mark_topic_read and marks the stored topic "2-en" (topic id 2 on
        // server "en") as read.
        waitFor(() -> daoSession().getForumTopicDao().load("2-en").getRead());
        assertEquals("2", sent("forum/mark_topic_read").get(0).get("topic_id"));
        assertEquals("secret", sent("forum/mark_topic_read").get(0).get("account_key"));

        // Back in the forum, the stored read state shows even when the new fetch fails.
        answer("forum/get_topics", "");
        Navigation.findNavController(main, R.id.nav_host_fragment_activity_main).popBackStack();
        // The second get_topics request is the refetch after going back; settle lets its failure
        // be handled before the badge check.
        waitFor(() -> fragment(main) instanceof ForumFragment && sent("forum/get_topics").size() == 2);
        settle();
        assertFalse(badgeShown(main, "Bedtime stories"));
    }

    private void sortBy(MainActivity main, int row) throws InterruptedException {
        // Calls the screen's menu handler with the filter item directly. The first ListView found
        // in the latest popup's view is then clicked at the given row, passing that row's view.
        fragment(main).onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.action_filter));
        ListView list = findListView(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        settle();
    }

    private void search(MainActivity main, String text) throws InterruptedException {
        // Submits the query, so the screen filters as if the search key were pressed.
        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setQuery(text, true);
        settle();
    }

    @Test
    public void sortsAndSearchesTheForums() throws Exception {
        // Positions 1, 2 and 3 and updated times 100, 300 and 200 make each sort give a different
        // order.
        answer("forum/get_forum_list", result(WELCOME, forum(2, "Reading at Home", "Parents", 2, 300, true),
                forum(3, "Classroom Ideas", "Teachers", 3, 200, true)));
        MainActivity main = startConnect();
        waitFor(() -> texts(main, R.id.txtTitle).equals(Arrays.asList("Welcome", "Reading at Home", "Classroom Ideas")));

        // Row 1 sorts by latest update: 300, 200, 100.
        sortBy(main, 1);
        assertEquals(Arrays.asList("Reading at Home", "Classroom Ideas", "Welcome"), texts(main, R.id.txtTitle));
        // Row 2 sorts by name: C, R, W.
        sortBy(main, 2);
        assertEquals(Arrays.asList("Classroom Ideas", "Reading at Home", "Welcome"), texts(main, R.id.txtTitle));

        // Words match in order with anything between them, in the name or the category.
        search(main, "read home");
        // "read home" matches "Reading at Home"; "teach" matches only through the category
        // "Teachers"; "home read" has the words in the wrong order and matches nothing.
        assertEquals(Arrays.asList("Reading at Home"), texts(main, R.id.txtTitle));
        search(main, "teach");
        assertEquals(Arrays.asList("Classroom Ideas"), texts(main, R.id.txtTitle));
        search(main, "home read");
        assertTrue(texts(main, R.id.txtTitle).isEmpty());
        // With no rows left the list shows its empty view.
        assertTrue(main.findViewById(R.id.empty).isShown());
    }

    @Test
    public void sortsAndSearchesATopicList() throws Exception {
        answer("forum/get_forum_list", result(WELCOME));
        answer("forum/get_topics", result(BEDTIME, topic(1, "Introduce yourself", true, 50, 100, true),
                topic(3, "Reading time", false, 250, 200, true)));
        MainActivity main = startConnect();
        open(main, ForumFragment.class, "Welcome");

        // By default stickied topics come first, then the latest activity.
        waitFor(() -> texts(main, R.id.txtTitle).equals(Arrays.asList("Introduce yourself", "Bedtime stories", "Reading time")));
        // Row 1 orders by update time alone and ignores stickied: 300, 200, 100.
        sortBy(main, 1);
        assertEquals(Arrays.asList("Bedtime stories", "Reading time", "Introduce yourself"), texts(main, R.id.txtTitle));
        // Row 2 orders by creation time: 250, 200, 50.
        sortBy(main, 2);
        assertEquals(Arrays.asList("Reading time", "Bedtime stories", "Introduce yourself"), texts(main, R.id.txtTitle));
        // Row 3 orders by title: B, I, R.
        sortBy(main, 3);
        assertEquals(Arrays.asList("Bedtime stories", "Introduce yourself", "Reading time"), texts(main, R.id.txtTitle));

        // "time" matches inside a word ("Bedtime") as well as a whole word.
        search(main, "time");
        assertEquals(Arrays.asList("Bedtime stories", "Reading time"), texts(main, R.id.txtTitle));
    }

    @Test
    public void aNewTopicNeedsATitleAndAMessageAndShowsTheServersError() throws Exception {
        signIn();
        answer("forum/get_forum_list", result(WELCOME));
        answer("forum/get_topics", result(BEDTIME));
        answer("forum/create_topic", "{\"error\": \"Please sign in to post.\"}");
        MainActivity main = startConnect();
        open(main, ForumFragment.class, "Welcome");

        main.findViewById(R.id.fabNewTopic).performClick();
        AlertDialog dialog = dialog();
        EditText title = dialog.findViewById(R.id.inpTitle);
        EditText message = dialog.findViewById(R.id.inpComment);
        // An empty title blocks the send and keeps the dialog open; the message is checked next,
        // and nothing reaches the server until both are filled.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("This field is required", title.getError().toString());
        title.setText("Clapping games");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("This field is required", message.getError().toString());
        assertTrue(dialog.isShowing());
        assertTrue(sent("forum/create_topic").isEmpty());

        message.setText("Which ones?");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server's error appears in a new dialog, so the wait looks for a showing dialog other
        // than the form.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Please sign in to post.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aFailedFetchShowsTheStoredRowsOrTheEmptyMessage() throws Exception {
        signIn();
        // With the server stopped, every fetch fails; the first activity has nothing stored and
        // must show the empty view without the loading indicator.
        server.shutdown();

        MainActivity empty = startConnect();
        waitFor(() -> empty.findViewById(R.id.empty).isShown());
        assertFalse(empty.findViewById(R.id.loading).isShown());

        // Seeds the forum, topic and post as if they had been fetched earlier from "en"; each row
        // is linked to its parent and stored under the same keys a fetch would use.
        Forum forum = new Forum();
        forum.loadAttributesFromJsonObject(new JSONObject(WELCOME), "en");
        daoSession().getForumDao().insertOrReplace(forum);
        ForumTopic topic = new ForumTopic();
        topic.loadAttributesFromJsonObject(new JSONObject(BEDTIME), "en", forum);
        daoSession().getForumTopicDao().insertOrReplace(topic);
        ForumPost post = new ForumPost();
        post.loadAttributesFromJsonObject(new JSONObject(OPENING), "en", topic);
        daoSession().getForumPostDao().insertOrReplace(post);

        MainActivity main = startConnect();
        open(main, ForumFragment.class, "Welcome");
        open(main, TopicFragment.class, "Bedtime stories");
        waitFor(() -> texts(main, R.id.txtBody).equals(Arrays.asList("Which stories do you read?")));

        // Marking the topic read waits in the queue until the server can be reached.
        waitFor(() -> daoSession().getApiCallQueueDao().count() == 1);
        ApiCallQueue queued = daoSession().getApiCallQueueDao().loadAll().get(0);
        assertTrue(queued.getUrl().endsWith("/en/api/forum/"));
        assertTrue(queued.getParams().startsWith("cmd=mark_topic_read&topic_id=2&account_id=7"));
    }

    @Test
    public void aFailedTopicFetchWithNoStoredTopicsShowsTheEmptyMessage() throws Exception {
        answer("forum/get_forum_list", result(WELCOME));
        // An empty reply makes the topics fetch fail.
        answer("forum/get_topics", "");
        MainActivity main = startConnect();

        open(main, ForumFragment.class, "Welcome");

        View forum = fragment(main).getView();
        waitFor(() -> forum.findViewById(R.id.empty).isShown());
        assertFalse(forum.findViewById(R.id.loading).isShown());
    }

    @Test
    public void aFailedReloadAfterAReplyShowsTheStoredPosts() throws Exception {
        signIn();
        answer("forum/get_forum_list", result(WELCOME));
        answer("forum/get_topics", result(BEDTIME));
        answer("forum/get_posts", result(OPENING));
        answer("forum/mark_topic_read", "{\"result\": true}");
        answer("forum/create_post", "{\"result\": {\"post_id\": \"9\"}}");
        MainActivity main = startConnect();
        open(main, ForumFragment.class, "Welcome");
        open(main, TopicFragment.class, "Bedtime stories");
        waitFor(() -> texts(main, R.id.txtBody).size() == 1);

        // The reply itself succeeds, but the reload after it fails, so only the stored opening
        // post remains shown and the loading indicator is hidden.
        answer("forum/get_posts", "");
        EditText reply = recycler(main).getChildAt(1).findViewById(R.id.inpComment);
        reply.setText("Ours likes songs.");
        reply.onEditorAction(EditorInfo.IME_ACTION_DONE);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> sent("forum/get_posts").size() == 2);
        settle();
        assertEquals(Arrays.asList("Which stories do you read?"), texts(main, R.id.txtBody));
        assertFalse(fragment(main).getView().findViewById(R.id.loading).isShown());
    }

    @Test
    public void aForumThatIsNotStoredOffersNoNewTopic() throws Exception {
        // No session is seeded. The forum screen is opened with a stored key, "9-en", that has no
        // stored forum, and the new-topic button must then open no dialog.
        MainActivity main = startConnect();
        waitFor(() -> fragment(main) instanceof ConnectFragment);
        Bundle args = new Bundle();
        args.putString("forum_id", "9-en");
        Navigation.findNavController(main, R.id.nav_host_fragment_activity_main)
                .navigate(R.id.action_subnav_connect_connect_to_subnav_connect_forum, args);
        waitFor(() -> fragment(main) instanceof ForumFragment && fragment(main).getView() != null);

        main.findViewById(R.id.fabNewTopic).performClick();

        settle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Depth-first search of a view tree; returns the first ListView met, or null when there is
     * none.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
