/*
 * Shows the topics of one forum as a card list read from the local greenDAO database, and keeps
 * that cache in line with the server. onStart first draws whatever is cached, then starts
 * GetTopicsTask, which posts a get_topics form to the forum API, replaces the forum's stored
 * topics with the reply and redraws the list. A new topic is typed into a dialog and sent by
 * SubmitTopicTask as create_topic; on success loadTopics fetches again so the topic appears. The
 * search text and sort order held in fields filter and order the local query on every redraw, and
 * a non-null task field blocks a second request of the same kind until that task's onPostExecute
 * clears it.
 */
package com.jalsaza.forchildren.ui.connect;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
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
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jalsaza.forchildren.BaseFragment;
import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.TopicCardAdapter;
import com.jalsaza.forchildren.app.APIUtility;
import com.jalsaza.forchildren.app.Const;
import com.jalsaza.forchildren.app.SearchListener;
import com.jalsaza.forchildren.app.SortBy;
import com.jalsaza.forchildren.app.ViewUtility;
import com.jalsaza.forchildren.databinding.FragmentForumBinding;
import com.jalsaza.forchildren.models.DaoSession;
import com.jalsaza.forchildren.models.Forum;
import com.jalsaza.forchildren.models.ForumDao;
import com.jalsaza.forchildren.models.ForumTopic;
import com.jalsaza.forchildren.models.ForumTopicDao;
import com.google.android.material.textfield.TextInputEditText;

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

/**
 * daoSession, prefs, server, main, showProgress and setBackActionBar are not declared here, so
 * they are inherited from BaseFragment.
 */
public class ForumFragment extends BaseFragment  implements TopicCardAdapter.TopicChosenListener, SearchListener {
    private final static String TAG = "ForumFragment";

    /**
     * Inner, not static, so it can read the fragment's prefs and server and reset _getTopicsTask
     * and _apiTaskComplete when it ends. args must hold "forum_id" as the forum's id on the
     * server, not its local id.
     */
    public class GetTopicsTask extends AsyncTask<Void, Void, Const.TaskResult> {
        private final Bundle args;
        /**
         * Set in doInBackground and read by handleResponse, so handleResponse only works once
         * doInBackground has run on this task.
         */
        private DaoSession daoSession;

        public GetTopicsTask(Bundle args) {
            this.args = args;
        }

