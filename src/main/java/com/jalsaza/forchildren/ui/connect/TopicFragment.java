/*
 * Shows the posts of one forum topic from the local database and keeps them in step with the
 * server. onCreateView finds the topic by the id in its arguments and sets up the recycler and
 * adapter. onStart first draws the cached posts, then starts a fetch, and marks the topic read if
 * the user is logged in. Three AsyncTasks each POST a form command to the same "api/forum/" path;
 * each task's field doubles as an in-flight flag that blocks a second start. A fetch replaces the
 * stored posts and redraws the list; a confirmed reply is posted and, on success, triggers a fresh
 * fetch.
 */
package com.jalsaza.forchildren.ui.connect;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jalsaza.forchildren.BaseFragment;
import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.PostCardAdapter;
import com.jalsaza.forchildren.app.APIUtility;
import com.jalsaza.forchildren.app.Const;
import com.jalsaza.forchildren.databinding.FragmentTopicBinding;
import com.jalsaza.forchildren.models.ApiCallQueue;
import com.jalsaza.forchildren.models.DaoSession;
import com.jalsaza.forchildren.models.ForumPost;
import com.jalsaza.forchildren.models.ForumPostDao;
import com.jalsaza.forchildren.models.ForumTopic;
import com.jalsaza.forchildren.models.ForumTopicDao;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the adapter's ReplySubmittedListener, so reply text typed in a post card
 * comes back through onReplySubmitted.
 */
public class TopicFragment extends BaseFragment implements PostCardAdapter.ReplySubmittedListener {

    private static final String TAG = "TopicFragment";
    /**
     * Stays null when there are no arguments or no row matches the id; every starter method
     * returns early on null, so the tasks can use it without checking.
     */
    private ForumTopic _topic;
    /**
     * Set in onCreateView and cleared in onDestroyView, so code that runs after a task finishes
     * must check it before touching views.
     */
    private FragmentTopicBinding binding;
    private PostCardAdapter _postCardAdapter;
    /**
     * False until the first GetPostsTask finishes (with any result); it decides whether an empty
     * list shows the loading view or nothing.
     */
    private Boolean _apiTaskComplete;
    /**
     * Non-null exactly while a fetch is running; loadPosts returns early while it is set, and
     * onPostExecute clears it.
     */
    private GetPostsTask _getPostsTask;
    private SubmitPostTask _submitPostTask;
    private MarkTopicReadTask _markTopicReadTask;

    public TopicFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentTopicBinding.inflate(inflater, container, false);
        RelativeLayout view = binding.getRoot();
        if (getArguments() != null) {
            // The argument holds the local row id, not the server id; unique() gives null when no
            // row has that id.
            String id = getArguments().getString("topic_id");
            _topic = daoSession.getForumTopicDao().queryBuilder()
                    .where(ForumTopicDao.Properties.Id.eq(id))
                    .unique();
        } else {
            _topic = null;
        }
        // With no topic the action bar title is an empty string.
        setBackActionBar(_topic == null ? "" : _topic.getForum().getName());

        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        layout.scrollToPosition(0);
        binding.recycler.setLayoutManager(layout);
        binding.recycler.setHasFixedSize(true);
        // The adapter receives this fragment as its reply listener and the current login state.
        _postCardAdapter = new PostCardAdapter(TopicFragment.this, getApplication().isLoggedIn());
        binding.recycler.setAdapter(_postCardAdapter);

