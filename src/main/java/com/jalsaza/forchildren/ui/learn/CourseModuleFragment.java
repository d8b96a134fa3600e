/*
 * Shows one course module at a time in a WebView, moves the learner forward and back through the
 * course's sections, and sends answers to question modules to the server. onCreateView looks up
 * the module through the DAO and builds the webview, then onStart calls bindModuleToScreen, which
 * checks access, loads the HTML or the SCORM file URL, and attaches a question input fragment.
 * Next and Previous move _module by 1-based sort order and bind it again. For a question module,
 * Next instead starts an AsyncTask, and its onPostExecute either advances or calls
 * showQuestionResponseScreen. The tasks and the binding step share _responseId and
 * _responseCurrentModId across modules, and courseWebClient intercepts section:, discover:, PDF
 * and external links.
 */
package com.jalsaza.forchildren.ui.learn;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.jalsaza.forchildren.BaseFragment;
import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.app.APIUtility;
import com.jalsaza.forchildren.app.Const;
import com.jalsaza.forchildren.databinding.FragmentCourseModuleBinding;
import com.jalsaza.forchildren.models.ApiCallQueue;
import com.jalsaza.forchildren.models.Course;
import com.jalsaza.forchildren.models.CourseModule;
import com.jalsaza.forchildren.models.CourseModuleDao;
import com.jalsaza.forchildren.models.CourseSection;
import com.jalsaza.forchildren.models.DaoSession;
import com.jalsaza.forchildren.models.Document;
import com.jalsaza.forchildren.models.DocumentDao;
import com.jalsaza.forchildren.ui.learn.questions.QuestionCheckboxFragment;
import com.jalsaza.forchildren.ui.learn.questions.QuestionRadioFragment;
import com.jalsaza.forchildren.ui.learn.questions.QuestionTextFragment;
import com.jalsaza.forchildren.ui.learn.questions.QuestionTextareaFragment;
import com.microsoft.appcenter.crashes.Crashes;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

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
 * daoSession, prefs, main and getApplication() are used here unqualified and are not declared in
 * this class, so they come from BaseFragment; the inner task classes reach them through the outer
 * instance.
 */
public class CourseModuleFragment extends BaseFragment {

    private static final String TAG = "CourseModuleFragment";
    /**
     * Set to null in onDestroyView. bindModuleToScreen and showQuestionResponseScreen return early
     * when it is null, because a submission task can finish after the view is gone.
     */
    private FragmentCourseModuleBinding binding;

    /**
     * The module on screen. It stays null when there is neither saved state nor arguments, and
     * then every bind call does nothing. The navigation methods replace it in place.
     */
    private CourseModule _module;
    /**
     * The question fragment currently placed in question_wrapper. onNextClick casts it to
     * QuestionInterface, so every fragment stored here must implement it.
     */
    private Fragment _questionInput;
    /**
     * True while the "you answered" page is displayed, so the next Next tap advances instead of
     * submitting again. It is reset by bindQuestionnaireOrLessonToScreen and by every navigation
     * method.
     */
    private Boolean _showingResponse;
    /**
     * Reassigned each time initWebView runs, so no other code should keep an older WebView
     * reference.
     */
    private WebView _content;
    /**
     * Records whether onCreateView received saved state. onStart passes it to bindModuleToScreen
     * so that a restored page is not reloaded over.
     */
    private Boolean _preserveWebview;
    /**
     * Text colour as "#RRGGBB", built in onCreateView and inserted into the CSS of every generated
     * page.
     */
    private String _textColorHex;

    // Using member variables b/c these are sometimes called from within inner classes
    private ModuleSubmitQuestionnaireTask _questionnaireTask;
    /**
     * Non-null only while a lesson submission runs; onNextClick ignores Next taps until
     * onPostExecute clears it.
     */
    private ModuleSubmitLessonQuestionTask _lessonQuestionTask;
    /**
     * Server response id sent as response_id so that later answers continue the same response. It
     * can hold "placeholder" after a submission that failed to connect.
     */
    private String _responseId;
    /**
     * getIdParts()[1] of the module that set _responseId. bindQuestionnaireOrLessonToScreen drops
     * the id once the current module's part differs.
     */
    private String _responseCurrentModId;

    /**
     * Null until the first bind. loadNextModule marks a module complete only when this is exactly
     * false.
     */
    private Boolean _accessDenied; // boolean that lets us track if the user has been denied access to this module
                                   // so that we avoid marking it as complete