        @Override
        protected Const.TaskResult doInBackground(Void... params) {
            // A detached fragment gives MISSING_CONTEXT, but onPostExecute still marks the fetch
            // complete and redraws from the cache.
            if (getActivity() == null) return Const.TaskResult.MISSING_CONTEXT;

            String domain = APIUtility.getServerDomain(getActivity());
            String postUrl = domain + "api/forum/";
            daoSession = getApplication().getDaoSession();

            OkHttpClient httpclient = APIUtility.getHttpClient();
            try {
                FormBody.Builder formData = new FormBody.Builder()
                        .add("cmd", "get_topics")
                        .add("forum_id", args.getString("forum_id"))
                        .add("account_id", prefs.getString("ai", "0"))
                        .add("account_key", prefs.getString("pk", ""));
                Request request = new Request.Builder()
                        .url(postUrl)
                        .post(formData.build())
                        .build();
                // execute() blocks until the reply arrives, which is why the call sits in
                // doInBackground, off the main thread.
                Response response = httpclient.newCall(request).execute();

                ResponseBody body = response.body();
                // Any non-2xx status is treated like a network failure, and the response is closed
                // because its body is never read.
                if (! response.isSuccessful()) {
                    Log.e(TAG, "HTTP call unsuccessful");
                    response.close();
                    return Const.TaskResult.CONNECTION_FAILED;
                }
                if (body != null) {
                    String result = body.string();
                    // A body that is not valid JSON throws JSONException and ends as
                    // UNEXPECTED_RESPONSE in the catch below.
                    JSONObject jsonResponse = new JSONObject(result);
                    return handleResponse(jsonResponse);
                }
                else {
                    Log.e(TAG, "Null response body");
                    return Const.TaskResult.UNEXPECTED_RESPONSE;
                }
            } catch (IOException e) {
                Log.e(TAG, "HTTP connection failed", e);
                return Const.TaskResult.CONNECTION_FAILED;
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse JSON in HTTP response", e);
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
        }

        /**
         * A reply with an "error" key leaves the database untouched. Otherwise "result" must be an
         * array; if it is missing or of another type, getJSONArray throws and doInBackground turns
         * that into UNEXPECTED_RESPONSE.
         */
        protected Const.TaskResult handleResponse(JSONObject response) throws JSONException {
            if (response.has("error")) {
                Log.e(TAG, "ERROR_MESSAGE: " + response.getString("error"));
                return Const.TaskResult.ERROR_MESSAGE;
            }
            JSONArray jsonTopics = response.getJSONArray("result");

            // Check if forum exists already. If so, delete its topics before inserting new ones.
            Forum forum = daoSession.getForumDao().queryBuilder()
                    .where(ForumDao.Properties.Server.eq(server.key()),
                            ForumDao.Properties.IdOnServer.eq(args.getString("forum_id")))
                    .unique();
            // Deleting first means topics removed on the server also disappear locally. If no
            // local Forum row matches, nothing is deleted and the topics below are stored with a
            // null forum.
            if (forum != null) {
                daoSession.getForumTopicDao().queryBuilder()
                        .where(ForumTopicDao.Properties.Server.eq(server.key()),
                                ForumTopicDao.Properties.Forum_id.eq(forum.getId()))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
            }

            // Replace or insert new topics.
            for (int i = 0; i < jsonTopics.length(); i++) {
                JSONObject jsonTopic = jsonTopics.getJSONObject(i);
                ForumTopic topic = new ForumTopic();
                // Reusing a stored row keeps its local id, so insertOrReplace overwrites that row
                // instead of adding a second copy of the same server topic. Only the first match
                // is used.
                List<ForumTopic> topics = daoSession.getForumTopicDao().queryBuilder()
                        .where(ForumTopicDao.Properties.IdOnServer.eq(jsonTopic.getString("id")),
                                ForumTopicDao.Properties.Server.eq(server.key()))
                        .list();
                if (topics != null && topics.size() > 0) {
                    topic = topics.get(0);
                }
                topic.loadAttributesFromJsonObject(jsonTopic, server.key(), forum);
                // Each topic is written in its own transaction, so a JSONException partway through
                // keeps the topics already written.
                daoSession.getForumTopicDao().insertOrReplaceInTx(topic);
            }

            return Const.TaskResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(final Const.TaskResult result) {
            // Runs for every result, and failures are not reported to the user. Clearing
            // _getTopicsTask lets loadTopics start another fetch, and _apiTaskComplete lets an
            // empty list show the empty text instead of the spinner.
            super.onPostExecute(result);
            _getTopicsTask = null;
            _apiTaskComplete = true;

            updateTopicCardsList();
        }
    }

    /**
     * args must hold "forum_id" (server id), "subject" and "content". message keeps the server's
     * error text for the dialog shown in onPostExecute.
     */
    public class SubmitTopicTask extends AsyncTask<Void, Void, Const.TaskResult> {
        private final Bundle args;
        private String message;

        public SubmitTopicTask(Bundle args) {
            this.args = args;
            message = null;
        }

        @Override
        protected Const.TaskResult doInBackground(Void... params) {
            if (getActivity() == null) return Const.TaskResult.MISSING_CONTEXT;

            String domain = APIUtility.getServerDomain(getActivity());
            String postUrl = domain + "api/forum/";

            OkHttpClient httpclient = APIUtility.getHttpClient();
            try {
                FormBody.Builder formData = new FormBody.Builder()
                        .add("cmd", "create_topic")
                        .add("forum_id", args.getString("forum_id"))
                        .add("subject", args.getString("subject"))
                        .add("content", args.getString("content"))
                        .add("account_id", prefs.getString("ai", "0"))
                        .add("account_key", prefs.getString("pk", ""));
                Request request = new Request.Builder()
                        .url(postUrl)
                        .post(formData.build())
                        .build();
                Response response = httpclient.newCall(request).execute();

                ResponseBody body = response.body();
                if (! response.isSuccessful()) {
                    Log.e(TAG, "HTTP call unsuccessful");
                    response.close();
                    return Const.TaskResult.CONNECTION_FAILED;
                }
                if (body != null) {
                    String result = body.string();
                    JSONObject jsonResponse = new JSONObject(result);
                    return handleResponse(jsonResponse);
                }
                else {
                    Log.e(TAG, "Null response body");
                    return Const.TaskResult.UNEXPECTED_RESPONSE;
                }
            } catch (IOException e) {
                Log.e(TAG, "HTTP connection failed", e);
                return Const.TaskResult.CONNECTION_FAILED;
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse JSON in HTTP response", e);
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
        }

        /**
         * Success requires a "result" object containing "post_id"; its value is not used. A
         * missing or non-object "result" makes getJSONObject throw, which ends as
         * UNEXPECTED_RESPONSE.
         */
        protected Const.TaskResult handleResponse(JSONObject response) throws JSONException {
            if (response.has("error")) {
                Log.e(TAG, "ERROR_MESSAGE: " + response.getString("error"));
                message = response.getString("error");
                return Const.TaskResult.ERROR_MESSAGE;
            }
            JSONObject jsonResult = response.getJSONObject("result");
            if (!jsonResult.has("post_id")) {
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
            return Const.TaskResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(final Const.TaskResult result) {
            super.onPostExecute(result);
            _submitTopicTask = null;
            // Without an activity no dialog can be built, so nothing further is shown and no
            // reload starts.
            if (getActivity() == null) return;

            // On success the spinner stays up; it is hidden once the reloaded list is shown by
            // updateTopicCardsList. Without a view (the user moved on) there is no spinner to hide.
            if (result != Const.TaskResult.SUCCESS && binding != null) {
                showProgress(false, binding.content, binding.loading);
            }
            if (result == Const.TaskResult.SUCCESS) {
                // The new topic reaches the list only through this refetch; if a GetTopicsTask is
                // already running, loadTopics does nothing and that task's reply is used.
                loadTopics();
            } else {
                // Server text is shown when present, and an empty error text falls back to the
                // generic unexpected-response string. Results other than the three checked here,
                // such as MISSING_CONTEXT, get the internal error text.
                if (result == Const.TaskResult.ERROR_MESSAGE) {
                    if (!TextUtils.isEmpty(message)) {
                        new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                                .setTitle(getString(R.string.error))
                                .setMessage(message)
                                .setPositiveButton(getString(R.string.okButton), null)
                                .show();
                    }
                    else {
                        new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                                .setTitle(getString(R.string.error))
                                .setMessage(getString(R.string.login_unexpected_response))
                                .setPositiveButton(getString(R.string.okButton), null)
                                .show();
                    }
                }
                else if (result == Const.TaskResult.CONNECTION_FAILED) {
                    new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                            .setTitle(getString(R.string.error))
                            .setMessage(getString(R.string.login_connection_failed))
                            .setPositiveButton(getString(R.string.okButton), null)
                            .show();
                }
                else if (result == Const.TaskResult.UNEXPECTED_RESPONSE) {
                    new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                            .setTitle(getString(R.string.error))
                            .setMessage(getString(R.string.login_unexpected_response))
                            .setPositiveButton(getString(R.string.okButton), null)
                            .show();
                }
                else {
                    new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                            .setTitle(getString(R.string.error))
                            .setMessage(getString(R.string.internal_error))
                            .setPositiveButton(getString(R.string.okButton), null)
                            .show();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the slot so a later submission can start, and hides the spinner that
            // onNewTopicSubmitted showed. binding is read without a null check here.
            _submitTopicTask = null;
            showProgress(false, binding.content, binding.loading);
        }
    }

    /**
     * Non-null only between onCreateView and onDestroyView; tasks that finish after the view is
     * gone must check it before touching views.
     */
    private FragmentForumBinding binding;
    /**
     * Null when there are no arguments or no local row matches; then the list stays empty,
     * loadTopics does nothing and onStartNewTopic returns at once.
     */
    private Forum _forum;
    private TopicCardAdapter _topicCardAdapter;
    /**
     * Null or empty means no title filter.
     */
    private String _search;
    /**
     * Stays null until the first redraw sets DEFAULT.
     */
    private SortBy _sortBy;
    /**
     * Reset to false on each onCreateView and set true when a GetTopicsTask ends, whatever its
     * result. It decides whether an empty list shows the spinner or the empty text.
     */
    private Boolean _apiTaskComplete;
    /**
     * Non-null while a request is in flight; loadTopics and onNewTopicSubmitted use this to refuse
     * a second one.
     */
    private GetTopicsTask _getTopicsTask;
    private SubmitTopicTask _submitTopicTask;

    public ForumFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentForumBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        if (getArguments() != null) {
            // The "forum_id" argument here is matched against the local Id, while the tasks send
            // the forum's IdOnServer.
            String forumId = getArguments().getString("forum_id");
            _forum = daoSession.getForumDao().queryBuilder().where(ForumDao.Properties.Id.eq(forumId)).unique();
        }
        else {
            _forum = null;
        }
        // An empty title is used when no forum was found.
        setBackActionBar(_forum == null ? "" : _forum.getName());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);

        binding.recycler.setLayoutManager(layoutManager);
        binding.recycler.setHasFixedSize(true);
        _topicCardAdapter = new TopicCardAdapter(this);
        binding.recycler.setAdapter(_topicCardAdapter);

        // Reset with every new view, so after the view is recreated the spinner shows again until
        // a fresh fetch ends.
        _apiTaskComplete = false;

        binding.fabNewTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStartNewTopic();
            }
        });

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Drawing the cache first shows stored topics at once; the fetch then runs on every start
        // and redraws when it finishes.
        updateTopicCardsList();
        loadTopics();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets the view be freed; updateTopicCardsList and the tasks check
        // for null before touching views.
        binding = null;
    }

    @Override
    public void onFocusChange(boolean hasFocus) {
    }

    @Override
    public void onTopicChosen(ForumTopic topic) {
        // Passes the topic's local id to the topic screen. This needs the view to exist, because
        // binding is read without a check.
        NavController navController = Navigation.findNavController(binding.getRoot());
        Bundle bundle = new Bundle();
        bundle.putString("topic_id", topic.getId());
        navController.navigate(R.id.action_subnav_connect_forum_to_subnav_connect_topic, bundle);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        // Delegates to BaseFragment's overload, which is given the top actions menu resource and
        // this fragment.
        super.onCreateOptionsMenu(R.menu.top_actions_menu, this, menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_filter) {
            onFilter();
            return true;
        }
        else if (id == R.id.action_search) {
            // The search action is consumed here; search text arrives later through onSearch and
            // onCloseSearch.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onFilter() {
        if (getActivity() == null) {
            return;
        }
        // The popup is anchored to the filter action's view in the activity, and the current
        // _sortBy is passed along with the sort menu.
        @SuppressLint("RestrictedApi") final ListPopupWindow popup = ViewUtility.createListPopUpWindow(getActivity(), R.menu.sort_forum_menu, getActivity().findViewById(R.id.action_filter), _sortBy);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // Taps on rows tagged as disabled return before dismiss, so the popup stays open.
                if (!(boolean) v.getTag(R.id.TAG_MENU_ITEM_ENABLED)) {
                    return;
                }
                int menuItemId = (int) v.getTag(R.id.TAG_MENU_ITEM_ID);
                // Each choice stores the order and redraws scrolled to the top; an unmatched id
                // only closes the popup.
                if (menuItemId == R.id.sort_default) {
                    _sortBy = SortBy.DEFAULT;
                    updateTopicCardsList(true);
                }
                else if (menuItemId == R.id.sort_newest_activity) {
                    _sortBy = SortBy.NEWEST_ACTIVITY;
                    updateTopicCardsList(true);
                }
                else if (menuItemId == R.id.sort_newest_post) {
                    _sortBy = SortBy.NEWEST_POST;
                    updateTopicCardsList(true);
                }
                else if (menuItemId == R.id.sort_alphabetical) {
                    _sortBy = SortBy.ALPHA;
                    updateTopicCardsList(true);
                }
                popup.dismiss();
            }
        });
        popup.show();
    }

