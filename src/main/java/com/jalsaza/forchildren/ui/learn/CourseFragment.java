/*
 * Shows the detail screen for one locally stored course and lets the user enroll in it, download
 * it and open it. The course is read from the local database by the "course_id" argument and drawn
 * by updateCourse; onStart then starts GetCourseTask to refresh it from the server. One button
 * changes role between enroll, download and open, and each role starts its own AsyncTask or
 * navigates away. Each task's field is non-null only while it runs, which blocks a second copy,
 * and its onPostExecute clears the field and calls updateCourse to redraw. All of them share
 * _course, binding and the inherited daoSession and prefs.
 */
package com.jalsaza.forchildren.ui.learn;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.jalsaza.forchildren.BaseFragment;
import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.app.APIUtility;
import com.jalsaza.forchildren.app.Const;
import com.jalsaza.forchildren.app.CustomTypefaceSpan;
import com.jalsaza.forchildren.app.ProgressListener;
import com.jalsaza.forchildren.databinding.FragmentCourseBinding;
import com.jalsaza.forchildren.models.Course;
import com.jalsaza.forchildren.models.CourseCategory;
import com.jalsaza.forchildren.models.CourseDao;
import com.jalsaza.forchildren.models.CourseModule;
import com.jalsaza.forchildren.models.CourseSection;
import com.jalsaza.forchildren.models.DaoSession;
import com.jalsaza.forchildren.models.ModuleCompletion;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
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
 * Uses daoSession, prefs, server, getApplication() and setBackActionBar from BaseFragment, since
 * none of them are declared in this class.
 */
public class CourseFragment extends BaseFragment {
    private static final String TAG = "CourseFragment";

    /**
     * Set in onCreateView and set to null in onDestroyView, so any code that can run after the
     * view is gone, such as task callbacks, has to check it first.
     */
    private FragmentCourseBinding binding;

    /**
     * Local Course row behind the screen, or null when no arguments were passed or no row matched;
     * updateCourse, loadCourse and onDownloadCourse return early on null.
     */
    private Course _course;

    /**
     * Each of these three task fields stays non-null only from the start of its task until its
     * onPostExecute, and the start code checks the field to refuse a second concurrent task of the
     * same kind.
     */
    private GetCourseTask _getCourseTask;
    private EnrollInCourseTask _enrollInCourseTask;
    private DownloadCourseTask _downloadCourseTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned root view
        // itself.
        binding = FragmentCourseBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // The argument is the local Id. handleResponse's query shows this Id is the server id,
        // then "-", then the server key, and unique() gives null when nothing matches.
        if (getArguments() != null) {
            String courseId = getArguments().getString("course_id");
            _course = daoSession.getCourseDao()
                    .queryBuilder()
                    .where(CourseDao.Properties.Id.eq(courseId))
                    .unique();
        }
        else {
            _course = null;
        }

