/*
 * Shows the forums stored on the device for the current server as cards, and refreshes that store
 * from the server's forum API each time the fragment starts. updateForumCardsList builds a
 * greenDAO query from the current search text and sort order and hands the rows to the adapter.
 * GetForumsTask fetches the list in the background, replaces the server's stored rows and then
 * calls updateForumCardsList again. The flag _apiTaskComplete makes an empty list show a loading
 * indicator before the first fetch ends and an empty view after it. Search and the sort popup
 * change _search or _sortBy and redraw from the top.
 */
package com.jalsaza.forchildren.ui.connect;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jalsaza.forchildren.BaseFragment;
import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.ForumCardAdapter;
import com.jalsaza.forchildren.app.APIUtility;
import com.jalsaza.forchildren.app.Const;
import com.jalsaza.forchildren.app.SearchListener;
import com.jalsaza.forchildren.app.SortBy;
import com.jalsaza.forchildren.app.ViewUtility;
import com.jalsaza.forchildren.databinding.FragmentConnectBinding;
import com.jalsaza.forchildren.models.DaoSession;
import com.jalsaza.forchildren.models.Forum;
import com.jalsaza.forchildren.models.ForumDao;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectFragment extends BaseFragment implements ForumCardAdapter.ForumChosenListener, SearchListener {

    private static final String TAG = "ConnectFragment";

    private FragmentConnectBinding binding;
    /**
     * Non-null while a fetch runs, which stops loadForums from starting a second one.
     */
    private GetForumsTask _getForumsTask;
    /**
     * Null until the first query, which then sets it to POSITION.
     */
    private SortBy _sortBy;
    /**
     * Current search text, or null after the search is closed; null or empty means no text filter.
     */
    private String _search;
    /**
     * False from view creation until the first fetch finishes, whatever its result; it decides
     * whether an empty list shows loading or the empty view.
     */
    private Boolean _apiTaskComplete;
    private ForumCardAdapter _forumCardAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that the options menu callbacks below are called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState
    ) {
        binding = FragmentConnectBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);

        binding.recycler.setLayoutManager(layoutManager);
        // Tells the RecyclerView that changes to its items do not change its own size, so it can
        // skip a full relayout.
        binding.recycler.setHasFixedSize(true);

        _forumCardAdapter = new ForumCardAdapter(this);
        binding.recycler.setAdapter(_forumCardAdapter);

        _apiTaskComplete = false;

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Adjust the action bar
        defaultActionBar();

        // The stored rows are shown first so the screen has content at once; the fetch redraws the
        // list when it finishes. Both run on every start, not only the first.
        updateForumCardsList();
        loadForums();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onForumChosen(Forum forum) {
        // Passes the local Forum id, read through getId, as forum_id to the forum screen.
        NavController navController = Navigation.findNavController(binding.getRoot());
        Bundle args = new Bundle();
        args.putString("forum_id", forum.getId());
        navController.navigate(R.id.action_subnav_connect_connect_to_subnav_connect_forum, args);
    }

    @Override
    public void onFocusChange(boolean hasFocus) {}

    /****************************************************************
     * Menus
     ****************************************************************/
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(R.menu.top_actions_menu, this, menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_filter) {
            onFilter();
            return true;
        }
        else if (id == R.id.action_search) {
            // Consumed with no work here; the search text arrives through the onSearch and
            // onCloseSearch callbacks.
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void onFilter() {
        if (getActivity() == null) {
            return;
        }

        // The popup is anchored to the filter action's view in the activity, and the current sort
        // order is passed in along with the menu.
        final ListPopupWindow popup = ViewUtility.createListPopUpWindow(
                getActivity(), R.menu.sort_connect_menu,
                getActivity().findViewById(R.id.action_filter),
                _sortBy
        );

        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row carries its enabled state and menu item ID as view tags; a tap on a
                // disabled row returns without dismissing the popup.
                boolean enabled = (boolean) view.getTag(R.id.TAG_MENU_ITEM_ENABLED);

                if (!enabled) {
                    return;
                }

                int itemID = (int)view.getTag(R.id.TAG_MENU_ITEM_ID);

                // Each choice sets the sort order and redraws from the top; an ID that matches
                // none of them only dismisses the popup.
                if (itemID == R.id.sort_default) {
                    _sortBy = SortBy.POSITION;
                    updateForumCardsList(true);
                }
                else if (itemID == R.id.sort_newest) {
                    _sortBy = SortBy.NEWEST;
                    updateForumCardsList(true);
                }
                else if (itemID == R.id.sort_alphabetical) {
                    _sortBy = SortBy.ALPHA;
                    updateForumCardsList(true);
                }

                popup.dismiss();
            }
        });

        popup.show();
    }

    @Override
    public void onSearch(String search) {
        // Every new search scrolls the list back to the top.
        _search = search;
        updateForumCardsList(true);
    }

    @Override
    public void onCloseSearch() {
        _search = null;
        updateForumCardsList(true);
    }

    private void updateForumCardsList() {
        updateForumCardsList(false);
    }

    private void updateForumCardsList(boolean scrollToTop) {
        // Rows are always limited to the current server's key; the search and sort steps below
        // only narrow and order that set.
        QueryBuilder queryBuilder = daoSession.getForumDao().queryBuilder()
                .where(ForumDao.Properties.Server.eq(server.key()));

        if (!TextUtils.isEmpty(_search)) {
            // Spaces become wildcards so words may have text between them: "  red car " trims to
            // "red car" and becomes %red%car%, which may match the name or the category name,
            // while the server filter above still applies.
            String search = "%" + _search.trim().replace(" ", "%") + "%";

            queryBuilder = queryBuilder.whereOr(
                    ForumDao.Properties.Name.like(search),
                    ForumDao.Properties.Category_name.like(search)
            );
        }

        if (_sortBy == null) {
            _sortBy = SortBy.POSITION;
        }

        QueryBuilder sortedQueryBuilder;

        // NEWEST orders by update timestamp, newest first, and ALPHA orders by name ascending;
        // POSITION and any other value order by the stored position ascending.
        switch(_sortBy) {
            case NEWEST:
                sortedQueryBuilder = queryBuilder.orderDesc(ForumDao.Properties.Updated_timestamp);
                break;

            case ALPHA:
                sortedQueryBuilder = queryBuilder.orderAsc(ForumDao.Properties.Name);
                break;

            default:
                sortedQueryBuilder = queryBuilder.orderAsc(ForumDao.Properties.Position);
        }

        List<Forum> forums = sortedQueryBuilder.list();
        // The adapter gets the rows before the binding check, so this step still runs when a fetch
        // finishes after onDestroyView.
        _forumCardAdapter.setItems(forums);

        if (binding != null) {
            // Swapping in the same adapter with false keeps the existing item views instead of
            // removing and recycling them.
            binding.recycler.swapAdapter(_forumCardAdapter, false);

            // An empty result hides the list. Before the first fetch ends it shows loading, and
            // afterwards the empty view, which also covers a search with no matches.
            if (forums.size() <= 0) {
                binding.recycler.setVisibility(View.GONE);

                if (_apiTaskComplete) {
                    binding.loading.setVisibility(View.GONE);
                    binding.empty.setVisibility(View.VISIBLE);
                }
                else {
                    binding.empty.setVisibility(View.GONE);
                    binding.loading.setVisibility(View.VISIBLE);
                }
            }
            else {
                binding.loading.setVisibility(View.GONE);
                binding.empty.setVisibility(View.GONE);
                binding.recycler.setVisibility(View.VISIBLE);

                // Only sort and search changes pass true; redraws from onStart and from the fetch
                // keep the current scroll position.
                if (scrollToTop) {
                    binding.recycler.scrollToPosition(0);
                }
            }
        }
    }

    private void loadForums() {
        // A fetch still running from an earlier start is left to finish rather than repeated.
        if (_getForumsTask != null) {
            return;
        }

        _getForumsTask = new GetForumsTask();
        _getForumsTask.execute((Void) null);

    }

    /**
     * Fetches the forum list for the account and rewrites the server's stored forums on the
     * background thread; the UI reads them back only in onPostExecute.
     */
    public class GetForumsTask extends AsyncTask<Void, Void, Const.TaskResult> {

        private DaoSession daoSession;

        @Override
        protected Const.TaskResult doInBackground(Void... voids) {
            // Without an activity there is no server domain to call, so the task ends early with
            // MISSING_CONTEXT.
            if (getActivity() == null) {
                return Const.TaskResult.MISSING_CONTEXT;
            }

            String apiURL = APIUtility.getServerDomain(getActivity()) + "api/forum/";

            daoSession = getApplication().getDaoSession();

            FormBody formBody;
            Request request;
            Response response;
            ResponseBody body;
            String jsonStr;

            OkHttpClient client = APIUtility.getHttpClient();

            try {
                // The account ID and key come from the preferences ai and pk, defaulting to 0 and
                // to an empty string when not set.
                formBody = new FormBody.Builder()
                        .add("cmd", "get_forum_list")
                        .add("account_id", prefs.getString("ai", "0"))
                        .add("account_key", prefs.getString("pk", ""))
                        .build();

                request = new Request.Builder()
                        .url(apiURL)
                        .post(formBody)
                        .build();

                // Execute the request and get the response
                response = client.newCall(request).execute();
                body = response.body();

                // A non-2xx status is treated as a connection failure before the body is read.
                if (!response.isSuccessful()) {
                    Log.e(TAG, "HTTP call unsuccessful");
                    response.close();
                    return Const.TaskResult.CONNECTION_FAILED;
                }
                else if (body == null) {
                    Log.e(TAG, "Null response body");
                    return Const.TaskResult.UNEXPECTED_RESPONSE;
                }

                jsonStr = body.string();

                JSONObject rootObject = new JSONObject(jsonStr);
                return handleResponse(rootObject);
            }
            catch (IOException e) {
                Log.e(TAG, "HTTP connection failed", e);
                return Const.TaskResult.CONNECTION_FAILED;
            }
            catch (JSONException e) {
                Log.e(TAG, "Failed to parse JSON in HTTP response", e);
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
        }

        /**
         * An error key returns before anything is deleted, so the stored forums stay. A response
         * without a result array throws JSONException at the next step, also before the delete,
         * and doInBackground turns that into UNEXPECTED_RESPONSE.
         */
        protected Const.TaskResult handleResponse(JSONObject rootObject) throws JSONException {
            // Check for error
            if (rootObject.has("error")) {
                Log.e(TAG, "ERROR_MESSAGE: " + rootObject.getString("error"));
                return Const.TaskResult.ERROR_MESSAGE;
            }

            JSONArray forumArray = rootObject.getJSONArray("result");

            // clear tables
            daoSession.getForumDao().queryBuilder()
                    .where(ForumDao.Properties.Server.eq(server.key()))
                    .buildDelete().executeDeleteWithoutDetachingEntities();

            // process each resource in the response
            for (int forumOffset = 0; forumOffset < forumArray.length(); forumOffset++) {
                // All of this server's rows were deleted just above, so forums the server no
                // longer lists disappear. Each item is written in its own transaction, so a parse
                // failure partway keeps only the items before it.
                JSONObject forumObject = forumArray.getJSONObject(forumOffset);

                // store resource in database
                Forum forum = new Forum();

                // Looks up a stored row with the same server-side id and server key; after the
                // delete, a match can come only from an earlier item in this same response, which
                // is then overwritten instead of duplicated.
                List<Forum> dbForums = daoSession.getForumDao().queryBuilder()
                        .where(
                                ForumDao.Properties.IdOnServer.eq(forumObject.getString("id")),
                                ForumDao.Properties.Server.eq(server.key())
                        )
                        .list();

                // If resource is already on the device, use that resource
                if (dbForums != null && dbForums.size() > 0) {
                    // The first match is reused, so insertOrReplace writes over that row.
                    forum = dbForums.get(0);
                }

                // Load attributes from the JSONObject
                forum.loadAttributesFromJsonObject(forumObject, server.key());

                // Add the resource to the database
                daoSession.getForumDao().insertOrReplaceInTx(forum);
            }

            return Const.TaskResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(Const.TaskResult result) {
            super.onPostExecute(result);

            // Clearing the task lets the next onStart fetch again, and setting the flag switches
            // an empty list from loading to the empty view.
            _getForumsTask = null;
            _apiTaskComplete = true;

            // Redrawn on any result; on failure the list shows the stored rows again.
            updateForumCardsList();
        }
    }
}