    @Override
    public void onSearch(String search) {
        _search = search;
        updateTopicCardsList(true);
    }

    @Override
    public void onCloseSearch() {
        _search = null;
        updateTopicCardsList(true);
    }

    private void updateTopicCardsList() {
        updateTopicCardsList(false);
    }

    /**
     * Lists the topics of _forum for the current server, then updates which of the list, empty
     * text, spinner and add button are visible. The search is trimmed and each space becomes a
     * LIKE wildcard: " red ball " becomes "%red%ball%", which matches any title with "red"
     * somewhere before "ball".
     */
    private void updateTopicCardsList(boolean scrollUp) {
        List<ForumTopic> topics = null;
        if (_forum != null) {
            QueryBuilder queryBuilder = daoSession.getForumTopicDao().queryBuilder()
                    .where(ForumTopicDao.Properties.Server.eq(server.key()),
                            ForumTopicDao.Properties.Forum_id.eq(_forum.getId()));
            if (!TextUtils.isEmpty(_search)) {
                String search = "%" + _search.trim().replace(" ", "%") + "%";
                queryBuilder = queryBuilder.where(ForumTopicDao.Properties.Title.like(search));
            }
            if (_sortBy == null) {
                _sortBy = SortBy.DEFAULT;
            }
            switch (_sortBy) {
                case NEWEST_ACTIVITY -> queryBuilder = queryBuilder.orderDesc(ForumTopicDao.Properties.Updated_timestamp);
                case ALPHA ->queryBuilder = queryBuilder.orderAsc(ForumTopicDao.Properties.Title);
                case NEWEST_POST -> queryBuilder = queryBuilder.orderDesc(ForumTopicDao.Properties.Created_timestamp);
                // The default order puts stickied topics first, then the most recently updated,
                // then IdOnServer descending as the final tie-break.
                default -> queryBuilder = queryBuilder.orderDesc(ForumTopicDao.Properties.Stickied,
                        ForumTopicDao.Properties.Updated_timestamp,
                        ForumTopicDao.Properties.IdOnServer);
            }

            topics = queryBuilder.list();
        }

        // The adapter is updated even when there is no view. topics is null only when there is no
        // forum.
        _topicCardAdapter.setItems(topics);
        if (binding != null) {
            binding.recycler.swapAdapter(_topicCardAdapter, false);
            // A null list takes the else branch, so the recycler is shown and the empty text stays
            // hidden.
            if (topics != null && topics.size() <= 0) {
                binding.recycler.setVisibility(View.GONE);
                // An empty result before the first fetch ends means "still loading", so the
                // spinner shows and the add button is hidden; after the fetch it means the forum
                // has no topics.
                if (_apiTaskComplete) {
                    binding.loading.setVisibility(View.GONE);
                    binding.empty.setVisibility(View.VISIBLE);
                    binding.fabNewTopic.setVisibility(View.VISIBLE);
                } else {
                    binding.fabNewTopic.setVisibility(View.GONE);
                    binding.empty.setVisibility(View.GONE);
                    binding.loading.setVisibility(View.VISIBLE);
                }
            } else {
                binding.empty.setVisibility(View.GONE);
                binding.fabNewTopic.setVisibility(View.VISIBLE);
                // This is also where the spinner left up by a successful SubmitTopicTask is
                // hidden, once the reloaded list arrives.
                showProgress(false, binding.content, binding.loading);
                binding.recycler.setVisibility(View.VISIBLE);
                // Only filter, sort and search changes pass true; background redraws keep the
                // scroll position.
                if (scrollUp) {
                    binding.recycler.scrollToPosition(0);
                }
            }
        }
    }