        // Shows a back action bar with an empty title; the course title is drawn in txtTitle by
        // updateCourse instead.
        setBackActionBar("");
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // updateCourse runs first so cached data appears at once, then loadCourse fetches fresh
        // details and redraws on success; both run on every start, so returning to the screen
        // refreshes it.
        updateCourse();
        loadCourse();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets late task callbacks see null and skip their UI work instead of
        // touching a destroyed view.
        binding = null;
    }

    private void updateCourse() {
        // Called from onStart and from every task's onPostExecute, so the guard covers both a
        // missing course and a view that has already been destroyed.
        if (_course == null || binding == null) {
            return;
        }

        binding.txtTitle.setText(_course.getTitle());

        // With no thumbnail URL, the placeholder drawable itself is loaded so that a recycled
        // image never shows stale content.
        if (_course.getListViewThumbnailUrl() != null) {
            Picasso.get().load(_course.getListViewThumbnailUrl())
                    .placeholder(R.drawable.bg_doc_item)
                    .fit()
                    .centerCrop()
                    .into(binding.imgBg);
        }
        else {
            Picasso.get().load(R.drawable.bg_doc_item).into(binding.imgBg);
        }

        if (!_course.isCompleted()) {
            binding.imgCompletionBadge.setVisibility(View.GONE);
        }
        else {
            binding.imgCompletionBadge.setVisibility(View.VISIBLE);
        }

        if (!_course.isDownloaded()) {
            binding.imgDownloaded.setVisibility(View.GONE);
        }
        else {
            binding.imgDownloaded.setVisibility(View.VISIBLE);
        }

        binding.imgMediaType.setImageResource(R.drawable.ic_learn);
        binding.txtMediaType.setText(getResources().getString(R.string.course));

        // The category map key joins category id and server key, e.g. category 5 on server "main"
        // gives "5-main"; without a match, the whole category row is hidden.
        HashMap<String, String> categoryNameMap = CourseCategory.getCategoryNameMap(daoSession);
        String categoryKey = _course.getCategoryId() + "-" + _course.getServer();
        if (categoryNameMap.containsKey(categoryKey)) {
            binding.txtCategory.setText(categoryNameMap.get(categoryKey));
            binding.linearCategory.setVisibility(View.VISIBLE);
        }
        else {
            binding.txtCategory.setText("");
            binding.linearCategory.setVisibility(View.GONE);
        }

        // Null counts as not enrolled, matching the Boolean.TRUE.equals checks used for the button
        // below.
        if (_course.getIsEnrolled() != null && _course.getIsEnrolled() == true) {
            binding.txtEnrolled.setVisibility(View.VISIBLE);
        }
        else {
            binding.txtEnrolled.setVisibility(View.GONE);
        }

        // Captured once here and handed to bindDownloadButton, whose click handlers inflate their
        // dialog titles from it later.
        final LayoutInflater inflater = LayoutInflater.from(getContext());

        // The button is made visible again on every redraw, because the enroll click and
        // onDownloadCourse hide it while their tasks run.
        binding.btnOpenDownload.setVisibility(View.VISIBLE);
        // Open, enroll and download are exclusive here. No size or no sections hides the button.
        // Otherwise enrolment is checked before the downloaded state. A null enrolled flag counts
        // as not enrolled here too.
        if (_course.getFilesize() == null || _course.getFilesize().intValue() <= 0 || _course.getSections().isEmpty()) {
            // can't  download without knowing the file size or if there is no content
            binding.btnOpenDownload.setVisibility(View.GONE);
        }
        else if (_course.isDownloaded() && Boolean.TRUE.equals(_course.getIsEnrolled())) {
            bindOpenButton();
        }
        else if (!Boolean.TRUE.equals(_course.getIsEnrolled())) {
            bindEnrollButton();
        }
        else {
            bindDownloadButton(inflater);
        }

        // The summary HTML is rebuilt and reloaded on every redraw, so refreshed server text
        // appears after GetCourseTask succeeds.
        setSummaryWebView();
    }

    private void bindDownloadButton(final LayoutInflater inflater) {
        // Builds a two-part label: the download word in bold, and below it the formatted size in
        // parentheses in a smaller medium font.
        SpannableString downloadText = new SpannableString(getString(R.string.download));

        String filesizeDisplay = _course.getFilesizeDisplay(getContext());
        SpannableString filesizeText = new SpannableString("(" + filesizeDisplay + ")");

        // Fonts and size spans need a Context; without one, both parts stay plain text but are
        // still set on the button.
        if (getContext() != null) {
            Typeface boldTypeface = ResourcesCompat.getFont(getContext(), R.font.raleway_bold);
            Typeface mediumTypeface = ResourcesCompat.getFont(getContext(), R.font.raleway_medium);
            downloadText.setSpan(new CustomTypefaceSpan(boldTypeface), 0, downloadText.length(), 0);
            filesizeText.setSpan(new CustomTypefaceSpan(mediumTypeface), 0, filesizeText.length(), 0);

            int smallFontSize = getResources().getDimensionPixelSize(R.dimen.doc_download_font_size);
            filesizeText.setSpan(new AbsoluteSizeSpan(smallFontSize), 0, filesizeText.length(), 0);
        }

        // updateCourse calls this only when the file size is positive, so from there the label
        // always gets the size line; the else branch only guards other callers.
        if (_course.getFilesize() != null && _course.getFilesize().intValue() > 0) {
            binding.btnOpenDownload.setText(TextUtils.concat(downloadText, "\n", filesizeText));
        }
        else {
            binding.btnOpenDownload.setText(downloadText);
        }

        binding.btnOpenDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) {
                    return;
                }

                // The custom dialog title is inflated anew on each click, because a view can
                // belong to only one dialog.
                View dialogView = inflater.inflate(R.layout.dialog_title_confirm_course_download, null);

                String message = null;
                // On Wi-Fi the message stays null, so the mobile-data warning is the only extra
                // text this dialog can show.
                if (!APIUtility.isConnectedViaWifi(getActivity())) {
                    message = getString(R.string.popup_confirm_course_download_no_wifi_message);
                }

                new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                        .setCustomTitle(dialogView)
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.okButton), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Courses made for mobile download right after the first OK.
                                // Others need a second confirmation, and both OK paths end in
                                // onDownloadCourse, while Cancel changes nothing.
                                if (_course.isDesignedForMobile()) {
                                    onDownloadCourse();
                                }
                                else {
                                    View dialogView = inflater.inflate(R.layout.dialog_title_not_designed_for_mobile, null);

                                    new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                                            .setCustomTitle(dialogView)
                                            .setMessage(getString(R.string.not_designed_for_mobile_message))
                                            .setPositiveButton(getString(R.string.okButton), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    onDownloadCourse();
                                                }
                                            })
                                            .setNegativeButton(getString(R.string.cancel), null)
                                            .show();
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show();
            }
        });
    }

    /**
     * Enroll role: checks login, hides the button behind the indeterminate loader, and starts
     * EnrollInCourseTask, whose onPostExecute hides the loader and shows the result.
     */
    private void bindEnrollButton() {
        binding.btnOpenDownload.setText(getString(R.string.enroll));
        binding.btnOpenDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }

                // The null check on the task field ignores repeated taps while an enrolment
                // request is still running.
                if (_enrollInCourseTask == null && _course != null) {
                    // Login is checked before anything is hidden, so a logged-out user only sees
                    // the dialog and the button stays usable.
                    if (!getApplication().isLoggedIn()) {
                        new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                                .setTitle(getString(R.string.login_required))
                                .setMessage(getString(R.string.enroll_login_required_message))
                                .setPositiveButton(getString(R.string.okButton), null)
                                .show();
                        return;
                    }

                    // The button stays hidden until EnrollInCourseTask finishes; on success,
                    // updateCourse makes it visible again in its new role.
                    binding.btnOpenDownload.setVisibility(View.GONE);
                    binding.loading.setVisibility(View.VISIBLE);

                    Bundle args = new Bundle();
                    // The server-side id is sent, not the local Id that carries the server key
                    // suffix.
                    args.putString("course_id", _course.getIdOnServer());
                    // Only a downloaded course from a server other than the current one keeps its
                    // own server key; otherwise the task talks to the current server.
                    if (_course.isDownloaded() && !_course.getServer().equals(APIUtility.getServer(getActivity()).key())) {
                        args.putString("server_key", _course.getServer());
                    }

                    _enrollInCourseTask = new EnrollInCourseTask(args);
                    _enrollInCourseTask.execute((Void) null);
                }
            }
        });
    }

    /**
     * Open role: records the access time, saves the course, then navigates to the section list or
     * straight to the only section's modules.
     */
    private void bindOpenButton() {
        binding.btnOpenDownload.setText(getString(R.string.open));
        binding.btnOpenDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }

                // A logged-out user gets a dialog and neither the access date nor the navigation
                // happens.
                if (!getApplication().isLoggedIn()) {
                    new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                            .setTitle(getString(R.string.login_required))
                            .setMessage(getString(R.string.course_login_required_message))
                            .setPositiveButton(getString(R.string.okButton), null)
                            .show();
                    return;
                }

                // The access date is saved before navigating, so the next screen and any list
                // sorted by it read the new value from the database.
                _course.setLastAccessedDate(new Date());
                daoSession.getCourseDao().insertOrReplaceInTx(_course);

                NavController navController = Navigation.findNavController(binding.getRoot());
                Bundle args = new Bundle();
                // With a section count of 3 the section list opens; with 1 (or 0) the modules of
                // section index 0 open directly.
                if (_course.getSectionCount() > 1) {
                    args.putString("course_id", _course.getId());
                    navController.navigate(R.id.action_subnav_learn_course_to_subnav_course_sections, args);
                }
                else {
                    try {
                        args.putString("course_id", _course.getId());
                        args.putString("section_id", _course.getSections().get(0).getId());
                        navController.navigate(R.id.action_subnav_learn_course_to_subnav_learn_course_section_modules, args);
                    }
                    catch (NullPointerException | IndexOutOfBoundsException ex) {
                        Log.w(TAG, "Failed to find first section id.");
                        args.putString("course_id", _course.getId());
                        navController.navigate(R.id.action_subnav_learn_course_to_subnav_course_sections, args);
                    }
                }
            }
        });
    }

    /**
     * Renders the course summary HTML in the WebView, with the text color taken from a resource
     * and a transparent background.
     */
    private void setSummaryWebView() {
        if (getContext() == null || binding == null) {
            return;
        }

        // The mask drops the alpha byte and %06X pads to six hex digits, so a color int 0xFF0A0B0C
        // becomes "#0A0B0C", which CSS accepts.
        String textColorHex = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(getContext(), R.color.grey_100)));
        // The summary string is put into the body as-is, inside a fixed style block that sets
        // font, size, color and zero margins.
        String summary = "<html><head><style type=\"text/css\">body {font-family:'helvetica'; font-size:15; color:" + textColorHex + "; margin:0; padding:0; } a {color:"+ textColorHex +";}</style></head><body>" +
                _course.getSummary() +
                "</body></html>";

        // JavaScript and automatic window opening are off, and file URLs cannot reach other files
        // or other origins.
        binding.webDescription.getSettings().setJavaScriptEnabled(false);
        binding.webDescription.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        binding.webDescription.getSettings().setAllowFileAccess(true);
        binding.webDescription.getSettings().setAllowFileAccessFromFileURLs(false);
        binding.webDescription.getSettings().setAllowUniversalAccessFromFileURLs(false);
        binding.webDescription.setVerticalScrollBarEnabled(false);
        binding.webDescription.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The WebView's own scrolling is disabled, so the NestedScrollView scrolls it; after the
        // page finishes, requestLayout makes the container measure the WebView's new content
        // height.
        final NestedScrollView container = binding.scrollContainer;
        binding.webDescription.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                container.requestLayout();
            }
        });

        // An empty base URL and a null history URL load the string directly as UTF-8 HTML.
        binding.webDescription.loadDataWithBaseURL("", summary, "text/html", "utf-8", null);
        // A transparent background lets the screen's background show behind the summary text.
        binding.webDescription.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Starts the background refresh of course details, sending the same server id and server-key
     * rule that the enroll path uses.
     */
    private void loadCourse() {
        // Only one refresh runs at a time, so a second onStart during a slow request starts
        // nothing new.
        if (_getCourseTask != null) {
            return;
        }

        if (_course == null) {
            return;
        }

        Bundle args = new Bundle();
        args.putString("course_id", _course.getIdOnServer());
        // When getContext() is null, server_key is left out and the task falls back to the current
        // server, or returns MISSING_CONTEXT if the activity is gone.
        if (_course.isDownloaded() && getContext() != null && !_course.getServer().equals(APIUtility.getServer(getContext()).key())) {
            args.putString("server_key", _course.getServer());
        }

        _getCourseTask = new GetCourseTask(args);
        _getCourseTask.execute((Void) null);
    }

    /**
     * Starts DownloadCourseTask; the guard blocks a second download and calls made after the
     * fragment has lost its context.
     */
    private void onDownloadCourse() {
        if (getContext() == null || _downloadCourseTask != null || _course == null) {
            return;
        }

        // Swaps the button and indeterminate loader for the determinate bar at 0;
        // DownloadCourseTask.onProgressUpdate moves the bar and onPostExecute hides it.
        binding.btnOpenDownload.setVisibility(View.GONE);
        binding.loading.setVisibility(View.GONE);
        binding.loadingDeterminate.setProgress(0);
        binding.loadingDeterminate.setVisibility(View.VISIBLE);

        _downloadCourseTask = new DownloadCourseTask();
        _downloadCourseTask.execute((Void) null);
    }


    /**
     * Fetches course details from the server, updates the local course with its sections and
     * modules, and then tries to fetch module completion states. Database writes happen in
     * doInBackground, and only onPostExecute touches the UI.
     */
    public class GetCourseTask extends AsyncTask<Void, Void, Const.TaskResult> {
        private final Bundle args;
        /**
         * Set at the start of doInBackground and used by handleResponse and
         * handleResponseUpdateCompletionStatus, which also run on the background thread.
         */
        private DaoSession daoSession;

        public GetCourseTask(Bundle args) {
            this.args = args;
        }

        @Override
        protected Const.TaskResult doInBackground(Void... params) {
            // Returns before any network work when the fragment is detached, because
            // getApplication() and the server lookup need the activity.
            if (getActivity() == null) {
                return Const.TaskResult.MISSING_CONTEXT;
            }

            daoSession = getApplication().getDaoSession();

            // The account credentials are copied into args so that updateCompletionStatus can send
            // them; the id defaults to "0" and the key to an empty string.
            args.putString("account_id", prefs.getString("ai", "0"));
            args.putString("account_key", prefs.getString("pk", ""));

            String serverUrl;
            // When no server key came in, the current server's key is stored in args, so the local
            // Id lookup and the saved rows in handleResponse always have a key.
            if (args.containsKey("server_key")) {
                serverUrl = APIUtility.getServerDomain(args.getString("server_key")) + "api/moodle/";
            }
            else {
                serverUrl = APIUtility.getServerDomain(getActivity()) + "api/moodle/";
                args.putString("server_key", server.key());
            }

            OkHttpClient client = APIUtility.getHttpClient();
            try {
                RequestBody requestBody = new FormBody.Builder()
                        .add("cmd", "get_course_details")
                        .add("course_id", args.getString("course_id"))
                        .build();

                Request request = new Request.Builder()
                        .url(serverUrl)
                        .post(requestBody)
                        .build();

                Call call = client.newCall(request);
                // execute() blocks, which is allowed here because doInBackground runs off the main
                // thread.
                Response response = call.execute();

                ResponseBody body = response.body();
                // A failed response is closed here; on the success path, body.string() reads the
                // body and closes it.
                if (!response.isSuccessful()) {
                    Log.e(TAG, "HTTP call unsuccessful");
                    response.close();
                    return Const.TaskResult.CONNECTION_FAILED;
                }
                else if (body == null) {
                    Log.e(TAG, "Null response body");
                    return Const.TaskResult.UNEXPECTED_RESPONSE;
                }

                String bodyString = body.string();
                // Malformed JSON throws JSONException, which becomes UNEXPECTED_RESPONSE below; a
                // missing "result" object in handleResponse ends the same way.
                JSONObject json = new JSONObject(bodyString);
                return handleResponse(json);
            }
            catch (IOException ex) {
                Log.e(TAG, "HTTP connection failed", ex);
                return Const.TaskResult.CONNECTION_FAILED;
            }
            catch (JSONException ex) {
                Log.e(TAG, "Failed to parse JSON in HTTP response", ex);
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
        }

        /**
         * Turns the details reply into local rows: an "error" key wins, otherwise "result" updates
         * or creates the Course, and then its sections and modules are saved.
         */
        protected Const.TaskResult handleResponse(JSONObject json) throws JSONException {
            if (json.has("error")) {
                Log.e(TAG, "ERROR_MESSAGE: " + json.getString("error"));
                return Const.TaskResult.ERROR_MESSAGE;
            }

            // status success, get result object
            JSONObject resultObject = json.getJSONObject("result");

            // Looks up the existing row by server key and by the local Id, e.g. course "42" on
            // server "main" gives Id "42-main"; if there is none, a new Course is created.
            Course course = daoSession.getCourseDao().queryBuilder()
                    .where(CourseDao.Properties.Server.eq(args.getString("server_key")),
                           CourseDao.Properties.Id.eq(args.getString("course_id") + "-" + args.getString("server_key")))
                    .unique();
            if (course == null) {
                course = new Course();
            }

            // The server key is passed along with the JSON so the course can build its
            // server-specific attributes from it.
            course.loadAttributesFromJsonObject(resultObject, args.getString("server_key"));

            // The course is saved first, then each section and each module of that section, each
            // in its own transaction.
            daoSession.getCourseDao().insertOrReplaceInTx(course);
            for (CourseSection section : course.getSections()) {
                daoSession.getCourseSectionDao().insertOrReplaceInTx(section);

                for (CourseModule module : section.getModules()) {
                    daoSession.getCourseModuleDao().insertOrReplaceInTx(module);
                }
            }

            // Because the id defaults to "0", the completion lookup is skipped only when an empty
            // id was stored. Its result is not used, so a failed lookup still leaves the task at
            // SUCCESS.
            if (!TextUtils.isEmpty(args.getString("account_id"))) {
                updateCompletionStatus(course);
            }

            return Const.TaskResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(final Const.TaskResult result) {
            super.onPostExecute(result);
            // Clearing the field lets the next onStart refresh again; only SUCCESS redraws, so
            // after a failure the cached data stays on screen.
            _getCourseTask = null;

            if (result == Const.TaskResult.SUCCESS) {
                updateCourse();
            }
        }

        /**
         * Asks the server for completion states of the course's modules and saves them; it returns
         * SUCCESS without a request when the course has no module ids.
         */
        private Const.TaskResult updateCompletionStatus(Course course) {
            String moduleIdsString = course.getModuleIdsString();
            if (TextUtils.isEmpty(moduleIdsString)) {
                return Const.TaskResult.SUCCESS;
            }

            String serverUrl;
            if (args.containsKey("server_key")) {
                serverUrl = APIUtility.getServerDomain(args.getString("server_key")) + "api/moodle/";
            }
            else {
                serverUrl = APIUtility.getServerDomain(getActivity()) + "api/moodle/";
            }

            OkHttpClient client = APIUtility.getHttpClient();
            try {
                // Sends the account id and key with the server course id and the module id list
                // built by the Course.
                RequestBody requestBody = new FormBody.Builder()
                        .add("cmd", "get_module_completion_statuses")
                        .add("id", args.getString("account_id"))
                        .add("key", args.getString("account_key"))
                        .add("course_id", args.getString("course_id"))
                        .add("module_ids", moduleIdsString)
                        .build();

                Request request = new Request.Builder()
                        .url(serverUrl)
                        .post(requestBody)
                        .build();

                Call call = client.newCall(request);
                Response response = call.execute();

                ResponseBody body = response.body();
                if (!response.isSuccessful()) {
                    Log.e(TAG, "HTTP call unsuccessful");
                    response.close();
                    return Const.TaskResult.CONNECTION_FAILED;
                }
                else if (body == null) {
                    Log.e(TAG, "Null response body");
                    return Const.TaskResult.UNEXPECTED_RESPONSE;
                }

                String bodyString = body.string();
                JSONObject json = new JSONObject(bodyString);
                return handleResponseUpdateCompletionStatus(json);
            }
            catch (IOException ex) {
                Log.e(TAG, "HTTP connection failed", ex);
                return Const.TaskResult.CONNECTION_FAILED;
            }
            catch (JSONException ex) {
                Log.e(TAG, "Failed to parse JSON in HTTP response", ex);
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
        }

        /**
         * Each array entry becomes a ModuleCompletion tagged with the account id, the server key
         * and the source "website", saved with insert-or-replace so that repeated fetches
         * overwrite earlier rows.
         */
        protected Const.TaskResult handleResponseUpdateCompletionStatus(JSONObject json) throws JSONException {
            if (json.has("error")) {
                Log.e(TAG, "ERROR_MESSAGE: " + json.getString("error"));
                return Const.TaskResult.ERROR_MESSAGE;
            }

            JSONArray resultArray = json.getJSONArray("result");
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject jsonResult = resultArray.getJSONObject(i);

                ModuleCompletion moduleCompletion = new ModuleCompletion();
                moduleCompletion.loadAttributesFromJsonObject(jsonResult, args.getString("account_id"), args.getString("server_key"), "website");
                daoSession.getModuleCompletionDao().insertOrReplaceInTx(moduleCompletion);
            }

            return Const.TaskResult.SUCCESS;
        }
    }

    /**
     * Sends the enrolment request, marks _course enrolled when the server confirms it, and reports
     * each outcome in a dialog.
     */
    public class EnrollInCourseTask extends AsyncTask<Void, Void, Const.TaskResult> {
        private final Bundle args;
        /**
         * Holds the server's error text for the dialog in onPostExecute; it is only set when the
         * reply has an "error" key.
         */
        private String message;
        private DaoSession daoSession;

        public EnrollInCourseTask(Bundle args) {
            this.args = args;
        }

        @Override
        protected Const.TaskResult doInBackground(Void... params) {
            if (getActivity() == null) {
                return Const.TaskResult.MISSING_CONTEXT;
            }

            daoSession = getApplication().getDaoSession();

            String serverUrl;
            // server_key is present only in the downloaded, other-server case from
            // bindEnrollButton; otherwise the current server's domain is used.
            if (args.containsKey("server_key")) {
                serverUrl = APIUtility.getServerDomain(args.getString("server_key")) + "api/moodle/";
            }
            else {
                serverUrl = APIUtility.getServerDomain(getActivity()) + "api/moodle/";
            }

            OkHttpClient client = APIUtility.getHttpClient();
            try {
                // The credentials come straight from prefs here, with the same "0" and
                // empty-string defaults that GetCourseTask uses.
                RequestBody requestBody = new FormBody.Builder()
                        .add("cmd", "enrol_user_in_course")
                        .add("course_id", args.getString("course_id"))
                        .add("id", prefs.getString("ai", "0"))
                        .add("key", prefs.getString("pk", ""))
                        .build();

                Request request = new Request.Builder()
                        .url(serverUrl)
                        .post(requestBody)
                        .build();

                Call call = client.newCall(request);
                Response response = call.execute();

                ResponseBody body = response.body();
                if (!response.isSuccessful()) {
                    Log.e(TAG, "HTTP call unsuccessful");
                    response.close();
                    return Const.TaskResult.CONNECTION_FAILED;
                }
                else if (body == null) {
                    Log.e(TAG, "Null response body");
                    return Const.TaskResult.UNEXPECTED_RESPONSE;
                }

                String bodyString = body.string();
                JSONObject json = new JSONObject(bodyString);
                return handleResponse(json);
            }
            catch (IOException ex) {
                Log.e(TAG, "HTTP connection failed", ex);
                return Const.TaskResult.CONNECTION_FAILED;
            }
            catch (JSONException ex) {
                Log.e(TAG, "Failed to parse JSON in HTTP response", ex);
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
        }

        protected Const.TaskResult handleResponse(JSONObject json) throws JSONException {
            if (json.has("error")) {
                Log.e(TAG, "ERROR_MESSAGE: " + json.getString("error"));
                // The text is kept for onPostExecute, which shows it in place of the generic
                // unexpected-response message.
                message = json.getString("error");
                return Const.TaskResult.ERROR_MESSAGE;
            }

            // status success, mark the course as enrolled if the server confirmed it
            if (json.optBoolean("result")) {
                // optBoolean gives false when "result" is missing or not a boolean, which leads to
                // UNEXPECTED_RESPONSE; on true, the flag is set and saved on the background
                // thread.
                _course.setIsEnrolled(true);

                daoSession.getCourseDao().insertOrReplaceInTx(_course);
            }
            else {
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }

            return Const.TaskResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(final Const.TaskResult result) {
            super.onPostExecute(result);
            // Clearing the field first lets the user tap enroll again after any outcome, even when
            // the view is already gone.
            _enrollInCourseTask = null;

            // The enrolment state is already saved. Only the feedback is skipped when the fragment
            // is detached or its view is gone.
            if (getActivity() == null || binding == null) {
                return;
            }

            // The indeterminate loader shown by the enroll click is hidden for every outcome.
            binding.loading.setVisibility(View.GONE);

            if (result == Const.TaskResult.SUCCESS) {
                // With the course now enrolled, updateCourse makes the button visible again as
                // open when the course is downloaded and as download when it is not.
                updateCourse();

                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View dialogView = inflater.inflate(R.layout.dialog_title_enroll_success, null);
                new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                        .setCustomTitle(dialogView)
                        .setMessage(getString(R.string.enroll_success_message))
                        .setPositiveButton(getString(R.string.okButton), null)
                        .show();
            }
            else if (result == Const.TaskResult.ERROR_MESSAGE) {
                // An error reply whose text is empty falls back to the generic unexpected-response
                // message.
                if (TextUtils.isEmpty(message)) {
                    new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                            .setTitle(getString(R.string.error))
                            .setMessage(getString(R.string.login_unexpected_response))
                            .setPositiveButton(getString(R.string.okButton), null)
                            .show();
                }
                else {
                    new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                            .setTitle(getString(R.string.error))
                            .setMessage(message)
                            .setPositiveButton(getString(R.string.okButton), null)
                            .show();
                }
            }
            else if (result == Const.TaskResult.CONNECTION_FAILED) {
                // The remaining outcomes each map to a fixed error message; MISSING_CONTEXT and
                // any other value end in the internal-error dialog.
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
                // something went wrong
                new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                        .setTitle(getString(R.string.error))
                        .setMessage(getString(R.string.internal_error))
                        .setPositiveButton(getString(R.string.okButton), null)
                        .show();
            }
        }
    }

    /**
     * Processes the content of every module of _course in order, saving each module, and reports
     * byte progress through the ProgressListener callback. On success, onPostExecute marks the
     * course downloaded.
     */
    public class DownloadCourseTask extends AsyncTask<Void, Integer, Const.TaskResult> implements ProgressListener {
        /**
         * Total expected bytes, taken from the course file size, and a running total of bytes from
         * modules that have finished; both are reset at the start of each run.
         */
        private Long _downloadTotalBytes;
        private Long _downloadedBytes;

        @Override
        protected Const.TaskResult doInBackground(Void... params) {
            if (getActivity() == null) {
                return Const.TaskResult.MISSING_CONTEXT;
            }

            DaoSession daoSession = getApplication().getDaoSession();

            // A null file size gives a total of 0; updateCourse shows the download button only
            // when the size is positive.
            if (_course.getFilesize() != null) {
                _downloadTotalBytes = _course.getFilesize().longValue();
            }
            else {
                _downloadTotalBytes = 0L;
            }

            _downloadedBytes = 0L;

            FragmentActivity context = getActivity();

            // Modules are processed one after another, and each module is saved with its processed
            // flag before the next one starts.
            for (CourseSection section : _course.getSections()) {
                for (CourseModule module : section.getModules()) {
                    // The listener is set before processContent so that the byte reports from that
                    // module reach update().
                    module.setProgressListener(this);

                    // The module is attached to the session before it is processed and then saved
                    // back.
                    module.__setDaoSession(daoSession);
                    // Each module's processContent result is stored in its processed flag, and the
                    // task still returns SUCCESS whatever those flags are.
                    module.setIsContentProcessed(module.processContent(context));
                    daoSession.getCourseModuleDao().insertOrReplaceInTx(module);
                }
            }

            return Const.TaskResult.SUCCESS;
        }

        /**
         * Maps per-module progress onto the whole course. Example with a total of 1000: the first
         * module reports 400 bytes read, giving 400/1000*97 = 38.8 and a bar of 38; once that
         * module is done, 400 is added to the running total, so 300 bytes from the next module
         * give 700/1000*97 = 67.
         */
        @Override
        public void update(long bytesRead, long contentLength, boolean done) {
            // The sum is taken before a finished module's length is added, so the report for that
            // module is not counted twice.
            Long currentDownloadedTotal = _downloadedBytes + bytesRead;

            Double currentDownloadedPercentage;
            if (done) {
                // add content length to _downloadedBytes
                _downloadedBytes = _downloadedBytes + contentLength;
            }

            // set progress to 97% of current downloaded total
            // reserve last 3% for completing download
            currentDownloadedPercentage = ((double)currentDownloadedTotal / (double)_downloadTotalBytes) * 97.0;

            // intValue() cuts off the fraction, so 38.8 shows as 38; publishProgress sends the
            // value to onProgressUpdate on the main thread.
            this.publishProgress(currentDownloadedPercentage.intValue());
        }

        @Override
        protected void onProgressUpdate(final Integer... progress) {
            // Progress is dropped once the view is gone, while the download itself keeps running.
            if (getActivity() == null || binding == null) {
                return;
            }

            binding.loadingDeterminate.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(final Const.TaskResult result) {
            super.onPostExecute(result);
            // Clearing the field lets onDownloadCourse start a new download later.
            _downloadCourseTask = null;

            if (result == Const.TaskResult.SUCCESS) {
                if (getActivity() != null && binding != null) {
                    // Fills the bar to 100 after the 97% cap that update() applied during
                    // processing.
                    binding.loadingDeterminate.setProgress(100);
                }

                // The course is reloaded from the database rather than using _course. This keeps
                // any fields GetCourseTask wrote meanwhile, and only the download flags change.
                // This still runs after the fragment or its view is gone, because only the UI steps
                // check getActivity() and binding.
                Course course = daoSession.getCourseDao().load(_course.getId());
                // Sets the downloaded flag and date on the row reloaded from the database and
                // saves it.
                course.setIsDownloaded(true);
                course.setDownloadDate(new Date());
                daoSession.getCourseDao().insertOrReplaceInTx(course);
            }
            else if (result == Const.TaskResult.MISSING_CONTEXT) {
                // do nothing
            }
            else {
                Log.e(TAG, "DownloadCourseTask failed");
            }

            // The database update above is already done, so only the UI steps are skipped when the
            // view is gone.
            if (getActivity() == null || binding == null) {
                return;
            }

            binding.loadingDeterminate.setVisibility(View.GONE);

            // The redraw shows the downloaded marker and the completion state, and brings back the
            // button, which becomes open for an enrolled course.
            updateCourse();
        }
    }
}
