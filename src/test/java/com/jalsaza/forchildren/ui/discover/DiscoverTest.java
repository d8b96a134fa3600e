/*
 * Exercises the Discover screen in Robolectric. Each test registers answers for the newest
 * additions, categories, trending and popular documents, then starts MainActivity. It then drives
 * the options menu, the sort popup, the search view and the category checkboxes. It checks both
 * the titles the list shows and the parameters sent to document/search. Further tests cover the
 * server's error text, a reply that is not JSON, a newer search replacing one still running, a
 * search of stored documents while the server is down, and the indent of a subcategory.
 */
package com.jalsaza.forchildren.ui.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsaza.forchildren.AppTest;
import com.jalsaza.forchildren.ForChildrenApplication;
import com.jalsaza.forchildren.MainActivity;
import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.models.DaoSession;
import com.jalsaza.forchildren.models.Document;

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

public class DiscoverTest extends AppTest {

    /**
     * Builds a document in the JSON shape the popular and search endpoints return. The one date
     * string serves as both creation and approval date, and HEN's is earlier than SONG's.
     */
    private static String doc(int id, String title, String approved) {
        return "{\"id\": " + id + ", \"title\": \"" + title + "\", \"description\": \"\", \"media_type\": \"PDF\","
                + " \"media_type_key\": \"pdf\", \"is_series\": false, \"comment_count\": 0,"
                + " \"category\": {\"id\": 1, \"name\": \"Stories\"}, \"tags\": [],"
                + " \"creation_date\": \"" + approved + "\", \"approval_date\": \"" + approved + "\"}";
    }

    private static final String HEN = doc(1, "The Little Red Hen", "2024-01-12 10:00:00.000000+0000");
    private static final String SONG = doc(2, "Alphabet Song", "2024-03-01 10:00:00.000000+0000");