    private void loadTopics() {
        // Only one fetch runs at a time, and none runs without a forum. The request uses the
        // forum's server id.
        if (_getTopicsTask == null && _forum != null) {
            Bundle args = new Bundle();
            args.putString("forum_id", _forum.getIdOnServer());
            _getTopicsTask = new GetTopicsTask(args);
            _getTopicsTask.execute((Void) null);
        }
    }

    private void onStartNewTopic() {
        if (getActivity() == null || _forum == null) {
            return;
        }

        // getView() is passed only so the inflated layout gets matching layout parameters; it is
        // not attached.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.input_discussion, (ViewGroup) getView(), false);
        final TextInputEditText inpTitle = dialogView.findViewById(R.id.inpTitle);
        final TextInputEditText inpComment = dialogView.findViewById(R.id.inpComment);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                .setTitle(getString(R.string.popup_new_topic_title, _forum.getName()))
                .setView(dialogView)
                .setPositiveButton(getString(R.string.okButton), null)
                .setNegativeButton(getString(R.string.cancel), null)
                .create();

        // Validate the inputs before closing, so the dialog stays open on errors.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns the button only after the dialog is shown. Replacing its click
                // listener removes the default dismiss on click, so invalid input keeps the dialog
                // open.
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The title is checked first, so only one field error appears per tap.
                        // Whitespace-only text passes, because isEmpty does not trim.
                        if (inpTitle.getText() == null || TextUtils.isEmpty(inpTitle.getText().toString())) {
                            inpTitle.setError(getString(R.string.error_field_required));
                            inpTitle.requestFocus();
                            return;
                        }
                        if (inpComment.getText() == null || TextUtils.isEmpty(inpComment.getText().toString())) {
                            inpComment.setError(getString(R.string.error_field_required));
                            inpComment.requestFocus();
                            return;
                        }
                        onNewTopicSubmitted(inpTitle.getText().toString(), inpComment.getText().toString());
                        dialog.dismiss();
                    }
                });
            }
        });

        dialog.show();
    }

    private void onNewTopicSubmitted(String title, String comment) {
        // A submission made while another is in flight is dropped without notice.
        if (_submitTopicTask == null && _forum != null) {
            Bundle args = new Bundle();
            args.putString("forum_id", _forum.getIdOnServer());
            args.putString("subject", title);
            args.putString("content", comment);

            // The spinner is hidden by SubmitTopicTask on failure or cancellation, or by
            // updateTopicCardsList after the reload on success.
            showProgress(true, binding.content, binding.loading);
            main.hideSoftKeyboard(getView());
            _submitTopicTask = new SubmitTopicTask(args);
            _submitTopicTask.execute((Void) null);
        }
    }
}
