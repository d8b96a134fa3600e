/*
 * Binds one Document to the app's action bar and to a right-hand comments drawer, offering
 * sharing, a five-star personal rating and a list of forum posts where the user can add comments.
 * Every server exchange runs in an inner AsyncTask that POSTs a form to the server's api/forum/ or
 * api/document/ endpoint and writes the result to local storage through daoSession, and the UI
 * then reads storage rather than the responses. Each task is kept in a field while it runs, and
 * the method that starts it returns early if the field is set, so only one of each kind runs at a
 * time. _document must be set before onViewCreated, the comment sheet exists only after
 * onActivityCreated, and onStart starts the rating and topic loads. Opening the drawer loads
 * posts, and a successful post load marks the topic read, which clears the unread badge the next
 * time it is refreshed.
 */
package com.jalsaza.forchildren.ui.discover;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsaza.forchildren.BaseFragment;
import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.SheetPostCardAdapter;
import com.jalsaza.forchildren.app.APIUtility;
import com.jalsaza.forchildren.app.Const;
import com.jalsaza.forchildren.async.TrackingTask;
import com.jalsaza.forchildren.models.ApiCallQueue;
import com.jalsaza.forchildren.models.DaoSession;
import com.jalsaza.forchildren.models.Document;
import com.jalsaza.forchildren.models.DocumentDao;
import com.jalsaza.forchildren.models.ForumPost;
import com.jalsaza.forchildren.models.ForumPostDao;
import com.jalsaza.forchildren.models.ForumPostReadTracker;
import com.jalsaza.forchildren.models.ForumPostReadTrackerDao;
import com.jalsaza.forchildren.models.ForumTopic;
import com.jalsaza.forchildren.models.ForumTopicDao;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeUtils;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action bar fragment for a document
 */
public class DocBarFragment extends BaseFragment implements SheetPostCardAdapter.PostSeenListener {
    private static final String TAG = "DocBar";
    // view elements
    protected CircularProgressIndicator _sheetLoading;
    /**
     * These sheet views are found in main.sheetView, the activity's shared container, not in this
     * fragment's own layout, so they stay null until onActivityCreated has run.
     */
    protected RecyclerView _sheetRecycler;
    protected TextView _sheetEmpty;
    /**
     * Comment input in the drawer; its Done action is wired each time the drawer opens and sends
     * the text to onCommentSubmitted.
     */
    protected EditText _inpComment;

    /**
     * The five star buttons in layout order; the numeric string in each button's tag is its star
     * value, read both by the click handler and by bindUserRating.
     */
    protected List<ImageButton> _btnsRating;

    // Document currently bound to the bar
    protected Document _document;

    // data adapter for post cards recycler
    protected SheetPostCardAdapter _postCardAdapter;

    // Asynchronous tasks
    protected GetTopicTask _getTopicTask;
    /**
     * Each task field is non-null only while that task runs; the starting method returns early
     * while it is set, and the task's onPostExecute sets it back to null.
     */
    protected GetPostsTask _getPostsTask;
    protected SubmitPostTask _submitPostTask;
    protected GetDocRatingsTask _getDocRatingsTask;
    protected SubmitDocRatingTask _submitDocRatingTask;
    protected MarkTopicReadTask _markTopicReadTask;