    private final WebChromeClient courseChromeClient = new WebChromeClient() {};
    /**
     * One client shared by every WebView that initWebView creates. Returning true means the app
     * handled the link and the WebView must not load it.
     */
    private final WebViewClient courseWebClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Handle links to sections
            if (url.contains("section:")) {
                // The part after the colon is a zero-based section index, e.g. "section:2" splits
                // to ["section","2"] and loadFirstModuleInSection opens the section at position 3.
                Log.i(TAG, "intercepting link " + url);
                String[] parts = url.split(":");
                loadFirstModuleInSection(parts[1]);
                return true;
            } else if(url.contains("discover:")){
                Log.i(TAG, "intercepting link " + url);
                String[] parts = url.split(":");
                // The document id is the linked id plus '-' plus the course's server, e.g.
                // "discover:42" on server "abc" looks up "42-abc". Any exception is reported to
                // Crashes with the course id and url, and document stays null, so the not-found
                // dialog appears.
                Document document = null;
                try {
                    String docId = parts[1] + '-' + _module.getSection().getCourse().getServer();
                    document = daoSession.getDocumentDao().queryBuilder().where(DocumentDao.Properties.Id.eq(docId)).unique();
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                    HashMap<String, String> properties = new HashMap<String, String>() {
                        {
                            put("course_id", _module.getSection().getCourse().getId());
                            put("url", url);
                        }
                    };
                    Crashes.trackError(e, properties, null);
                }

                if (document != null) {
                    // Found documents open through the navigation graph, with the id passed under
                    // "doc_id".
                    NavController navController = Navigation.findNavController(binding.getRoot());
                    Bundle b = new Bundle();
                    b.putString("doc_id", document.getId());
                    navController.navigate(R.id.subnav_learn_course_module_to_document_navigation, b);

                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext(), R.style.AlertDialog);
                    dialog.setTitle("Resource Not Found")
                            .setMessage(getString(R.string.error_file_not_found))
                            .setPositiveButton("Ok", null)
                            .show();
                }
                return true;
                // Handle pdf links
            } else if (url.startsWith("file://") && url.contains(".pdf")) {
                Log.i(TAG, "intercepting link " + url);
                String path = Uri.parse(url.replace("file://", "")).getPath();
                File pdf = path != null ? new File(path) : null;
                if (pdf != null && pdf.exists()) {
                    Context context = view.getContext();

                    try {
                        Uri fileUri = FileProvider.getUriForFile(context, "com.srilankaprogram.lk.provider", pdf);
                        context.grantUriPermission(context.getPackageName(), fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Intent intent = new Intent(Intent.ACTION_VIEW)
                                .setDataAndType(fileUri, "application/pdf")
                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.AlertDialog);
                        dialog.setTitle("Viewer Unavailable")
                                .setMessage(getString(R.string.viewer_unavailable))
                                .setPositiveButton("Ok", null)
                                .show();
                    } catch (IllegalArgumentException e) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext(), R.style.AlertDialog);
                        dialog.setTitle("File Not Found")
                                .setMessage(getString(R.string.course_file_not_found))
                                .setPositiveButton("Ok", null)
                                .show();
                    } catch (Exception e) {
                        Log.e(TAG, "courseWebClient shouldOverrideUrlLoading()", e);
                    }

                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext(), R.style.AlertDialog);
                    dialog.setTitle("File Not Found")
                            .setMessage(getString(R.string.course_file_not_found))
                            .setPositiveButton("Ok", null)
                            .show();
                }
                return true;
            } else {
                // open URLs with certain extensions in a PDF viewer (internal or external)
                String fileExt = url.substring(url.lastIndexOf(".")+1);
                if (fileExt.contains("?token")) {
                    fileExt = fileExt.substring(0, fileExt.indexOf("?token"));
                }
                if (fileExt.equals("pdf") || url.contains("mod/certificate/view.php")) {
                    // The PDF intent is tried first; when no app handles application/pdf, a plain
                    // VIEW intent for the same URL is started instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "application/pdf");
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No internal PDF viewer, open in an external browser.
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                    return true;
                }
                // Handle other links
                else if(url.startsWith("http://") || url.startsWith("https://")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                    return true;
                }
            }
            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (url.startsWith("file://") && url.contains("player.vimeo.com")) {
                try {
                    url = url.replaceFirst("file://", "https://");
                    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                    return new WebResourceResponse("text/html", "utf-8", con.getInputStream());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Null means the WebView loads the request itself; it is also returned when the fetch
            // throws IOException.
            return null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching. The root is returned, and the binding is used until
        // onDestroyView.
        binding = FragmentCourseModuleBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // Masks off the alpha byte of the colour resource, e.g. 0xFF424242 gives "#424242". It
        // reads container's context, so container must be non-null here.
        _textColorHex = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(container.getContext(), R.color.grey_800)));
        _showingResponse = false;

        // Get module
        if (savedInstanceState != null) {
            // Restored state looks the module up by id alone, while arguments must also match
            // section_id. An id with no match makes unique() return null, so nothing is bound.
            String moduleId = savedInstanceState.getString("module_id");
            _module = daoSession.getCourseModuleDao().queryBuilder()
                    .where(CourseModuleDao.Properties.Id.eq(moduleId))
                    .unique();
        } else if (getArguments() != null) {
            String sectionId = getArguments().getString("section_id");
            String moduleId = getArguments().getString("module_id");
            _module = daoSession.getCourseModuleDao().queryBuilder()
                    .where(CourseModuleDao.Properties.Id.eq(moduleId), CourseModuleDao.Properties.Section_id.eq(sectionId))
                    .unique();
        } else {
            _module = null;
        }

        // Set back button label
        setBackActionBar("");

        // Keep the existing webview content when the state is being restored
        _preserveWebview = (savedInstanceState != null);

        // Get webview
        _content = binding.content;
        // Builds the webview before onViewStateRestored, which restores the saved page into this
        // new _content, and before onStart binds the module.
        initWebView();

        // Set button listeners
        binding.buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextClick(view);
            }
        });
        binding.buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPreviousClick(view);
            }
        });

        // Both buttons go through the navigation methods, so every move rebinds the screen and
        // resets _showingResponse.
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // When the webview was restored, its page and history are kept; only the access check and
        // the question input are bound again.
        bindModuleToScreen(_preserveWebview);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Needs a non-null _module. The module id and the WebView's own state are both saved so
        // that onCreateView and onViewStateRestored can rebuild the screen.
        outState.putString("module_id", _module.getId());
        _content.saveState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores into the webview that onCreateView's initWebView just built, so that call
            // must come before this one.
            _content.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that late async callbacks see the missing view and skip binding.
        binding = null;
    }

    /**
     * Navigation always reloads the page, so it never keeps the old webview.
     */
    private void bindModuleToScreen() {
        bindModuleToScreen(false);
    }

    /**
     * Reloads the page only when preserveWebview is false. A reload builds a fresh webview,
     * records _accessDenied, and either loads the module or shows the locked message.
     */
    private void bindModuleToScreen(boolean preserveWebview) {
        if(_module == null || binding == null){
            return;
        }

        // The back label shows the course title, or the module name when the section has no
        // course.
        Course course = _module.getSection().getCourse();
        setBackActionBar(course == null ? _module.getName() : course.getTitle());

        // Set content (unless the existing webview is being kept)
        if (!preserveWebview) {
            // Special formatting for certain module types
            if (_module.getModName().equals("scorm")) {
                // The moduleNav bar is hidden for SCORM modules and shown for every other module
                // type.
                binding.moduleNav.setVisibility(View.GONE);
            }
            else{
                binding.moduleNav.setVisibility(View.VISIBLE);
            }

            // initWebView() before loading data so the new page starts with a fresh webview history
            initWebView();
            // Reset before the check below so a value left from the previous module cannot decide
            // completion.
            _accessDenied = false;
            // Check if user has access to this module and to the course section it belongs to
            String accountId = prefs.getString("ai", "0");
            // Both the module and its section must grant access for the value stored under "ai",
            // which defaults to "0".
            if (_module.hasAccess(accountId) && _module.getSection().hasAccess(accountId)) {
                // Load HTML content into web view
                // Differentiate between SCORM modules and other regular module content
                if (_module.getModName().equals("scorm"))
                {
                    _content.loadUrl(getModuleHTML());

                }else {
                    _content.loadDataWithBaseURL("file:///", getModuleHTML(), "text/html", "utf-8", null);
                }
                // Display questionnaire or lesson inputs, if applicable
                bindQuestionnaireOrLessonToScreen();
            } else {
                _accessDenied = true;
                // The locked message uses the same styling as normal modules. No question input is
                // bound, so Next simply advances.
                String html = "<html><head><style type=\"text/css\">body {font-family:'helvetica'; font-size:15; color:" + _textColorHex + "; margin:0; padding:0; } a {color:" + _textColorHex +";}" + _module.getCss() + "</style></head><body>"+getString(R.string.moduleLockedMessage)+"</body></html>";
                _content.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                _content.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        } else {
            // The kept webview still needs the access check and the question input that Next reads
            String accountId = prefs.getString("ai", "0");
            // The restored page still needs _accessDenied set, because onNextClick and
            // loadNextModule read it. The input is rebound only when a response page was not
            // showing.
            _accessDenied = !(_module.hasAccess(accountId) && _module.getSection().hasAccess(accountId));
            if (!_accessDenied && !_showingResponse) {
                bindQuestionnaireOrLessonToScreen();
            }
        }
    }

    /**
     * Places the input that matches getQuestionType into question_wrapper, which exists only when
     * initWebView built the question layout. It uses the activity's fragment manager and an
     * asynchronous commit. Radio and boolean share the radio fragment; an unknown type or a
     * non-question module removes any earlier input.
     */
    public void bindQuestionnaireOrLessonToScreen() {
        if (_module.isQuestionModule() && !_showingResponse) {
            // Show input box
            switch (_module.getQuestionType()) {
                case "text":
                    QuestionTextFragment questionTextFragment = QuestionTextFragment.newInstance();
                    _questionInput = questionTextFragment;
                    main.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.question_wrapper, questionTextFragment, "questionTextInputs")
                            .commit();
                    break;
                case "textarea":
                    QuestionTextareaFragment questionTextareaFragment = QuestionTextareaFragment.newInstance();
                    _questionInput = questionTextareaFragment;
                    main.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.question_wrapper, questionTextareaFragment, "questionTextareaInputs")
                            .commit();
                    break;
                case "radio":
                case "boolean":
                    QuestionRadioFragment questionRadioFragment = QuestionRadioFragment.newInstance();
                    questionRadioFragment.setChoices(_module.getQuestionChoices());
                    _questionInput = questionRadioFragment;
                    main.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.question_wrapper, questionRadioFragment, "questionRadioInputs")
                            .commit();
                    break;
                case "checkbox":
                    QuestionCheckboxFragment questionCheckboxFragment = QuestionCheckboxFragment.newInstance();
                    questionCheckboxFragment.setChoices(_module.getQuestionChoices());
                    _questionInput = questionCheckboxFragment;
                    main.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.question_wrapper, questionCheckboxFragment, "questionCheckboxInputs")
                            .commit();
                    break;
                default:
                    if (_questionInput != null) {
                        main.getSupportFragmentManager()
                                .beginTransaction()
                                .remove(_questionInput)
                                .commit();
                    }
                    break;
            }
        } else if (_questionInput != null) {
            main.getSupportFragmentManager()
                    .beginTransaction()
                    .remove(_questionInput)
                    .commit();
        }

        // Reset responses if necessary
        _showingResponse = false;
        // Keeps a tracked response id only while modules share the same getIdParts()[1]. Otherwise
        // both fields are cleared, so the next submission sends an empty response_id.
        if (_responseId != null && !_responseCurrentModId.equals(_module.getIdParts()[1])) {
            _responseId = null;
            _responseCurrentModId = null;
        }
    }
    private String getModuleHTML() {
        // decide what to do with SCORM modules
        if (_module.getModName().equals("scorm")) {
            // the third part of the content holds the package file path
            String[] packageData =  _module.getContent().split("\\|");
            // return the URL of the file
            if (_module.getContent().contains("SCORM**|"))
                return "file://" + packageData[2];
        }
        // return the module HTML content.
        return "<html><head><style type=\"text/css\">body {font-family:'helvetica'; font-size:15; color:" + _textColorHex + "; margin:0; padding:0; } a {color:" + _textColorHex +";}" + _module.getCss() + "</style></head><body>" + _module.getContentFormatted(main) + "</body></html>";
    }
    /**
     * Builds a new WebView on each call and replaces everything in contentWrapper. Question
     * modules get ScrollView > question_wrapper > WebView so the page and the input scroll
     * together. Other modules get a full-size WebView with file access and the "Android" script
     * bridge. It reads _content's context, so _content must already be set.
     */
    private void initWebView() {
        ScormAppInterface scormObject = null;
        WebView newWebView;

        // Webview behavior depends on the module type, so we destroy and re-initialize the webview with different settings each time
        if (_module != null && _module.isQuestionModule()) {
            // Question modules need extra containers with scrollview for the question input

            // Create wrappers
            ScrollView wrapper = new ScrollView(getContext());
            wrapper.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            wrapper.setBackgroundColor(Color.WHITE);
            LinearLayout questionWrapper = new LinearLayout(getContext());
            questionWrapper.setId(R.id.question_wrapper);
            questionWrapper.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            questionWrapper.setOrientation(LinearLayout.VERTICAL);
            wrapper.addView(questionWrapper);

            // Create webview
            newWebView = new WebView(getContext());
            newWebView.setId(R.id.content);
            // Height wraps the page so the outer ScrollView, not the WebView, does the scrolling
            // above the input.
            newWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The scrollbar thumb drawable setters exist only from API 29.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                newWebView.setVerticalScrollbarThumbDrawable(AppCompatResources.getDrawable(_content.getContext(), R.drawable.scrollbar_dark));
                newWebView.setHorizontalScrollbarThumbDrawable(AppCompatResources.getDrawable(_content.getContext(), R.drawable.scrollbar_dark));
            }
            newWebView.setWebChromeClient(courseChromeClient);
            newWebView.setWebViewClient(courseWebClient);
            newWebView.getSettings().setJavaScriptEnabled(true);
            newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            newWebView.setVerticalScrollBarEnabled(true);
            newWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            newWebView.setBackgroundColor(Color.WHITE);
            questionWrapper.addView(newWebView);

            // Add wrapper to content area
            binding.contentWrapper.removeAllViews();
            binding.contentWrapper.addView(wrapper);

        } else {

            // Create webView
            newWebView = new WebView(getContext());
            newWebView.setId(R.id.content);
            newWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                newWebView.setVerticalScrollbarThumbDrawable(AppCompatResources.getDrawable(_content.getContext(), R.drawable.scrollbar_dark));
                newWebView.setHorizontalScrollbarThumbDrawable(AppCompatResources.getDrawable(_content.getContext(), R.drawable.scrollbar_dark));
            }
            newWebView.setWebChromeClient(courseChromeClient);
            newWebView.setWebViewClient(courseWebClient);
            newWebView.getSettings().setJavaScriptEnabled(true);
            newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            newWebView.getSettings().setAllowFileAccess(true);
            // Only SCORM packages, which are loaded from their local folder, need scripts to reach file URLs
            boolean isScormModule = _module != null && "scorm".equals(_module.getModName());
            // File-URL access for scripts is switched on only for SCORM, which runs from its local
            // package folder.
            newWebView.getSettings().setAllowFileAccessFromFileURLs(isScormModule);
            newWebView.getSettings().setAllowUniversalAccessFromFileURLs(isScormModule);
            newWebView.setVerticalScrollBarEnabled(true);
            newWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            newWebView.setBackgroundColor(Color.WHITE);
            binding.contentWrapper.removeAllViews();
            binding.contentWrapper.addView(newWebView);

            // Detect JavaScript messages
            scormObject = new ScormAppInterface(this);
            // Scripts reach ScormAppInterface as window.Android; question-module webviews do not
            // get this bridge.
            newWebView.addJavascriptInterface(scormObject, "Android");
        }

        // Update object value
        _content = newWebView;
    }

    /**
     * A question module that still awaits an answer and is not locked submits it; in every other
     * case Next just advances.
     */
    private void onNextClick(View view) {
        // Handle submitting the next module
        if (_module.isQuestionModule() && !_showingResponse && !_accessDenied) {
            // Get and validate answer
            String answer = ((QuestionInterface) _questionInput).getAnswer();
            Log.i(TAG, "Submitting answer: " + answer);
            // An empty answer shows the required-answer dialog and does not move on.
            if (answer.length() > 0) {
                if (getApplication().isLoggedIn()) {
                    // Send the answer to the server. We'll display the response and pick which module to go to next after they submit.
                    if (_module.getIdOnServer().charAt(0) == 'q') {
                        if (_questionnaireTask == null) {
                            Bundle args = new Bundle();
                            args.putString("response_value", answer);
                            _questionnaireTask = new ModuleSubmitQuestionnaireTask(args);
                            // The task runs on AsyncTask's default serial executor, and its result
                            // comes back on the UI thread.
                            _questionnaireTask.execute((Void) null);
                        }
                    } else if (_module.getIdOnServer().charAt(0) == 'l') {
                        if (_lessonQuestionTask == null) {
                            Bundle args = new Bundle();
                            args.putString("response_value", answer);
                            _lessonQuestionTask = new ModuleSubmitLessonQuestionTask(args);
                            _lessonQuestionTask.execute((Void) null);
                        }
                    }
                } else {
                    // User is not logged in, so we don't need to load or submit the response to the server; just show it on screen.
                    if (_module.getIdOnServer().charAt(0) == 'l') {
                        // Without a login, a lesson shows its response screen with no server
                        // feedback, so only a matching choice's response can appear; without one,
                        // it advances.
                        showQuestionResponseScreen(answer, null, null);
                    } else {
                        // Questionnaire answers get no response screen
                        loadNextModule();
                    }
                }
            } else if (getActivity() != null) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialog);
                dialog.setTitle(getString(R.string.answerRequired))
                        .setMessage(getString(R.string.answerRequiredMessage))
                        .setPositiveButton(getString(R.string.okButton), null)
                        .show();
            }
        } else {
            // Covers non-question modules, response pages and locked modules.
            loadNextModule();
        }
    }

    private void onPreviousClick(View view) {
        loadPreviousModule();
    }

    /**
     * Sort orders are 1-based. Past the last module, it moves to module 1 of the next section, and
     * past the last section back to section 1. E.g. with 3 modules, module 3 gives 4 > 3, so the
     * section changes. A module flagged to skip within a section triggers another call.
     */
    protected void loadNextModule() {
        if(_module == null){
            return;
        }
        _showingResponse = false;

        // Mark as viewed before getting next module
        if (_accessDenied != null && !_accessDenied) {
            // Completion is recorded for the module being left, before _module changes.
            _module.markCompleted(prefs.getString("ai", "0"), main);
        }

        // Get the next module
        int nextModPos = _module.getSortOrder() + 1;
        if (nextModPos > _module.getSection().getModules().size()) {
            Integer nextSecPos = _module.getSection().getSortOrder() + 1;
            CourseSection nextSection = _module.getSection().getCourse().getSectionAtPosition(nextSecPos);
            if (nextSection != null) {
                _module = nextSection.getModuleAtPosition(1);
            }
            else {
                // Past the last section, wrap around to the first one
                _module = _module.getSection().getCourse().getSectionAtPosition(1).getModuleAtPosition(1);
            }
        } else {
            _module = _module.getSection().getModuleAtPosition(nextModPos);
            if (_module.getSkipModuleDetail()) {
                // Don't display content for modules that have no content
                loadNextModule();
                return;
            }
        }

        // Show
        main.hideSoftKeyboard(getView());
        // Hides the keyboard from the text inputs, then binds the new module with a full reload.
        bindModuleToScreen();
    }

    /**
     * Mirrors loadNextModule backwards. Position 0 goes to the last module of the previous
     * section, and before section 1 it goes to the last module of the last section. Going back
     * marks nothing complete.
     */
    private void loadPreviousModule() {
        if(_module == null){
            return;
        }
        _showingResponse = false;

        // Get the previous module
        int previousModPos = _module.getSortOrder() - 1;
        if (previousModPos <= 0) {
            Integer prevSecPos = _module.getSection().getSortOrder() - 1;
            CourseSection previousSection = _module.getSection().getCourse().getSectionAtPosition(prevSecPos);
            if (previousSection != null) {
                _module = previousSection.getModuleAtPosition(previousSection.getModules().size());
            }
            else {
                Integer lastSectionPos = _module.getSection().getCourse().getSections().size();
                CourseSection lastSectionPrevBtn = _module.getSection().getCourse().getSectionAtPosition(lastSectionPos);
                _module = lastSectionPrevBtn.getModuleAtPosition(lastSectionPrevBtn.getModules().size());
            }
        } else {
            _module = _module.getSection().getModuleAtPosition(previousModPos);
            if (_module.getSkipModuleDetail()) {
                // Don't display content for modules that have no content
                loadPreviousModule();
                return;
            }
        }

        // Show
        main.hideSoftKeyboard(getView());
        bindModuleToScreen();
    }

    /**
     * The link gives a zero-based index that is converted to a 1-based position. A missing section
     * leaves the current module in place.
     */
    private void loadFirstModuleInSection(String sectionSortOrder) {
        // called for "section:" links in the module content
        CourseSection section = _module.getSection().getCourse().getSectionAtPosition((Integer.parseInt(sectionSortOrder)+1));
        if(section == null){
            return;
        }
        _showingResponse = false;
        _module = section.getModuleAtPosition(1);

        // Show
        main.hideSoftKeyboard(getView());
        bindModuleToScreen();
    }

    /**
     * Finds the choice the answer matches. A numeric answer is compared with "answerid" and
     * replaced by its "content" for display; other answers are compared with "content". E.g. "7"
     * matching {"answerid":"7","content":"Yes","response":"Good"} shows "Yes" and "Good".
     */
    void showQuestionResponseScreen(String answer, String responseTextFallback, String isCorrect) {
        if(_module == null || binding == null){
            return;
        }
        _showingResponse = true;

        // Check if answer is relevant to a questionnaire question choice
        JSONObject jsonObj = null;
        try {
            String choiceInfo = _module.getQuestionChoices();
            JSONArray arr = new JSONArray(choiceInfo);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject choice = arr.getJSONObject(i);
                try {
                    Integer.parseInt(answer);
                    // User answered with the questionnaire question choice ID value
                    if (choice.getString("answerid").equals(answer)) {
                        jsonObj = choice;
                        answer = choice.getString("content");
                        break;
                    }
                } catch(NumberFormatException e) {
                    if (choice.getString("content").equals(answer)) {
                        jsonObj = choice;
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            // Unparseable choices, or a NullPointerException while reading them, leave jsonObj
            // null, so only the fallback text can be shown.
            Log.i(TAG, "Question choices are not stored as valid json", e);
        } catch (NullPointerException e) {
            jsonObj = null;
        }

        // Without a matching choice or response text, fall back to generic correct/incorrect text when correctness is known
        if (jsonObj == null && (responseTextFallback == null || responseTextFallback.equals("")) && isCorrect != null) {
            if (isCorrect.equals("0")) {
                responseTextFallback = getResources().getString(R.string.genericAnswerIncorrect);
            } else if (!isCorrect.equals("unknown")) {
                responseTextFallback = getResources().getString(R.string.genericAnswerCorrect);
            }
        }

        // Display the choice's response (or the fallback text); if neither exists, just go to the next module.
        if (jsonObj == null && responseTextFallback == null) {
            // With nothing to show, the module is treated as answered and the next one loads.
            loadNextModule();
        } else {
            String responseText;
            // A matched choice without a "response" key falls back to the server or generic text,
            // or to "".
            if (jsonObj == null || !jsonObj.has("response")) {
                responseText = responseTextFallback == null ? "" : responseTextFallback;
            } else {
                try {
                    responseText = jsonObj.getString("response");
                } catch (JSONException e) {
                    Log.i(TAG, "Failed to parse question choice response from JSON", e);
                    responseText = responseTextFallback == null ? "" : responseTextFallback;
                }
            }
            // The answer and the response text go into the page as raw HTML.
            String html = "<html><head><style type=\"text/css\">body {font-family:'helvetica'; font-size:15; color:" + _textColorHex + "; margin:0; padding:0; } a {color:" + _textColorHex +";}" + _module.getCss() + "</style></head><body>" + getResources().getString(R.string.youAnswered) + " "
                    + answer + "<br /><br />"
                    + responseText + "</body></html>";
            _content.loadDataWithBaseURL("file:///", html, "text/html", "utf-8", null);

            // Hide text box and give user a new Next/Finish button to press, instead of submitting again
            if (_questionInput != null) {
                // The input is removed while _showingResponse stays true, so the next Next
                // advances instead of resubmitting.
                main.getSupportFragmentManager()
                        .beginTransaction()
                        .remove(_questionInput)
                        .commit();
            }
        }
    }

    //region Async Task

    public class ModuleSubmitQuestionnaireTask extends AsyncTask<Void, Void, Const.TaskResult> {
        /**
         * Holds "response_value", the answer text passed in by onNextClick.
         */
        private final Bundle args;
        /**
         * Filled in doInBackground and used only to queue the request when the connection fails.
         */
        private DaoSession daoSession;

        /**
         * Posts a questionnaire answer in the background and then always tries to advance, unless
         * the server or the parsing reports an error.
         */
        public ModuleSubmitQuestionnaireTask(Bundle args) {
            this.args = args;
        }

        @Override
        protected Const.TaskResult doInBackground(Void... voids) {
            // When the fragment is detached, MISSING_CONTEXT is returned; onPostExecute then shows
            // no dialog because getActivity() is also null.
            if (getActivity() == null) {
                return Const.TaskResult.MISSING_CONTEXT;
            }
            daoSession = getApplication().getDaoSession();

            // Build request
            String server = APIUtility.getServerDomain(_module.getSection().getCourse().getServer());
            String url = server+"api/moodle/";
            String[] modId = _module.getIdParts();
            OkHttpClient client = APIUtility.getHttpClient();
            Request request = null;
            try {
                RequestBody body = new FormBody.Builder()
                        .add("cmd", "submit_questionnaire_response")
                        .add("id", prefs.getString("ai", "0"))
                        .add("key", prefs.getString("pk", ""))
                        .add("questionnaire_id", modId[2])
                        .add("question_id", modId[3])
                        .add("response_id", _responseId == null ? "" : _responseId)
                        .add("response_value", args.getString("response_value"))
                        .build();
                request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();

                // Process response
                Response response = client.newCall(request).execute();
                ResponseBody responseBody = response.body();
                // A non-success HTTP status returns CONNECTION_FAILED, which advances like an
                // offline submit, but the request is not queued.
                if (!response.isSuccessful()) {
                    Log.e(TAG, "HTTP call unsuccessful");
                    response.close();
                    return Const.TaskResult.CONNECTION_FAILED;
                } else if (responseBody != null) {
                    String responseString = responseBody.string();
                    JSONObject responseJSON = new JSONObject(responseString);
                    return handleResponse(responseJSON);
                } else {
                    Log.e(TAG, "Null response body");
                    return Const.TaskResult.UNEXPECTED_RESPONSE;
                }
            } catch (IOException e) {
                // With no connection, the request body is stored in ApiCallQueue under this url. A
                // "placeholder" response id is set so the following answers in the module also
                // send a non-empty id.
                Log.e(TAG, "HTTP connection failed", e);
                try {
                    String httpRequestBody = ApiCallQueue.requestBodyToString(request);
                    ApiCallQueue apiCall = new ApiCallQueue();
                    apiCall.loadAttributes(url, httpRequestBody);
                    daoSession.getApiCallQueueDao().insertOrReplaceInTx(apiCall);
                    if (_responseId == null) {
                        _responseId = "placeholder";
                        _responseCurrentModId = _module.getIdParts()[1];
                    }
                }  catch (Exception ex) {
                    Log.e(TAG, "", ex);
                }
                return Const.TaskResult.CONNECTION_FAILED;
            } catch (JSONException e) {
                // Malformed JSON, or a missing "result" in handleResponse, becomes
                // UNEXPECTED_RESPONSE and shows the error dialog.
                Log.e(TAG, "Failed to parse JSON in HTTP response", e);
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
        }

        /**
         * Reads the first element of the "result" array. For example,
         * {"result":[{"id":"55","completion":"0"}]} tracks "55", while a completion of "1" clears
         * the tracked id.
         */
        protected Const.TaskResult handleResponse (JSONObject responseJSON) throws JSONException {
            if (responseJSON.has("error")) {
                Log.e(TAG, "ERROR_MESSAGE: " + responseJSON.getString("error"));
                return Const.TaskResult.ERROR_MESSAGE;
            }

            // Parse data
            JSONArray resultJSONArray = responseJSON.getJSONArray("result");
            JSONObject resultObj = resultJSONArray.getJSONObject(0);
            if (resultObj != null) {
                // We should keep tracking the response ID in case the user retries the questionnaire later
                if (resultObj.has("completion") && resultObj.getString("completion").equals("1")) {
                    _responseId = null; // This response is complete, so we can't reuse this response id again, we have to reset
                } else if (resultObj.has("id")) {
                    _responseId = resultObj.getString("id");
                    _responseCurrentModId = _module.getIdParts()[1];
                }
            }
            return Const.TaskResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(final Const.TaskResult success) {
            super.onPostExecute(success);
            // Cleared first so that another answer can be submitted after this one.
            _questionnaireTask = null;

            // Both success and failed connections move on, so an offline learner is not stuck.
            // Other results show the error dialog with the enum name.
            if (success == Const.TaskResult.SUCCESS || success == Const.TaskResult.CONNECTION_FAILED) {
                // Go to next module
                loadNextModule();
            } else if (getActivity() != null) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialog);
                dialog.setTitle(getString(R.string.error))
                        .setMessage(getString(R.string.internal_error)+": "+success.toString())
                        .setPositiveButton(getString(R.string.okButton), null)
                        .show();
            }
        }
    }

    /**
     * Posts a lesson answer and then shows the response screen with whatever feedback the server
     * returned.
     */
    public class ModuleSubmitLessonQuestionTask extends AsyncTask<Void, Void, Const.TaskResult> {

        /**
         * Written in handleResponse on the worker thread and read in onPostExecute; both stay null
         * when the call fails before a response is parsed.
         */
        private String responseTextFallback;
        private String isCorrect;
        private final Bundle args;
        /**
         * Used only to queue the request when the connection fails.
         */
        private DaoSession daoSession;

        public ModuleSubmitLessonQuestionTask(Bundle args) {
            this.args = args;
        }

        @Override
        protected Const.TaskResult doInBackground(Void... voids) {
            // A detached fragment gives MISSING_CONTEXT, and no dialog appears.
            if (getActivity() == null) {
                return Const.TaskResult.MISSING_CONTEXT;
            }
            daoSession = getApplication().getDaoSession();

            // Build request
            String server = APIUtility.getServerDomain(_module.getSection().getCourse().getServer());
            String url = server+"api/moodle/";
            String[] modId = _module.getIdParts();
            OkHttpClient client = APIUtility.getHttpClient();
            Request request = null;
            try {
                RequestBody body = new FormBody.Builder()
                        .add("cmd", "submit_lesson_question_response")
                        .add("id", prefs.getString("ai", "0"))
                        .add("key", prefs.getString("pk", ""))
                        .add("lesson_id", modId[2])
                        .add("page_id", modId[3])
                        .add("response_id", _responseId == null ? "" : _responseId)
                        .add("response_value", args.getString("response_value"))
                        .build();
                request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();

                // Process response
                Response response = client.newCall(request).execute();
                ResponseBody responseBody = response.body();
                // A non-success status is treated like a lost connection by onPostExecute, but it
                // is not queued.
                if (!response.isSuccessful()) {
                    Log.e(TAG, "HTTP call unsuccessful");
                    response.close();
                    return Const.TaskResult.CONNECTION_FAILED;
                } else if (responseBody != null) {
                    String responseString = responseBody.string();
                    JSONObject responseJSON = new JSONObject(responseString);
                    return handleResponse(responseJSON);
                } else {
                    Log.e(TAG, "Null response body");
                    return Const.TaskResult.UNEXPECTED_RESPONSE;
                }
            } catch (IOException e) {
                // Queues the request for a later retry and marks the response as "placeholder"
                // when none is tracked.
                Log.e(TAG, "HTTP connection failed", e);
                try {
                    String httpRequestBody = ApiCallQueue.requestBodyToString(request);
                    ApiCallQueue apiCall = new ApiCallQueue();
                    apiCall.loadAttributes(url, httpRequestBody);
                    daoSession.getApiCallQueueDao().insertOrReplaceInTx(apiCall);
                    if (_responseId == null) {
                        _responseId = "placeholder";
                        _responseCurrentModId = _module.getIdParts()[1];
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                }
                return Const.TaskResult.CONNECTION_FAILED;
            } catch (JSONException e) {
                // Parse failures give UNEXPECTED_RESPONSE and show the error dialog.
                Log.e(TAG, "Failed to parse JSON in HTTP response", e);
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
        }

        /**
         * Here "result" is an object, not an array. For example,
         * {"result":{"retakenum":"2","iscorrect":"1","responsetext":"null"}} tracks "2", sets
         * isCorrect to "1" and leaves the fallback null, so the generic correct message is shown.
         */
        protected Const.TaskResult handleResponse(JSONObject responseJSON) throws JSONException {
            if (responseJSON.has("error")) {
                Log.e(TAG, "ERROR_MESSAGE: " + responseJSON.getString("error"));
                return Const.TaskResult.ERROR_MESSAGE;
            }

            // Parse data
            JSONObject resultObj = null;
            if (responseJSON.has("result")) {
                resultObj = responseJSON.getJSONObject("result");
            }
            if (resultObj != null) {
                // We should keep tracking the response ID in case the user retries the question later to fix an incorrect answer
                if (resultObj.has("retakenum")) {
                    _responseId = resultObj.getString("retakenum");
                    _responseCurrentModId = _module.getIdParts()[1];
                }

                // Parse feedback
                isCorrect = null;
                if (resultObj.has("iscorrect")) {
                    isCorrect = resultObj.getString("iscorrect");
                    // getString returns the text "null" for JSON null, and some responses wrap
                    // null as {"@null":"null"}; both mean correctness is unknown.
                    if (isCorrect.equals("null") || isCorrect.equals("{\"@null\":\"null\"}")) {
                        isCorrect = null; // Treat null values as unknown correctness
                    }
                }
                responseTextFallback = null;
                if (resultObj.has("responsetext")) {
                    responseTextFallback = resultObj.getString("responsetext");
                    // The same null forms for the response text leave it null, so
                    // showQuestionResponseScreen can use its generic message.
                    if (responseTextFallback.equals("null") || responseTextFallback.equals("{\"@null\":\"null\"}")) {
                        responseTextFallback = null; // If the server didn't provide response text, we'll show our own generic "correct/incorrect" message
                    }
                }
            }
            return Const.TaskResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(final Const.TaskResult success) {
            super.onPostExecute(success);
            // Cleared so that the next Next tap can submit again.
            _lessonQuestionTask = null;

            // On CONNECTION_FAILED the feedback fields are still null, so only a matching choice's
            // response, if any, is shown.
            if (success == Const.TaskResult.SUCCESS || success == Const.TaskResult.CONNECTION_FAILED) {
                // Show the response
                showQuestionResponseScreen(args.getString("response_value"), responseTextFallback, isCorrect);
            } else if (getActivity() != null) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialog);
                dialog.setTitle(getString(R.string.error))
                        .setMessage(getString(R.string.internal_error)+": "+success.toString())
                        .setPositiveButton(getString(R.string.okButton), null)
                        .show();
            }
        }
    }

    //endregion
}