        // Reset on each new view, so an empty list shows the loading view again until the next
        // fetch completes.
        _apiTaskComplete = false;

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cached rows are drawn before the network fetch starts, so the screen is not blank while
        // waiting; onStart runs on every return to the foreground, so the fetch repeats each time.
        updatePostCardsList();
        loadPosts();
        // Runs beside the fetch rather than after it; see doTopicRead.
        doTopicRead();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Reads this topic's stored posts newest first and feeds them to the adapter. There are three
     * cases: no topic (posts is null, so the list is shown); an empty list (recycler hidden,
     * loading view shown until the fetch ends); any posts (list shown). For example, with 0 cached
     * posts the loading view is visible at onStart; if the fetch then returns 0 posts, both views
     * end up hidden.
     */
    private void updatePostCardsList() {
        List<ForumPost> posts = null;

        if (_topic != null) {
            posts = daoSession.getForumPostDao().queryBuilder()
                    .where(ForumPostDao.Properties.Topic_id.eq(_topic.getId()))
                    .orderDesc(ForumPostDao.Properties.Created_timestamp)
                    .list();
        }

        // The adapter is updated even when the view is gone, so it holds current data when a new
        // view attaches it.
        _postCardAdapter.setItems(posts);

        if (binding != null) {
            // Re-attaching the same adapter makes the recycler rebind its rows to the new items;
            // false keeps the existing row views for reuse.
            binding.recycler.swapAdapter(_postCardAdapter, false);

            if (posts != null && posts.size() <= 0) {
                binding.recycler.setVisibility(View.GONE);
                if (_apiTaskComplete) {
                    binding.loading.setVisibility(View.GONE);
                } else {
                    binding.loading.setVisibility(View.VISIBLE);
                }
            } else {
                showProgress(false, binding.recycler, binding.loading);
            }
        }
    }

    private void loadPosts() {
        // Skips the call while a fetch is in flight, so repeated onStart calls or a reply arriving
        // mid-fetch start no duplicate; the running fetch still redraws the list when it ends.
        if (_getPostsTask != null || _topic == null) {
            return;
        }
        Bundle args = new Bundle();
        // Sends the server-side id; GetPostsTask uses the same value to find the topic again by
        // server key and server id.
        args.putString("topic_id", _topic.getIdOnServer());
        _getPostsTask = new GetPostsTask(args);
        _getPostsTask.execute((Void) null);
    }