    private MainActivity startDiscover() {
        // Everything the opening screen fetches is registered before the activity is built,
        // because setup() takes it through create, start and resume. Popular holds only HEN and
        // trending is empty, so the first list is HEN alone. Fairy Tales has level 1 and sits
        // between the level-0 Stories and Songs by position.
        answer("general/get_newest_additions", "{\"result\": {\"discover\": \"2\", \"learn\": \"\", \"connect\": \"\"}}");
        answer("document/get_categories", "{\"result\": [{\"id\": \"1\", \"title\": \"Stories\", \"level\": 0, \"position\": 1},"
                + " {\"id\": \"4\", \"title\": \"Fairy Tales\", \"level\": 1, \"position\": 2},"
                + " {\"id\": \"3\", \"title\": \"Songs\", \"level\": 0, \"position\": 3}]}");
        answer("document/get_trending", "{\"result\": []}");
        answer("document/get_popular", "{\"result\": [" + HEN + "]}");
        // The "en" stored under pref_server reappears as the suffix of stored keys, such as "3-en"
        // in a later test.
        prefs.edit().putString("pref_server", "en").commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private DiscoverFragment fragment(MainActivity main) {
        // The Discover screen is the nav host's primary navigation fragment. The cast throws if
        // another destination is current.
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        return (DiscoverFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private SearchView search(MainActivity main) {
        return (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView();
    }

    private List<String> titles(MainActivity main) {
        RecyclerView recycler = fragment(main).getView().findViewById(R.id.recycler);
        List<String> titles = new ArrayList<>();
        // Only rows currently laid out as children are read, and a row without a txtTitle adds
        // nothing.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView title = recycler.getChildAt(i).findViewById(R.id.txtTitle);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void listsPopularDocumentsThenSearchesFiltersAndSortsOnTheServer() throws Exception {
        MainActivity main = startDiscover();
        waitFor(() -> titles(main).contains("The Little Red Hen"));

        // The search answer is registered before the sort is picked, since picking a sort alone
        // sends a document/search request, as the wait below shows.
        answer("document/search", "{\"count\": 1, \"result\": [" + SONG + "]}");
        // Sort by newest from the filter popup.
        fragment(main).onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.action_filter));
        ListView list = findListView(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // Row 1 of the sort popup is the newest sort, as the sent "sort" value confirms. The same
        // number is passed as both position and id of the click.
        int newest = 1;
        View row = list.getAdapter().getView(newest, null, list);
        list.performItemClick(row, newest, newest);
        waitFor(() -> sent("document/search").size() == 1);
        Map<String, String> sorted = sent("document/search").get(0);
        assertEquals("newest", sorted.get("sort"));
        // A freshly chosen sort asks for page_start 0 and page_end 100.
        assertEquals("0", sorted.get("page_start"));
        assertEquals("100", sorted.get("page_end"));

        // Open the search, choose "Stories" in the category filter, then search.
        search(main).setIconified(false);
        RecyclerView categories = fragment(main).getView().findViewById(R.id.category_recycler);
        // All three categories must be bound as rows before a checkbox can be ticked.
        waitFor(() -> categories.getChildCount() == 3);
        ((CheckBox) categories.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
        // Row 0 is Stories, id 1, so this search sends category "[1]". The newest sort chosen
        // earlier is still applied.
        search(main).setQuery("song", true);
        waitFor(() -> sent("document/search").size() == 2);
        waitFor(() -> titles(main).equals(Arrays.asList("Alphabet Song")));
        assertEquals("song", sent("document/search").get(1).get("search_query"));
        assertEquals("[1]", sent("document/search").get(1).get("category"));
        assertEquals("newest", sent("document/search").get(1).get("sort"));
    }

    /**
     * Searches depth first and returns the first ListView met, or null when the tree holds none.
     * The popup's content view may be the list itself or a container around it.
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

    /**
     * An "error" field in the reply is shown as that text in a dialog. A body that is not JSON
     * gets a fixed message instead.
     */
    @Test
    public void theServersErrorMessageOrAnUnexpectedAnswerIsShown() throws Exception {
        MainActivity main = startDiscover();
        waitFor(() -> !titles(main).isEmpty());
        answer("document/search", "{\"error\": \"Search is closed today\"}");

        search(main).setQuery("song", true);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Search is closed today", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // An answer that is not JSON ends the loading as well.
        dialog.dismiss();
        answer("document/search", "Search is closed today");
        search(main).setQuery("hen", true);
        // Waiting for a dialog other than the dismissed one proves the second failure raised its
        // own.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        assertEquals("The server sent an unexpected response. Please try again later.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The loading indicator must be hidden again after the failure.
        assertFalse(fragment(main).getView().findViewById(R.id.loading).isShown());
    }

    @Test
    public void aNewSearchTakesOverFromOneStillRunning() throws Exception {
        MainActivity main = startDiscover();
        waitFor(() -> !titles(main).isEmpty());
        DaoSession daoSession = ((ForChildrenApplication) RuntimeEnvironment.getApplication()).getDaoSession();
        // Document 3 is stored under "3-en" once the first search's reply has been saved.
        answer("document/search", "{\"count\": 1, \"result\": [" + doc(3, "Counting Stars", "2024-02-01 10:00:00.000000+0000") + "]}");

        // The first search's answer is stored, but has not reached the screen yet.
        search(main).setQuery("stars", true);
        // Polls the database up to 200 times at 50 ms, about ten seconds. The second search thus
        // starts after the first reply is saved, but possibly before it reaches the list.
        for (int i = 0; i < 200 && daoSession.getDocumentDao().load("3-en") == null; i++) {
            Thread.sleep(50);
        }
        answer("document/search", "{\"count\": 1, \"result\": [" + SONG + "]}");
        search(main).setQuery("song", true);

        // Only the second search's result may remain. If the first reply reached the list
        // afterwards, Counting Stars would show.
        waitFor(() -> titles(main).equals(Arrays.asList("Alphabet Song")));
        assertEquals("song", sent("document/search").get(1).get("search_query"));
    }

    @Test
    public void aFailedConnectionSearchesTheStoredDocuments() throws Exception {
        // The documents are stored before the server shuts down, so every request of startDiscover
        // fails and the list must come from the stored rows.
        DaoSession daoSession = ((ForChildrenApplication) RuntimeEnvironment.getApplication()).getDaoSession();
        for (String json : new String[]{HEN, SONG}) {
            Document document = new Document();
            document.loadAttributesFromJsonObject(new JSONObject(json), "en", daoSession);
            daoSession.getDocumentDao().insertOrReplace(document);
        }
        server.shutdown();

        MainActivity main = startDiscover();
        MainActivity shown = main;
        // Both stored documents are listed although no request can succeed.
        waitFor(() -> titles(shown).size() == 2);

        // "red hen" matches only The Little Red Hen among the stored titles.
        search(main).setQuery("red hen", true);
        waitFor(() -> titles(shown).equals(Arrays.asList("The Little Red Hen")));
        assertTrue(fragment(main).getView().findViewById(R.id.recycler).isShown());
    }

    /**
     * At xhdpi one dp is two pixels, so the expected margin is the indent dimension converted to
     * pixels. A level-1 row gets exactly one indent.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void subcategoriesAreIndentedByOneStepPerLevel() throws Exception {
        MainActivity main = startDiscover();
        search(main).setIconified(false);
        RecyclerView categories = fragment(main).getView().findViewById(R.id.category_recycler);
        waitFor(() -> categories.getChildCount() == 3);

        // Child 1 is Fairy Tales, the only level-1 category, listed between Stories and Songs by
        // position.
        View fairyTales = categories.getChildAt(1).findViewById(R.id.txtTitle);
        assertEquals("Fairy Tales", ((TextView) fairyTales).getText().toString());
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.tree_list_indent),
                ((ViewGroup.MarginLayoutParams) fairyTales.getLayoutParams()).leftMargin);
    }
}