    /**
     * The badge currently attached to the comments menu item, or null when none is shown; kept so
     * it can be detached again.
     */
    private BadgeDrawable _unreadBadge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment has options menu
        this.setHasOptionsMenu(true);
    }

    /**
     * Dereferences _document and the star buttons, so the fragment needs its document before its
     * view is created.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // save rating buttons to this list
        _btnsRating = Arrays.asList(
                (ImageButton)view.findViewById(R.id.star1),
                (ImageButton)view.findViewById(R.id.star2),
                (ImageButton)view.findViewById(R.id.star3),
                (ImageButton)view.findViewById(R.id.star4),
                (ImageButton)view.findViewById(R.id.star5)
        );
        // set click listener to rating buttons
        for (ImageButton btn : _btnsRating) {
            // Parses the clicked button's tag as an Integer, so every star tag must hold a number
            // or the click throws NumberFormatException.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onUserRating(Integer.valueOf(view.getTag().toString()));
                }
            });
        }

        // bind current user's rating to the rating bar
        bindUserRating(_document.getUserRating());
    }

    /**
     * Replaces whatever another fragment left in the shared sheet container with this document's
     * comment sheet, then wires its views and the post list adapter.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // add view of sheet
        main.sheetView.removeAllViews();
        View layoutView = LayoutInflater.from(getContext()).inflate(
                R.layout.sheet_doc_comments, null
        );
        main.sheetView.addView(layoutView);

        // pointers to sheet view elements
        _sheetLoading = main.sheetView.findViewById(R.id.loading);
        _sheetRecycler = main.sheetView.findViewById(R.id.recycler);
        _sheetEmpty = main.sheetView.findViewById(R.id.empty);
        _inpComment = main.sheetView.findViewById(R.id.inpComment);
        // Plain text input with a Done action key lets the editor listener in onCommentsAction
        // treat Done as "submit this comment".
        _inpComment.setImeOptions(EditorInfo.IME_ACTION_DONE);
        _inpComment.setRawInputType(InputType.TYPE_CLASS_TEXT);

        // RecyclerView
        LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(getActivity());
        recyclerLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The adapter is given the login state once, at creation, so a later login or logout is
        // not seen by it until this method runs again.
        recyclerLayoutManager.scrollToPosition(0);
        _sheetRecycler.setLayoutManager(recyclerLayoutManager);
        _sheetRecycler.setHasFixedSize(true);
        _postCardAdapter = new SheetPostCardAdapter(this, getApplication().isLoggedIn());
        _sheetRecycler.setAdapter(_postCardAdapter);
    }

    /**
     * Runs on every start; the task guards make a repeated start harmless while an earlier load is
     * still running.
     */
    @Override
    public void onStart() {
        super.onStart();

        // load user ratings
        loadUserRatings();

        // retrieve topic data from server
        loadTopic();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.top_documents_menu, menu);
    }

    /**
     * Each time the menu is prepared the badge is recomputed from the stored topic, so
     * invalidating the options menu is enough to refresh it.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        updateCommentsUnreadIndicator();
    }

    /**
     * Share and comments items are consumed here; any other item falls through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_share) {
            onShare();
            return true;
        }
        else if (itemId == R.id.action_comments) {
            onCommentsAction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing without a document, since both the tracking call and the share text come from
     * it.
     */
    private void onShare() {
        if (_document == null) {
            return;
        }

        // Records the share with the server on the thread pool without waiting for the result; the
        // chooser opens whether or not tracking succeeds.
        new TrackingTask(
                _document.getServer(),
                prefs,
                daoSession,
                _document.getIdOnServer(),
                Const.TrackingType.DOC_SHARE
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The subject is the document title and the body is only its web URL, so the receiving app
        // gets a plain link.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, _document.getTitle());
        sendIntent.putExtra(Intent.EXTRA_TEXT, _document.getWebSiteUrl());
        startActivity(Intent.createChooser(sendIntent, "Share link!"));
    }

    /**
     * Toggle the drawer with the comment section
     */
    private void onCommentsAction() {
        // Guards against a detached fragment, because the drawer and sheet views belong to the
        // activity.
        if (getActivity() == null) {
            return;
        }

        // toggle comments drawer
        if (main.drawerView.isDrawerOpen(Gravity.RIGHT)) {
            main.drawerView.closeDrawer(Gravity.RIGHT);
            // refresh "unread" indicator
            updateCommentsUnreadIndicator();
        } else {
            // show sheet for comments and loading icon
            _sheetRecycler.setVisibility(View.GONE);
            _sheetEmpty.setVisibility(View.GONE);
            _sheetLoading.setVisibility(View.VISIBLE);

            // Setting the listener again on each open replaces the previous one, so one Done press
            // submits once; empty text is ignored and nothing is sent.
            _inpComment.setOnEditorActionListener(
                    new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                            if(actionId == EditorInfo.IME_ACTION_DONE){
                                if (!TextUtils.isEmpty(view.getText().toString())) {
                                    onCommentSubmitted(view.getText().toString());
                                }
                            }
                            // Returning false in every case lets the editor's default handling of
                            // the action run as well.
                            return false;
                        }
                    }
            );

            // The drawer opens with the loading indicator showing; a document with no topic then
            // shows the no_topic text instead, while others wait for loadPosts to finish.
            main.drawerView.openDrawer(Gravity.RIGHT);

            // load comments from storage and server
            if (_document.getTopicId() == null) {
                // no comments for this document
                _sheetRecycler.setVisibility(View.GONE);
                _sheetLoading.setVisibility(View.GONE);
                _sheetEmpty.setText(R.string.no_topic);
                _sheetEmpty.setVisibility(View.VISIBLE);
            } else {
                loadPosts();
            }

        } // else to if (main.drawerView.isDrawerOpen(Gravity.RIGHT))
    }


    /**
     * Fetches the topic record so the unread badge can be computed; documents without a topic id
     * have no comments and skip the request.
     */
    private void loadTopic() {
        if (_getTopicTask != null) {
            return;
        }
        if (_document == null || _document.getTopicId() == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("server_key", _document.getServer());
        args.putString("doc_id", _document.getIdOnServer());
        args.putString("topic_id", Integer.toString(_document.getTopicId()));
        _getTopicTask = new GetTopicTask(args);
        // Plain execute() uses AsyncTask's serial executor, so this task queues behind the post,
        // submit and rating-submit tasks rather than running beside them.
        _getTopicTask.execute((Void) null);
    }

    /**
     * Starts a refresh of the topic's posts from the server; when it ends, GetPostsTask rebuilds
     * the list from storage and, on success, marks the topic read.
     */
    private void loadPosts() {
        if (_getPostsTask != null) {
            return;
        }
        if (_document == null || _document.getTopicId() == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("server_key", _document.getServer());
        args.putString("topic_id", Integer.toString(_document.getTopicId()));
        _getPostsTask = new GetPostsTask(args);
        _getPostsTask.execute((Void) null);
    }

    /**
     * Update post cards adapter and recycler
     */
    private void updatePostCardsList() {

        // Both lists stay null when there is no topic id, no stored topic or, for the read list,
        // no logged-in user; the adapter receives the nulls as they are.
        List<ForumPost> posts = null;
        List<ForumPostReadTracker> postsRead = null;

        // read posts from storage
        if (_document != null && _document.getTopicId() != null) {
            // The local topic is matched by the current server's key and the topic id as a string,
            // e.g. topic id 42 is looked up as "42".
            String topicIdOnServer = Integer.toString(_document.getTopicId());
            ForumTopic topic = daoSession.getForumTopicDao().queryBuilder()
                    .where(
                            ForumTopicDao.Properties.Server.eq(server.key()),
                            ForumTopicDao.Properties.IdOnServer.eq(topicIdOnServer)
                    )
                    .unique();
            // read posts associated to topic from storage
            if (topic != null) {
                // Posts are ordered newest first by their creation timestamp.
                posts = daoSession.getForumPostDao().queryBuilder()
                        .where(
                                ForumPostDao.Properties.Topic_id.eq(topic.getId()))
                        .orderDesc(ForumPostDao.Properties.Created_timestamp).list();
                // load posts read tracking data for current user
                if (getApplication().isLoggedIn()) {
                    // Read trackers are per account: the value stored under "ai" (default "0")
                    // selects which of the user's read marks are passed to the adapter.
                    String accountId = prefs.getString("ai", "0");
                    postsRead = daoSession.getForumPostReadTrackerDao().queryBuilder()
                            .where(
                                    ForumPostReadTrackerDao.Properties.Server.eq(server.key()),
                                    ForumPostReadTrackerDao.Properties.Topic_id.eq(topic.getId()),
                                    ForumPostReadTrackerDao.Properties.Account_id.eq(accountId)
                            )
                            .list();
                }
            }
        }

        // update data for the recycler
        _postCardAdapter.setItems(posts, postsRead);

        // update recycler
        if (getActivity() != null) {
            // swapAdapter with the same adapter and false keeps the existing item views while the
            // list is rebound to the new data.
            _sheetRecycler.swapAdapter(_postCardAdapter, false);

            // A null or empty list hides both the recycler and the loading indicator and shows the
            // empty text instead.
            if (posts != null && posts.size() > 0) {
                _sheetLoading.setVisibility(View.GONE);
                _sheetEmpty.setVisibility(View.GONE);
                _sheetRecycler.setVisibility(View.VISIBLE);
            } else {
                _sheetRecycler.setVisibility(View.GONE);
                _sheetLoading.setVisibility(View.GONE);
                _sheetEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows a badge on the comments icon when the stored topic for this document is unread and has
     * posts, and removes it otherwise; it reads only storage, so a task that changes the topic
     * must finish before this reflects it.
     */
    public void updateCommentsUnreadIndicator() {
        if (main == null) {
            return;
        }
        if (_document.getTopicId() == null) {
            return;
        }
        // check if user has unread posts for this topic

        String topicIdOnServer = Integer.toString(_document.getTopicId());
        ForumTopic topic = daoSession.getForumTopicDao().queryBuilder()
                .where(
                        ForumTopicDao.Properties.Server.eq(server.key()),
                        ForumTopicDao.Properties.IdOnServer.eq(topicIdOnServer)
                )
                .unique();

        try {
            // A topic with a null read flag, a read flag of true, or a post count of zero gets no
            // badge; only an explicit false with at least one post shows one.
            if (topic != null && topic.getRead() != null && !topic.getRead() && topic.getPost_count() > 0) {
                // iff user has not yet seen this topic, put a badge indicator on comments icon
                int color = getResources().getColor(R.color.blue_connect);
                Toolbar appBar = main.findViewById(R.id.action_bar);
                if (_unreadBadge != null) {
                    // The attach below is posted to the toolbar, so the last badge's detach is posted too.
                    BadgeDrawable attached = _unreadBadge;
                    appBar.post(() -> BadgeUtils.detachBadgeDrawable(attached, appBar, R.id.action_comments));
                }
                // A new badge is built on each call while the topic is unread, so repeated menu
                // preparation replaces the badge rather than stacking several.
                _unreadBadge = BadgeDrawable.create(main);
                _unreadBadge.setBackgroundColor(color);
                _unreadBadge.setBadgeGravity(BadgeDrawable.TOP_START);
                _unreadBadge.setHorizontalOffset(-18);
                // attach to action bar
                BadgeUtils.attachBadgeDrawable(_unreadBadge, appBar, R.id.action_comments);
            } else if (_unreadBadge != null) {
                // remove badge
                Toolbar appBar = main.findViewById(R.id.action_bar);
                // Detaching, dropping the reference and invalidating the toolbar removes the badge
                // from view at once.
                BadgeUtils.detachBadgeDrawable(_unreadBadge, appBar, R.id.action_comments);
                _unreadBadge = null;
                appBar.invalidate();
            }
        } catch (IllegalStateException ise) {
            // IllegalStateException can come from calls such as getResources on a fragment that is
            // no longer attached; the badge update is then skipped.
            Log.w(TAG, "Exiting updateCommentsUnreadIndicator()", ise);
        }
    }

    /**
     * Forum postcard listener function to learn that the card has been displayed to user
     * @param postIdOnServer id of the displayed post on the server
     */
    @Override
    public void onPostSeen(String postIdOnServer) {
        // A missing, empty or "0" value under "ai" means nobody is signed in, and nothing is
        // recorded.
        String accountId = prefs.getString("ai", "0");
        if (TextUtils.isEmpty(accountId) || accountId.equals("0")) {
            // user is not signed in
            return;
        }
        if (TextUtils.isEmpty(postIdOnServer)) {
            return;
        }

        // One tracker per server, account and post: if a row already exists the post was seen
        // before and nothing is written again.
        ForumPostReadTracker currentTracker = daoSession.getForumPostReadTrackerDao().queryBuilder()
                .where(
                        ForumPostReadTrackerDao.Properties.Server.eq(server.key()),
                        ForumPostReadTrackerDao.Properties.Account_id.eq(accountId),
                        ForumPostReadTrackerDao.Properties.PostIdOnServer.eq(postIdOnServer)
                )
                .unique();
        // The tracker links to the local topic row, looked up by this document's topic id on the
        // current server.
        if (currentTracker == null) {
            // store post read tracking
            String topicIdOnServer = Integer.toString(_document.getTopicId());
            ForumTopic topic = daoSession.getForumTopicDao().queryBuilder()
                    .where(
                            ForumTopicDao.Properties.Server.eq(server.key()),
                            ForumTopicDao.Properties.IdOnServer.eq(topicIdOnServer)
                    )
                    .unique();
            ForumPostReadTracker readTr = new ForumPostReadTracker();
            readTr.setServer(server.key());
            readTr.setPostIdOnServer(postIdOnServer);
            readTr.setTopic_id(topic.getId());
            readTr.setAccount_id(accountId);
            readTr.setAdded(new Date());
            readTr.setAutoId();

            // Stored locally only; it is passed to the adapter as read data the next time
            // updatePostCardsList runs.
            daoSession.getForumPostReadTrackerDao().insertOrReplaceInTx(readTr);
        }
    }

    /**
     * Entry point from the Done key: asks a signed-out user to log in, otherwise asks for
     * confirmation before sending.
     */
    public void onCommentSubmitted(final String commentText) {

        if (getActivity() == null) {
            return;
        }

        if (_document == null) {
            return;
        }

        // The login prompt has only an OK button, so the typed text stays in the input for the
        // user to retry after logging in.
        if (!getApplication().isLoggedIn()) {
            // Display prompt for user login
            new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                    .setTitle(getString(R.string.login_required))
                    .setMessage(getString(R.string.login_required_message))
                    .setPositiveButton(getString(R.string.okButton), null)
                    .show();
            return;
        }

        // Only the confirmation preview is shortened: a 620-character comment shows its first 500
        // characters plus "...", while all 620 are sent when the user confirms.
        String commentTextCut = commentText;
        if (commentText.length() > 500) {
            commentTextCut = commentText.substring(0, 500)+"...";
        }
        // display confirm dialog to user
        new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                .setTitle(getString(R.string.popup_comment_on_title, _document.getTitle()))
                .setMessage(commentTextCut)
                .setPositiveButton(
                        getString(R.string.okButton),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The full, uncut text is submitted.
                                submitPost(commentText);
                            }
                        }
                )
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * Ignores a second confirmation while a submission is running, and posts need a topic id to
     * attach to.
     */
    private void submitPost(String commentText) {
        if (_submitPostTask != null) {
            return;
        }
        if (_document == null || _document.getTopicId() == null) {
            return;
        }

        Bundle args = new Bundle();
        args.putString("server_key", _document.getServer());
        args.putString("topic_id", Integer.toString(_document.getTopicId()));
        args.putString("content", commentText);
        // Hides the list and shows the loading indicator until SubmitPostTask ends; on success the
        // indicator stays until the following post reload finishes.
        _sheetRecycler.setVisibility(View.GONE);
        _sheetLoading.setVisibility(View.VISIBLE);
        // The soft keyboard is closed before the request so the result dialog or refreshed list is
        // not covered.
        main.hideSoftKeyboard(getView());
        _submitPostTask = new SubmitPostTask(args);
        _submitPostTask.execute((Void) null);
    }

    /**
     * Marks the topic read on the server for a signed-in user only; called after posts load
     * successfully.
     */
    private void doTopicRead() {
        if (_markTopicReadTask != null) {
            // already running
            return;
        }
        if (_document.getTopicId() == null) {
            return;
        }

        if (!getApplication().isLoggedIn()) {
            return;
        }

        Bundle args = new Bundle();
        args.putString("server_key", _document.getServer());
        args.putString("topic_id", Integer.toString(_document.getTopicId()));
        _markTopicReadTask = new MarkTopicReadTask(args);
        // Runs on the thread pool, so it does not wait behind the serially executed tasks.
        _markTopicReadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Fetches all of the user's document ratings on the thread pool; the result updates storage
     * and then the star bar.
     */
    private void loadUserRatings() {
        if (_getDocRatingsTask != null) {
            return;
        }
        _getDocRatingsTask = new GetDocRatingsTask();
        _getDocRatingsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A second tap while a rating is still being sent is ignored, and a signed-out user gets the
     * login prompt instead.
     */
    private void onUserRating(Integer rating) {
        if (_submitDocRatingTask != null) {
            return;
        }
        if (_document == null) {
            return;
        }

        if (!getApplication().isLoggedIn()) {
            // Display prompt for user login
            if (getActivity() != null) {
                new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                        .setTitle(getString(R.string.login_required))
                        .setMessage(getString(R.string.login_required_message))
                        .setPositiveButton(getString(R.string.okButton), null)
                        .show();
            }
            return;
        }

        // store document User Rating value locally
        _document.setUserRating(rating);
        // The rating is saved and shown locally before the server call, so a failed submission
        // leaves the local value changed.
        daoSession.getDocumentDao().insertOrReplaceInTx(_document);

        // Update user rating on the rating bar
        bindUserRating(rating);

        // Submit rating to server
        Bundle args = new Bundle();
        args.putString("server_key", _document.getServer());
        args.putString("doc_id", _document.getIdOnServer());
        args.putString("rating", rating.toString());
        _submitDocRatingTask = new SubmitDocRatingTask(args);
        // Starts the server submission on the serial executor; its outcome changes nothing on
        // screen.
        _submitDocRatingTask.execute((Void) null);
    }

    /**
     * A null rating becomes 0, so every star gets the outlined icon.
     */
    private void bindUserRating(Integer rating) {
        if (rating == null) {
            rating = 0;
        }
        for (ImageButton btnRating : _btnsRating) {
            Integer btnRatingValue = Integer.valueOf(btnRating.getTag().toString());
            // Fills each star whose tag value is at most the rating: with a rating of 3, a star
            // tagged 2 is filled and one tagged 4 is outlined.
            if (rating >= btnRatingValue) {
                btnRating.setBackgroundResource(R.drawable.ic_baseline_star_24);
            } else {
                btnRating.setBackgroundResource(R.drawable.ic_baseline_star_border_24);
            }
        }
    }

    /**
     * Asynchronous task for getting the document topic from the server
     */
    private class GetTopicTask extends AsyncTask<Void, Void, Const.TaskResult> {

        /**
         * Holds server_key, doc_id and topic_id as strings, all copied from _document when the
         * task was created.
         */
        private final Bundle args;
        /**
         * Storage session taken from the application inside doInBackground and used by
         * handleResponse on the same background thread.
         */
        private DaoSession daoSession;

        public GetTopicTask(Bundle args) {
            this.args = args;
        }

        @Override
        protected Const.TaskResult doInBackground(Void... params) {

            // Returns early for a detached fragment, since the application, storage and
            // preferences are reached through it.
            if (getActivity() == null) {
                return Const.TaskResult.MISSING_CONTEXT;
            }

            // The server key picks the domain, and every forum command in this fragment goes to
            // the same api/forum/ path with the command name in the "cmd" field.
            String url = APIUtility.getServerDomain(args.getString("server_key")) + "api/forum/";
            daoSession = getApplication().getDaoSession();
            OkHttpClient client = APIUtility.getHttpClient();
            try {
                RequestBody requestBody = new FormBody.Builder()
                        .add("cmd", "get_document_topic")
                        .add("doc_id", args.getString("doc_id"))
                        .add("account_id", prefs.getString("ai", "0"))
                        .add("account_key", prefs.getString("pk", ""))
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build();
                // A synchronous call is acceptable here because doInBackground already runs off
                // the main thread.
                Response response = client.newCall(request).execute();
                ResponseBody responseBody = response.body();
                // Any non-2xx status is reported as a connection failure and the response is
                // closed without reading it.
                if (!response.isSuccessful()) {
                    Log.e(TAG ,"HTTP call unsuccessful");
                    response.close();
                    return Const.TaskResult.CONNECTION_FAILED;
                }
                if (responseBody == null) {
                    Log.e(TAG, "Null response body");
                    return Const.TaskResult.UNEXPECTED_RESPONSE;
                }

                // string() reads the whole body; invalid JSON lands in the JSONException handler
                // as an unexpected response.
                String responseString = responseBody.string();
                return handleResponse(new JSONObject(responseString));

            } catch (IOException e) {
                Log.e(TAG ,"HTTP connection failed", e);
                return Const.TaskResult.CONNECTION_FAILED;
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse JSON in HTTP response", e);
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
        }

        /**
         * A response with an "error" key is logged and stored nowhere; otherwise "result" must be
         * an object carrying the topic's "id".
         */
        protected Const.TaskResult handleResponse(JSONObject response) throws JSONException {
            if (response.has("error")) {
                Log.e(TAG, "ERROR_MESSAGE: " + response.getString("error"));
                return Const.TaskResult.ERROR_MESSAGE;
            }
            JSONObject rsp = response.getJSONObject("result");
            ForumTopic topic = new ForumTopic();
            // An existing topic row for the same server id is updated in place so its local id and
            // other fields survive; without one a new topic is filled in.
            List<ForumTopic> topics = daoSession.getForumTopicDao().queryBuilder()
                    .where(
                            ForumTopicDao.Properties.IdOnServer.eq(rsp.getString("id")),
                            ForumTopicDao.Properties.Server.eq(server.key()))
                    .list();
            if (topics != null && topics.size() > 0) {
                topic = topics.get(0);
            }
            // The topic's attributes come from the JSON result, with the current server's key and
            // no parent passed.
            topic.loadAttributesFromJsonObject(rsp, server.key(), null);

            // insertOrReplace writes the topic whether it is new or existing.
            daoSession.getForumTopicDao().insertOrReplaceInTx(topic);
            return Const.TaskResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(Const.TaskResult result) {
            super.onPostExecute(result);
            // The guard is released and the badge refreshed whatever the result, so a failed
            // request leaves the stored topic and badge as they were.
            _getTopicTask = null;
            updateCommentsUnreadIndicator();
        }

    }

    /**
     * Asynchronous task to load document topic comments from the server
     */
    private class GetPostsTask extends AsyncTask<Void, Void, Const.TaskResult> {

        /**
         * Holds server_key and topic_id; the storage session is set in doInBackground like in
         * GetTopicTask.
         */
        private final Bundle args;
        private DaoSession daoSession;

        public GetPostsTask(Bundle args) {
            this.args = args;
        }

        @Override
        protected Const.TaskResult doInBackground(Void... params) {

            if (getActivity() == null) {
                return Const.TaskResult.MISSING_CONTEXT;
            }

            String url = APIUtility.getServerDomain(args.getString("server_key")) + "api/forum/";
            daoSession = getApplication().getDaoSession();
            OkHttpClient client = APIUtility.getHttpClient();
            try {
                // Only the topic id is sent, so the post list does not depend on the user being
                // signed in.
                RequestBody requestBody = new FormBody.Builder()
                        .add("cmd", "get_posts")
                        .add("topic_id", args.getString("topic_id"))
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build();
                Response response = client.newCall(request).execute();
                ResponseBody responseBody = response.body();
                if (!response.isSuccessful()) {
                    Log.e(TAG ,"HTTP call unsuccessful");
                    response.close();
                    return Const.TaskResult.CONNECTION_FAILED;
                }
                if (responseBody == null) {
                    Log.e(TAG, "Null response body");
                    return Const.TaskResult.UNEXPECTED_RESPONSE;
                }

                String responseString = responseBody.string();
                return handleResponse(new JSONObject(responseString));

            } catch (IOException e) {
                Log.e(TAG ,"HTTP connection failed", e);
                return Const.TaskResult.CONNECTION_FAILED;
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse JSON in HTTP response", e);
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
        }

        protected Const.TaskResult handleResponse(JSONObject response) throws JSONException {
            if (response.has("error")) {
                Log.e(TAG, "ERROR_MESSAGE: " + response.getString("error"));
                return Const.TaskResult.ERROR_MESSAGE;
            }
            // "result" must be a JSON array of post objects, each with an "id".
            JSONArray rsp = response.getJSONArray("result");

            // find topic of these comments
            ForumTopic topic = daoSession.getForumTopicDao().queryBuilder()
                    .where(
                            ForumTopicDao.Properties.Server.eq(server.key()),
                            ForumTopicDao.Properties.IdOnServer.eq(args.getString("topic_id"))
                    )
                    .unique();
            // When the topic is stored, all of its posts are deleted first so posts no longer
            // returned by the server vanish from the list.
            if (topic != null) {
                // delete all previous posts from this topic to refresh the contents
                daoSession.getForumPostDao().queryBuilder()
                        .where(
                                ForumPostDao.Properties.Server.eq(server.key()),
                                ForumPostDao.Properties.Topic_id.eq(topic.getId())
                        )
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
            } else {
                // create new locally-stored topic object
                topic = new ForumTopic();
                topic.setServer(server.key());
                topic.setIdOnServer(args.getString("topic_id"));
                // A topic created here gets the local id "<topic id>-<server key>", e.g. topic 42
                // on server key k becomes "42-k", and takes the document's title.
                topic.setId(args.getString("topic_id")+"-"+server.key());
                topic.setTitle(_document.getTitle());
                topic.setForum(null);
                daoSession.getForumTopicDao().insertOrReplaceInTx(topic);
            }

            // Each returned post is written into storage and linked to the topic; an empty array
            // leaves the topic with no posts.
            for (int i = 0; i < rsp.length(); i++) {
                JSONObject rspPost = rsp.getJSONObject(i);
                ForumPost post = new ForumPost();
                // Reuses a stored post with the same server id, if one is found, so
                // insertOrReplace updates it rather than adding a duplicate.
                List<ForumPost> posts = daoSession.getForumPostDao().queryBuilder()
                        .where(
                                ForumPostDao.Properties.IdOnServer.eq(rspPost.getString("id")),
                                ForumPostDao.Properties.Server.eq(server.key()))
                        .list();
                if (posts != null && posts.size() > 0) {
                    post = posts.get(0);
                }
                post.loadAttributesFromJsonObject(rspPost, server.key(), topic);
                daoSession.getForumPostDao().insertOrReplaceInTx(post);
            }
            return Const.TaskResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(Const.TaskResult result) {
            super.onPostExecute(result);
            _getPostsTask = null;
            // The list is rebuilt from storage even after a failure, showing whatever is stored;
            // only a successful load marks the topic read.
            updatePostCardsList();
            if (result == Const.TaskResult.SUCCESS) {
                doTopicRead();
            }
        }

    }

    /**
     * Asynchronous task to post a comment to the forum topic of the document
     */
    public class SubmitPostTask extends AsyncTask<Void, Void, Const.TaskResult> {

        /**
         * Holds server_key, topic_id and the full comment text to send.
         */
        private final Bundle args;

        /**
         * Error text from the server, set by handleResponse and shown by onPostExecute.
         */
        private String message = null;

        public SubmitPostTask(Bundle args) {
            this.args = args;
            message = null;
        }

        @Override
        protected Const.TaskResult doInBackground(Void... params) {

            if (getActivity() == null) {
                return Const.TaskResult.MISSING_CONTEXT;
            }

            String url = APIUtility.getServerDomain(args.getString("server_key")) + "api/forum/";
            OkHttpClient client = APIUtility.getHttpClient();
            // The post is sent with the stored "ai" and "pk" values, so the server decides whether
            // the account may post.
            try {
                RequestBody requestBody = new FormBody.Builder()
                        .add("cmd", "create_post")
                        .add("topic_id", args.getString("topic_id"))
                        .add("content", args.getString("content"))
                        .add("account_id", prefs.getString("ai", "0"))
                        .add("account_key", prefs.getString("pk", ""))
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build();
                Response response = client.newCall(request).execute();
                ResponseBody responseBody = response.body();
                if (!response.isSuccessful()) {
                    Log.e(TAG ,"HTTP call unsuccessful");
                    response.close();
                    return Const.TaskResult.CONNECTION_FAILED;
                }
                if (responseBody == null) {
                    Log.e(TAG, "Null response body");
                    return Const.TaskResult.UNEXPECTED_RESPONSE;
                }

                String responseString = responseBody.string();
                return handleResponse(new JSONObject(responseString));

            } catch (IOException e) {
                Log.e(TAG ,"HTTP connection failed", e);
                return Const.TaskResult.CONNECTION_FAILED;
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse JSON in HTTP response", e);
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
        }

        /**
         * Success needs a "result" object containing "post_id"; a result without it counts as an
         * unexpected response.
         */
        protected Const.TaskResult handleResponse(JSONObject response) throws JSONException {
            if (response.has("error")) {
                // something went wrong, keep error message from response object
                Log.e(TAG, "ERROR_MESSAGE: " + response.getString("error"));
                // The server's error text is kept so onPostExecute can show it instead of a
                // generic message.
                message = response.getString("error");
                return Const.TaskResult.ERROR_MESSAGE;
            }
            JSONObject rsp = response.getJSONObject("result");
            if (rsp.has("post_id")) {
                // success, refresh posts
                return Const.TaskResult.SUCCESS;
            }
            return Const.TaskResult.UNEXPECTED_RESPONSE;
        }

        @Override
        protected void onPostExecute(Const.TaskResult result) {
            super.onPostExecute(result);

            // Cleared before the attach check so a later submission is not blocked if the fragment
            // went away.
            _submitPostTask = null;

            if (getActivity() == null) {
                return;
            }

            // On any failure the list comes back and the typed text stays in the input so the user
            // can retry.
            if (result != Const.TaskResult.SUCCESS) {
                // switch on normal view
                _sheetLoading.setVisibility(View.GONE);
                _sheetRecycler.setVisibility(View.VISIBLE);
            }

            // On success the input is emptied and the posts reloaded; the loading indicator stays
            // until that reload rebuilds the list.
            if (result == Const.TaskResult.SUCCESS) {
                _inpComment.setText("");
                _inpComment.clearFocus();
                // success, refresh posts
                loadPosts();
            } else if (result == Const.TaskResult.ERROR_MESSAGE) {
                // show error message from server, if any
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
                new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                        .setTitle(getString(R.string.error))
                        .setMessage(getString(R.string.internal_error))
                        .setPositiveButton(getString(R.string.okButton), null)
                        .show();
            }
        }

        /**
         * On cancellation the guard is cleared and the list shown again, as for a failed
         * submission.
         */
        @Override
        protected void onCancelled() {
            _submitPostTask = null;
            _sheetLoading.setVisibility(View.GONE);
            _sheetRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the user's rating of one document; if the request cannot connect, the request is
     * stored in ApiCallQueue to be sent later.
     */
    private class SubmitDocRatingTask extends AsyncTask<Void, Void, Const.TaskResult> {

        private final Bundle args;

        public SubmitDocRatingTask(Bundle args) {
            this.args = args;
        }

        @Override
        protected Const.TaskResult doInBackground(Void... params) {

            if (getActivity() == null) {
                return Const.TaskResult.MISSING_CONTEXT;
            }

            // prepare fields for possible offline storage on HTTP connection failure
            String url = APIUtility.getServerDomain(args.getString("server_key")) + "api/document/";
            // url and request are declared outside the try so the IOException handler can store
            // them in the queue.
            OkHttpClient client = APIUtility.getHttpClient();
            RequestBody requestBody = null;
            Request request = null;
            try {
                requestBody = new FormBody.Builder()
                        .add("cmd", "submit_user_document_rating")
                        .add("doc_id", args.getString("doc_id"))
                        .add("rating", args.getString("rating"))
                        .add("account_id", prefs.getString("ai", "0"))
                        .add("account_key", prefs.getString("pk", ""))
                        .build();
                request = new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build();
                // Non-2xx statuses return CONNECTION_FAILED without queueing; only an IOException
                // from the call is queued.
                Response response = client.newCall(request).execute();
                ResponseBody responseBody = response.body();
                if (!response.isSuccessful()) {
                    Log.e(TAG ,"HTTP call unsuccessful");
                    response.close();
                    return Const.TaskResult.CONNECTION_FAILED;
                }
                if (responseBody == null) {
                    Log.e(TAG, "Null response body");
                    return Const.TaskResult.UNEXPECTED_RESPONSE;
                }

                String responseString = responseBody.string();
                return handleResponse(new JSONObject(responseString));

            } catch (IOException e) {
                Log.e(TAG ,"HTTP connection failed", e);
                try {
                    // The request body is serialized and stored with its URL in an ApiCallQueue
                    // row, using the fragment's daoSession since this task keeps none of its own.
                    String requestBodyString = ApiCallQueue.requestBodyToString(request);
                    ApiCallQueue apiCallQueue = new ApiCallQueue();
                    apiCallQueue.loadAttributes(url, requestBodyString);
                    daoSession.getApiCallQueueDao().insertOrReplaceInTx(apiCallQueue);
                } catch (Exception ex) {
                    // A failure to queue is only logged, so the task still reports
                    // CONNECTION_FAILED rather than crashing the background thread.
                    Log.e(TAG, "", ex);
                }
                return Const.TaskResult.CONNECTION_FAILED;
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse JSON in HTTP response", e);
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
        }

        protected Const.TaskResult handleResponse(JSONObject response) throws JSONException {
            if (response.has("error")) {
                Log.e(TAG, "ERROR_MESSAGE: " + response.getString("error"));
                return Const.TaskResult.ERROR_MESSAGE;
            }

            // optString gives an empty string when "result" is missing, so a missing or empty
            // result counts as an error.
            if (TextUtils.isEmpty(response.optString("result"))) {
                Log.e(TAG, "ERROR_MESSAGE: empty result");
                return Const.TaskResult.ERROR_MESSAGE;
            }
            return Const.TaskResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(Const.TaskResult result) {
            super.onPostExecute(result);
            // Only the guard is cleared; the locally saved rating stays whatever the result.
            _submitDocRatingTask = null;
        }
    }

    /**
     * Asynchronous task to load user rating data for documents from server
     */
    private class GetDocRatingsTask extends AsyncTask<Void, Void, Const.TaskResult> {

        /**
         * Server key of the currently selected server, read in doInBackground and used to build
         * document ids and to compare with _document's server.
         */
        private String serverKey;
        private DaoSession daoSession;

        @Override
        protected Const.TaskResult doInBackground(Void... params) {

            if (getActivity() == null) {
                return Const.TaskResult.MISSING_CONTEXT;
            }

            // Ratings are fetched for the currently selected server, which may differ from the
            // server of _document.
            serverKey = APIUtility.getServer(getActivity()).key();

            String url = APIUtility.getServerDomain(serverKey) + "api/document/";
            daoSession = getApplication().getDaoSession();
            OkHttpClient client = APIUtility.getHttpClient();
            try {
                // The list covers every document the account has rated, not just this one.
                RequestBody requestBody = new FormBody.Builder()
                        .add("cmd", "get_user_document_ratings")
                        .add("account_id", prefs.getString("ai", "0"))
                        .add("account_key", prefs.getString("pk", ""))
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build();
                Response response = client.newCall(request).execute();
                ResponseBody responseBody = response.body();
                if (!response.isSuccessful()) {
                    Log.e(TAG ,"HTTP call unsuccessful");
                    response.close();
                    return Const.TaskResult.CONNECTION_FAILED;
                }
                if (responseBody == null) {
                    Log.e(TAG, "Null response body");
                    return Const.TaskResult.UNEXPECTED_RESPONSE;
                }

                String responseString = responseBody.string();
                return handleResponse(new JSONObject(responseString));

            } catch (IOException e) {
                Log.e(TAG ,"HTTP connection failed", e);
                return Const.TaskResult.CONNECTION_FAILED;
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse JSON in HTTP response", e);
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
        }

        protected Const.TaskResult handleResponse(JSONObject response) throws JSONException {
            if (response.has("error")) {
                Log.e(TAG, "ERROR_MESSAGE: " + response.getString("error"));
                return Const.TaskResult.ERROR_MESSAGE;
            }

            // Set when the response includes the bound document, so its stored rating is kept
            // rather than cleared.
            boolean bindRatingToCurrentDoc = false;

            // Each entry holds "doc_id" and "rating"; local ids are "<doc_id>-<server key>", so
            // doc 7 on server key s is looked up as "7-s".
            JSONArray rsp = response.getJSONArray("result");
            for (int i = 0; i < rsp.length(); i++) {
                JSONObject rspRating = rsp.getJSONObject(i);
                // combine id
                String id = rspRating.getString("doc_id")+ "-" + serverKey;
                // Only documents already stored are updated; ratings for other documents are
                // skipped.
                Document document = daoSession.getDocumentDao().queryBuilder()
                        .where(DocumentDao.Properties.Id.eq(id))
                        .unique();
                if (document != null) {
                    document.setUserRating(rspRating.getInt("rating"));
                    daoSession.getDocumentDao().insertOrReplaceInTx(document);

                    // When the entry is the bound document, _document is switched to the freshly
                    // written entity so later binding uses the server's rating.
                    if (document.getId().equals(_document.getId())) {
                        _document = document;
                        bindRatingToCurrentDoc = true;
                    }
                }
            }

            // The server's list is taken as complete for its own server: a rating stored for the
            // bound document but absent from the list is cleared, while documents from other
            // servers keep theirs.
            if (_document.getUserRating() != null && _document.getServer().equals(serverKey) && !bindRatingToCurrentDoc) {
                // remove rating
                _document.setUserRating(null);
                daoSession.getDocumentDao().insertOrReplaceInTx(_document);
            }

            return Const.TaskResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(Const.TaskResult result) {
            super.onPostExecute(result);
            _getDocRatingsTask = null;
            if (getActivity() == null) {
                return;
            }
            // Runs on the main thread after storage is updated and redraws the stars from
            // _document, which handleResponse may have replaced.
            bindUserRating(_document.getUserRating());
        }

    }

    /**
     * Mark the topic as read for current user
     */
    private class MarkTopicReadTask extends AsyncTask<Void, Void, Const.TaskResult> {

        /**
         * Holds server_key and topic_id for the "mark_topic_read" command.
         */
        private final Bundle args;

        public MarkTopicReadTask(Bundle args) {
            this.args = args;
        }

        @Override
        protected Const.TaskResult doInBackground(Void... params) {

            if (getActivity() == null) {
                return Const.TaskResult.MISSING_CONTEXT;
            }

            String url = APIUtility.getServerDomain(args.getString("server_key")) + "api/forum/";
            OkHttpClient client = APIUtility.getHttpClient();
            RequestBody requestBody = null;
            Request request = null;
            try {
                // Like rating submission, a request that fails with an IOException is queued in
                // ApiCallQueue so the read mark can be sent later.
                requestBody = new FormBody.Builder()
                        .add("cmd", "mark_topic_read")
                        .add("topic_id", args.getString("topic_id"))
                        .add("account_id", prefs.getString("ai", "0"))
                        .add("account_key", prefs.getString("pk", ""))
                        .build();
                request = new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build();
                Response response = client.newCall(request).execute();
                ResponseBody responseBody = response.body();
                if (!response.isSuccessful()) {
                    Log.e(TAG ,"HTTP call unsuccessful");
                    response.close();
                    return Const.TaskResult.CONNECTION_FAILED;
                }
                if (responseBody == null) {
                    Log.e(TAG, "Null response body");
                    return Const.TaskResult.UNEXPECTED_RESPONSE;
                }

                String responseString = responseBody.string();
                return handleResponse(new JSONObject(responseString));

            } catch (IOException e) {
                Log.e(TAG ,"HTTP connection failed", e);
                // Uses the fragment's daoSession to store the serialized request; queueing errors
                // are only logged.
                try {
                    String requestBodyString = ApiCallQueue.requestBodyToString(request);
                    ApiCallQueue apiCallQueue = new ApiCallQueue();
                    apiCallQueue.loadAttributes(url, requestBodyString);
                    daoSession.getApiCallQueueDao().insertOrReplaceInTx(apiCallQueue);
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                }
                return Const.TaskResult.CONNECTION_FAILED;
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse JSON in HTTP response", e);
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
        }

        protected Const.TaskResult handleResponse(JSONObject response) throws JSONException {
            if (response.has("error")) {
                Log.e(TAG, "ERROR_MESSAGE: " + response.getString("error"));
                return Const.TaskResult.ERROR_MESSAGE;
            }

            // A missing or empty "result" is treated as an error and the stored topic is left
            // unread.
            if (TextUtils.isEmpty(response.optString("result"))) {
                Log.e(TAG, "ERROR_MESSAGE: empty result");
                return Const.TaskResult.ERROR_MESSAGE;
            }

            // update topic data in storage
            String topicIdOnServer = Integer.toString(_document.getTopicId());
            // The topic is found through _document's topic id on the current server, not through
            // the task's own arguments.
            ForumTopic topic = daoSession.getForumTopicDao().queryBuilder()
                    .where(
                            ForumTopicDao.Properties.Server.eq(server.key()),
                            ForumTopicDao.Properties.IdOnServer.eq(topicIdOnServer)
                    )
                    .unique();
            if (topic != null) {
                // Setting the read flag removes the badge the next time
                // updateCommentsUnreadIndicator runs, for example when the drawer closes.
                topic.setRead(true);
                daoSession.getForumTopicDao().insertOrReplaceInTx(topic);
            }

            return Const.TaskResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(Const.TaskResult result) {
            super.onPostExecute(result);
            // Only clears the guard; the badge is not refreshed here.
            _markTopicReadTask = null;
        }

    }

}