    @Override
    public void onReplySubmitted(final String comment) {

        // The confirmation dialog needs an activity, so a detached fragment drops the reply
        // silently.
        if (getActivity() == null) return;

        // Only the dialog text is cut: a 600-character reply shows its first 500 characters
        // followed by "...", but the full text is still what gets submitted.
        String message = comment.length() > 500 ?
                comment.substring(0, 500) + "..." :
                comment;

        new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                .setTitle(getString(R.string.popup_reply_title, _topic.getTitle()))
                .setMessage(message)
                .setPositiveButton(getString(R.string.okButton), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The post is sent only after OK; Cancel leaves the typed text in the
                        // adapter, since clearComment runs only after a successful submit.
                        submitPost(comment);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    private void submitPost(String comment) {
        // One submission at a time; a second confirm while one is running is ignored.
        if (_submitPostTask != null || _topic == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("topic_id", _topic.getIdOnServer());
        args.putString("content", comment);
        // The loading view replaces the list here; a failure or cancel restores the list, while on
        // success it stays until the fetch redraws the list.
        showProgress(true, binding.recycler, binding.loading);
        main.hideSoftKeyboard(getView());
        _submitPostTask = new SubmitPostTask(args);
        _submitPostTask.execute((Void) null);
    }

    private void doTopicRead() {
        // Marking read needs the stored account id and key, so it runs only for logged-in users,
        // once per start while no mark request is pending.
        if (_markTopicReadTask != null || _topic == null || !getApplication().isLoggedIn()) {
            return;
        }
        Bundle args = new Bundle();
        // The server key comes from the topic itself, while the other two tasks resolve the domain
        // from the activity.
        args.putString("server_key", _topic.getServer());
        args.putString("topic_id", _topic.getIdOnServer());
        _markTopicReadTask = new MarkTopicReadTask(args);
        // The thread pool lets this request run in parallel with GetPostsTask instead of queueing
        // behind it on AsyncTask's default serial executor.
        _markTopicReadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

// ******************************
// ASYNC TASKS
// ******************************

    private class MarkTopicReadTask extends AsyncTask<Void, Void, Const.TaskResult> {

        private final Bundle args;

        public MarkTopicReadTask(Bundle args) {
            this.args = args;
        }

        @Override
        protected Const.TaskResult doInBackground(Void... voids) {
            // Returns before any network work if the fragment is no longer attached, since prefs
            // and the domain lookup belong to it.
            if (getActivity() == null) {
                return Const.TaskResult.MISSING_CONTEXT;
            }

            String url = APIUtility.getServerDomain(args.getString("server_key")) + "api/forum/";
            OkHttpClient client = APIUtility.getHttpClient();
            // Declared outside the try so the IOException handler can store the request body.
            Request request = null;
            try {
                FormBody.Builder formbuilder = new FormBody.Builder()
                        .add("cmd", "mark_topic_read")
                        .add("topic_id", args.getString("topic_id"))
                        .add("account_id", prefs.getString("ai", "0"))
                        .add("account_key", prefs.getString("pk", ""));

                FormBody formbody = formbuilder.build();
                request = new Request.Builder().url(url).post(formbody).build();
                // A blocking call on the background thread; a network failure here lands in the
                // IOException handler.
                Response response = client.newCall(request).execute();

                ResponseBody responseBody = response.body();
                String result;
                if (response.isSuccessful()) {
                    if (responseBody != null) {
                        result = responseBody.string();
                    } else {
                        Log.e(TAG, "Null response body");
                        return Const.TaskResult.UNEXPECTED_RESPONSE;
                    }
                } else {
                    Log.e(TAG, "HTTP call unsuccessful");
                    // Only the failure path closes explicitly; on success, reading string()
                    // consumes and closes the body.
                    response.close();
                    return Const.TaskResult.CONNECTION_FAILED;
                }
                return handleResponse(new JSONObject(result));

            } catch (IOException e) {
                Log.e(TAG, "HTTP connection failed", e);
                try {
                    // On a connection failure the request's URL and form body are stored as an
                    // ApiCallQueue row; if storing fails, that is only logged and the result is
                    // still CONNECTION_FAILED.
                    String requestBody = ApiCallQueue.requestBodyToString(request);
                    ApiCallQueue apiCallQueue = new ApiCallQueue();
                    apiCallQueue.loadAttributes(url, requestBody);
                    daoSession.getApiCallQueueDao().insertOrReplaceInTx(apiCallQueue);
                } catch (Exception fail) {
                    Log.e(TAG, "", fail);
                }
                return Const.TaskResult.CONNECTION_FAILED;
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse JSON in HTTP response", e);
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
        }

        /**
         * An "error" key or a missing or empty "result" (optString gives "" when the key is
         * absent) counts as ERROR_MESSAGE. Only otherwise is the topic flagged read and saved.
         * This runs on the background thread.
         */
        protected Const.TaskResult handleResponse(JSONObject jsonObject) throws JSONException {
            if (jsonObject.has("error")) {
                Log.e(TAG, "ERROR_MESSAGE: " + jsonObject.getString("error"));
                return Const.TaskResult.ERROR_MESSAGE;
            }
            String result = jsonObject.optString("result");
            if (TextUtils.isEmpty(result)) {
                Log.e(TAG, "ERROR_MESSAGE: empty result");
                return Const.TaskResult.ERROR_MESSAGE;
            }
            _topic.setRead(true);
            daoSession.getForumTopicDao().insertOrReplaceInTx(_topic);
            return Const.TaskResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(final Const.TaskResult result) {
            super.onPostExecute(result);
            // Only clears the in-flight flag; marking read changes nothing on screen.
            _markTopicReadTask = null;
        }
    }

    public class SubmitPostTask extends AsyncTask<Void, Void, Const.TaskResult> {

        private final Bundle args;
        /**
         * Written in the background by handleResponse and read on the main thread in onPostExecute
         * to show the server's error text.
         */
        private String message;

        public SubmitPostTask(Bundle args) {
            this.args = args;
            this.message = null;
        }

        @Override
        protected Const.TaskResult doInBackground(Void... voids) {
            if (getActivity() == null) {
                return Const.TaskResult.MISSING_CONTEXT;
            }

            // The domain is resolved from the activity rather than from the topic's own server
            // key.
            String url = APIUtility.getServerDomain(getActivity()) + "api/forum/";
            OkHttpClient client = APIUtility.getHttpClient();
            String result;

            try {
                FormBody.Builder formbuilder = new FormBody.Builder()
                        .add("cmd", "create_post")
                        .add("topic_id", args.getString("topic_id"))
                        .add("content", args.getString("content"))
                        .add("account_id", prefs.getString("ai", "0"))
                        .add("account_key", prefs.getString("pk", ""));

                FormBody formbody = formbuilder.build();
                Request request = new Request.Builder()
                        .url(url)
                        .post(formbody)
                        .build();
                Response response = client.newCall(request).execute();

                ResponseBody responseBody = response.body();
                if (response.isSuccessful()) {
                    if (responseBody != null) {
                        result = responseBody.string();
                    } else {
                        Log.e(TAG, "Null response body");
                        return Const.TaskResult.UNEXPECTED_RESPONSE;
                    }
                } else {
                    Log.e(TAG, "HTTP call unsuccessful");
                    response.close();
                    return Const.TaskResult.CONNECTION_FAILED;
                }

                return handleResponse(new JSONObject(result));

            } catch (IOException e) {
                Log.e(TAG, "HTTP connection failed", e);
                return Const.TaskResult.CONNECTION_FAILED;
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse JSON in HTTP response", e);
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
        }

        /**
         * The "result" value must be an object holding "post_id"; if "result" is missing or not an
         * object, getJSONObject throws and doInBackground maps that to UNEXPECTED_RESPONSE.
         */
        protected Const.TaskResult handleResponse(JSONObject jsonObject) throws JSONException {
            if (jsonObject.has("error")) {
                Log.e(TAG, "ERROR_MESSAGE: " + jsonObject.getString("error"));
                message = jsonObject.getString("error");
                return Const.TaskResult.ERROR_MESSAGE;
            }
            JSONObject jsonPost = jsonObject.getJSONObject("result");
            if (!jsonPost.has("post_id")) {
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
            // The post count is raised only on the in-memory topic object; it is not written to
            // the database here.
            _topic.setPost_count(_topic.getPost_count() + 1);
            return Const.TaskResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(final Const.TaskResult result) {
            super.onPostExecute(result);

            // Cleared before the detach check so a later submission is never blocked by a finished
            // task.
            _submitPostTask = null;

            if (getActivity() == null) return;

            // On any failure the list is shown again before the error dialog, if the view is still
            // there; on success the spinner stays until loadPosts refreshes the list.
            if (result != Const.TaskResult.SUCCESS && binding != null) {
                showProgress(false, binding.recycler, binding.loading);
            }

            if (result == Const.TaskResult.SUCCESS) {
                // The reply box is emptied only on success, and the refetch brings the new post
                // into the list.
                _postCardAdapter.clearComment();
                loadPosts();
            } else if (result == Const.TaskResult.ERROR_MESSAGE) {
                // An error key with empty text falls back to the generic unexpected-response
                // message.
                if (!TextUtils.isEmpty(message)) {
                    new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                            .setTitle(getString(R.string.error))
                            .setMessage(message)
                            .setPositiveButton(getString(R.string.okButton), null)
                            .show();
                } else {
                    new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                            .setTitle(getString(R.string.error))
                            .setMessage(getString(R.string.login_unexpected_response))
                            .setPositiveButton(getString(R.string.okButton), null)
                            .show();
                }
            } else if (result == Const.TaskResult.CONNECTION_FAILED) {
                new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                        .setTitle(getString(R.string.error))
                        .setMessage(getString(R.string.login_connection_failed))
                        .setPositiveButton(getString(R.string.okButton), null)
                        .show();
            } else if (result == Const.TaskResult.UNEXPECTED_RESPONSE) {
                new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                        .setTitle(getString(R.string.error))
                        .setMessage(getString(R.string.login_unexpected_response))
                        .setPositiveButton(getString(R.string.okButton), null)
                        .show();
            } else {
                // Covers the remaining results, such as MISSING_CONTEXT when the activity was gone
                // at start but is back by now.
                new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                        .setTitle(getString(R.string.error))
                        .setMessage(getString(R.string.internal_error))
                        .setPositiveButton(getString(R.string.okButton), null)
                        .show();
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the flag and restores the list so a cancelled submit does not leave the
            // loading view up.
            _submitPostTask = null;
            showProgress(false, binding.recycler, binding.loading);
        }
    }

    public class GetPostsTask extends AsyncTask<Void, Void, Const.TaskResult> {

        private final Bundle args;
        /**
         * A separate session field taken from the application in doInBackground and used by
         * handleResponse on the same background thread.
         */
        private DaoSession daoSession;

        public GetPostsTask(Bundle args) {
            this.args = args;
        }

        @Override
        protected Const.TaskResult doInBackground(Void... voids) {
            if (getActivity() == null) {
                return Const.TaskResult.MISSING_CONTEXT;
            }

            String url = APIUtility.getServerDomain(getActivity()) + "api/forum/";
            daoSession = getApplication().getDaoSession();
            OkHttpClient client = APIUtility.getHttpClient();
            try {
                FormBody.Builder formbuilder = new FormBody.Builder()
                        .add("cmd", "get_posts")
                        .add("topic_id", args.getString("topic_id"));

                FormBody formbody = formbuilder.build();
                Request request = new Request.Builder().url(url).post(formbody).build();
                Response response = client.newCall(request).execute();

                ResponseBody responseBody = response.body();
                String result;
                if (response.isSuccessful()) {
                    if (responseBody != null) {
                        result = responseBody.string();
                    } else {
                        Log.e(TAG, "Null response body");
                        return Const.TaskResult.UNEXPECTED_RESPONSE;
                    }
                } else {
                    Log.e(TAG, "HTTP call unsuccessful");
                    response.close();
                    return Const.TaskResult.CONNECTION_FAILED;
                }
                return handleResponse(new JSONObject(result));

            } catch (IOException e) {
                Log.e(TAG, "HTTP connection failed", e);
                return Const.TaskResult.CONNECTION_FAILED;
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse JSON in HTTP response", e);
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
        }

        /**
         * An "error" key gives ERROR_MESSAGE. A missing or non-array "result" throws and becomes
         * UNEXPECTED_RESPONSE, and then nothing is deleted. Otherwise the topic's stored posts are
         * deleted and each fetched post is stored, so posts removed on the server disappear
         * locally.
         */
        protected Const.TaskResult handleResponse(JSONObject jsonObject) throws JSONException {
            if (jsonObject.has("error")) {
                Log.e(TAG, "ERROR_MESSAGE: " + jsonObject.getString("error"));
                return Const.TaskResult.ERROR_MESSAGE;
            }

            JSONArray jsonArray = jsonObject.getJSONArray("result");

            // The topic is found by server key plus server id, matching the id that loadPosts put
            // in the arguments.
            ForumTopic forumTopic = daoSession.getForumTopicDao().queryBuilder()
                    .where(
                            ForumTopicDao.Properties.Server.eq(server.key()),
                            ForumTopicDao.Properties.IdOnServer.eq(args.getString("topic_id"))
                    ).unique();

            // Delete the stored posts of this topic before storing the fetched ones
            if (forumTopic != null) {
                daoSession.getForumPostDao().queryBuilder()
                        .where(
                                ForumPostDao.Properties.Server.eq(server.key()),
                                ForumPostDao.Properties.Topic_id.eq(forumTopic.getId()))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
            }

            // Each post first looks for a stored row with the same server id and server key and
            // reuses it, so insertOrReplace updates it rather than adding a copy. For example, an
            // array of 3 posts gives 3 lookups and 3 separate insert transactions.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonPost = jsonArray.getJSONObject(i);
                ForumPost forumPost = new ForumPost();
                List<ForumPost> preexisting = daoSession.getForumPostDao().queryBuilder()
                        .where(
                                ForumPostDao.Properties.IdOnServer.eq(jsonPost.getString("id")),
                                ForumPostDao.Properties.Server.eq(server.key())
                        )
                        .list();
                if (preexisting != null && preexisting.size() > 0) {
                    forumPost = preexisting.get(0);
                }
                forumPost.loadAttributesFromJsonObject(jsonPost, server.key(), forumTopic);
                daoSession.getForumPostDao().insertOrReplaceInTx(forumPost);
            }
            return Const.TaskResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(final Const.TaskResult result) {
            super.onPostExecute(result);
            _getPostsTask = null;
            // Set even when the fetch failed, so an empty list then hides the loading view instead
            // of showing it indefinitely.
            _apiTaskComplete = true;
            // Redraws from the database; this is what ends the loading view after a successful
            // submit.
            updatePostCardsList();
        }
    }

}
