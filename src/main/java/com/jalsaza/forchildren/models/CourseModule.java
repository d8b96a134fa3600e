/*
 * Stores one module of a course section as a database row and fills it from the server's JSON. It
 * also downloads the module's files for offline use and tracks whether an account has completed
 * it. loadAttributesFromJsonObject sets the fields and builds the local id from the server id plus
 * the server suffix of the section id. processContent then downloads every file listed in files
 * into a per-module folder. For a SCORM module it also unpacks the package and points content at
 * the package's launch page. getContentFormatted later replaces the files placeholder with that
 * folder. isCompleted and markCompleted read and write ModuleCompletion rows through the
 * DaoSession that the DAO attaches.
 */
package com.jalsaza.forchildren.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.jalsaza.forchildren.app.CountryUtility;
import com.jalsaza.forchildren.app.ProgressListener;
import com.jalsaza.forchildren.app.ProgressResponseBody;
import com.jalsaza.forchildren.async.SyncCourseModuleCompletion;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.greenrobot.greendao.DaoException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table "COURSE_MODULE".
 * One page of a course section: HTML content, a SCORM package, a label or one question of a
 * questionnaire ("q-<module>-<questionnaire>-<question>") or lesson ("l-<module>-<lesson>-<page>").
 */
public class CourseModule {

    public static String TAG = "CourseModule";

    /** Stands in module content for the folder the module's files are downloaded to. */
    private static final String FILES_PLACEHOLDER = "@@PLUGINFILE@@";

    /**
     * Local primary key, "<idOnServer>-<server suffix of the section id>". For example, idOnServer
     * "42" in section "7-3" gives "42-3", and getServer reads the "3" back.
     */
    private String id;
    private String idOnServer;
    private String name;
    private String modName;
    private String content;
    /**
     * Position of the module in its section, counted from 1, which
     * CourseSection.getModuleAtPosition matches against.
     */
    private Integer sortOrder;
    private Boolean skipModuleDetail;
    /**
     * Null is treated as false by hasCompletionTracking.
     */
    private Boolean completionTracking;
    /** Comma-separated ids of the accounts that may open the module; null when open to all. */
    private String allowedAccountIds;
    /**
     * A non-null value is what makes isQuestionModule true.
     */
    private String questionType;
    /** JSON array of the choices: {content, choiceid or answerid, response}. */
    private String questionChoices;
    /** JSON array of the files to download: {filename, url, filesize}. */
    private String files;
    /**
     * Null counts as false. When true for a SCORM module, a reload from JSON keeps the
     * unpacked-package content instead of overwriting it.
     */
    private Boolean isContentProcessed;
    /**
     * Foreign key to the section row. setSection keeps it in step with the cached section object.
     */
    private String section_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private CourseSection section;
    /**
     * The section_id value that the cached section was loaded for. getSection reloads when it
     * differs.
     */
    private transient String section__resolvedKey;

    /**
     * Not stored. processContent wraps every response body with it, so it sees the bytes of all
     * files of one call.
     */
    private transient ProgressListener progressListener;

    public CourseModule() {
    }

    /**
     * Argument order follows the table's column order 0 to 13, which CourseModuleDao.readEntity
     * relies on.
     */
    public CourseModule(String id, String idOnServer, String name, String modName, String content, Integer sortOrder, Boolean skipModuleDetail, Boolean completionTracking, String allowedAccountIds, String questionType, String questionChoices, String files, Boolean isContentProcessed, String section_id) {
        this.id = id;
        this.idOnServer = idOnServer;
        this.name = name;
        this.modName = modName;
        this.content = content;
        this.sortOrder = sortOrder;
        this.skipModuleDetail = skipModuleDetail;
        this.completionTracking = completionTracking;
        this.allowedAccountIds = allowedAccountIds;
        this.questionType = questionType;
        this.questionChoices = questionChoices;
        this.files = files;
        this.isContentProcessed = isContentProcessed;
        this.section_id = section_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // The session is later used by getSection, isCompleted and markCompleted.
        this.daoSession = daoSession;
    }

    //*************************************************************************
    // copies attributes from the JSON object into this object
    //*************************************************************************
    public void loadAttributesFromJsonObject(JSONObject jsonObject, CourseSection section) {
        try {
            setIdOnServer(jsonObject.getString("id"));
            // The suffix after the last '-' of the section id is the server key. For example,
            // section "7-3" and server id "q-5-6-9" give "q-5-6-9-3".
            setId(getIdOnServer() + "-" + section.getId().substring(section.getId().lastIndexOf('-') + 1));
            // setSection also sets section_id and the resolved key. getFilesDirectory can then
            // find the section without a database load.
            setSection(section);
            setName(jsonObject.optString("name"));
            setModName(jsonObject.optString("modname"));
            // A downloaded SCORM module keeps the path of its unpacked package.
            if (!isContentProcessed() || !"scorm".equals(getModName())) {
                // The isNull check keeps a JSON null as a Java null instead of the text getString
                // returns for it.
                setContent(jsonObject.isNull("content") ? null : jsonObject.getString("content"));
            }
            // getInt throws when sort_order is missing. The remaining fields then keep their old
            // values, because the exception is only logged.
            setSortOrder(jsonObject.getInt("sort_order"));
            setSkipModuleDetail(jsonObject.optBoolean("skip_module_detail"));
            setCompletionTracking(jsonObject.optBoolean("completion_tracking"));
            // A missing array yields null, which hasAccess treats as open to every account.
            setAllowedAccountIds(joinAccountIds(jsonObject.optJSONArray("allowed_account_ids")));
            setQuestionType(jsonObject.isNull("question_type") ? null : jsonObject.getString("question_type"));
            // Stored as JSON text and parsed again wherever it is used.
            setQuestionChoices(jsonObject.isNull("question_choices") ? null : jsonObject.getJSONArray("question_choices").toString());
            setFiles(jsonObject.isNull("files") ? null : jsonObject.getJSONArray("files").toString());
        } catch (JSONException e) {
            // The failure is only logged, so the caller gets a partly filled module.
            Log.e(TAG, "", e);
        }
    }

    /** The account ids of a JSON array joined with commas; null for no array. */
    static String joinAccountIds(JSONArray ids) throws JSONException {
        if (ids == null) {
            // Null means no restriction, both for modules and for CourseSection.
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            list.add(ids.getString(i));
        }
        // An empty array gives an empty string. hasAccess does not treat that as open to all.
        return TextUtils.join(",", list);
    }

    /** The folder that holds the downloaded files of the course with this (local) id. */
    public static File getCourseFilesDirectory(Context context, String courseId) {
        // Uses the app's external Downloads folder, one subfolder per local course id.
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "course_" + courseId);
    }

    private File getFilesDirectory(Context context) {
        // Builds "course_<course id>/<module id>". It needs the section, so the section must be
        // set or loadable through the session.
        return new File(getCourseFilesDirectory(context, getSection().getCourse_id()), getId());
    }

    /**
     * Downloads the module's files into its folder, reporting the bytes read to the progress
     * listener, and unpacks a SCORM package. Returns false when a file could not be fetched.
     */
    public boolean processContent(Context context) {
        File dir = getFilesDirectory(context);
        // The network interceptor wraps each response body, so the progress listener counts bytes
        // as they are read from the network.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(chain -> {
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder()
                            .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                            .build();
                })
                .build();
        try {
            // A null files value parses as an empty array, and the method then returns true
            // without downloading anything.
            JSONArray array = new JSONArray(files == null ? "[]" : files);
            dir.mkdirs();
            for (int i = 0; i < array.length(); i++) {
                JSONObject fileJson = array.getJSONObject(i);
                // The server's filename is used as-is inside the module folder. A later file with
                // the same name overwrites an earlier one.
                File file = new File(dir, fileJson.getString("filename"));
                // execute() is synchronous, so this method blocks and must not run on Android's
                // main thread.
                Response response = httpClient.newCall(new Request.Builder().url(fileJson.getString("url")).build()).execute();
                if (!response.isSuccessful()) {
                    Log.e(TAG, "Download failed. Response code from server:" + response.code());
                    // Stops at the first failed file. Files already written stay on disk.
                    return false;
                }
                BufferedSink sink = Okio.buffer(Okio.sink(file));
                // Draining the body through the wrapped source is what reports progress.
                sink.writeAll(response.body().source());
                sink.close();
                if ("scorm".equals(modName)) {
                    // Each downloaded file of a SCORM module is unpacked into the same "scorm"
                    // subfolder. The last package unpacked sets content.
                    unpackScorm(file, new File(dir, "scorm"));
                }
            }
            // Neither isContentProcessed nor the database row is updated here.
            return true;
        } catch (IOException | JSONException e) {
            // This path also covers a package whose manifest is missing or has no launch page.
            Log.e(TAG, "Failed to process module content", e);
            return false;
        }
    }

    /**
     * Unpacks the package and points the content at the page its manifest starts with, as
     * "SCORM**|<page>|<local path of the page>".
     */
    private void unpackScorm(File zip, File dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Each entry keeps its relative path from the archive under dir.
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created here as well, because an archive may list a file
                // before its directory entry.
                file.getParentFile().mkdirs();
                BufferedSink sink = Okio.buffer(Okio.sink(file));
                // Okio.source(in) ends at the end of the current entry. Closing the sink closes
                // only the output file and leaves the zip stream open for the next entry.
                sink.writeAll(Okio.source(in));
                sink.close();
            }
        }
        String manifest;
        // The manifest is expected at the root of the unpacked package. If it is absent, the open
        // fails with an IOException.
        try (BufferedSource source = Okio.buffer(Okio.source(new File(dir, "imsmanifest.xml")))) {
            manifest = source.readUtf8();
        }
        // Takes the href of the first <resource> element in the manifest text. For example,
        // <resource identifier="r1" href="index.html"> gives "index.html".
        Matcher launch = Pattern.compile("<resource\\b[^>]*\\bhref=\"([^\"]+)\"").matcher(manifest);
        if (!launch.find()) {
            throw new IOException("No launch page in the SCORM manifest");
        }
        // With that example, content becomes "SCORM**|index.html|" plus the absolute path of
        // scorm/index.html. This changes only the in-memory field.
        setContent("SCORM**|" + launch.group(1) + "|" + new File(dir, launch.group(1)).getAbsolutePath());
    }

    /** The module's HTML, with its files taken from the folder they were downloaded to. */
    public String getContentFormatted(Context context) {
        // A module without content shows as an empty page rather than failing.
        if (content == null) {
            return "";
        }
        return content.replace(FILES_PLACEHOLDER, "file://" + getFilesDirectory(context).getAbsolutePath());
    }

    public String getCss() {
        // Keeps images within the width of the view and scales their height to match.
        return "img {max-width: 100%; height: auto;}";
    }

    /** The parts of the id on the server, e.g. ["q", module, questionnaire, question]. */
    public String[] getIdParts() {
        // An id with no '-' gives a one-element array.
        return idOnServer.split("-");
    }

    /** The id of the course module on the server, shared by the questions of one activity. */
    public String getCmId() {
        // "q-12-4-9" gives "12" and a plain "12" gives "12". All questions of one questionnaire
        // therefore share one completion record.
        return idOnServer.contains("-") ? getIdParts()[1] : idOnServer;
    }

    private String getServer() {
        // The server key that loadAttributesFromJsonObject appended to the local id.
        return id.substring(id.lastIndexOf('-') + 1);
    }

    public boolean isQuestionModule() {
        return questionType != null;
    }

    public boolean hasAccess(String accountId) {
        // Matches whole ids only. For example, "3,14" does not admit account "1".
        return allowedAccountIds == null || Arrays.asList(allowedAccountIds.split(",")).contains(accountId);
    }

    public boolean hasCompletionTracking() {
        return Boolean.TRUE.equals(completionTracking);
    }

    public boolean isContentProcessed() {
        return Boolean.TRUE.equals(isContentProcessed);
    }

    /** True when the server or this app has recorded the module as completed by the account. */
    public boolean isCompleted(String accountId) {
        // Completion is keyed by the cm id, account and server, not by the local id. Any matching
        // completed row counts.
        return daoSession.getModuleCompletionDao().queryBuilder()
                .where(ModuleCompletionDao.Properties.ModuleId.eq(getCmId()),
                       ModuleCompletionDao.Properties.AccountId.eq(accountId),
                       ModuleCompletionDao.Properties.Server.eq(getServer()),
                       ModuleCompletionDao.Properties.Completed.eq(true))
                .count() > 0;
    }

    /**
     * Records that the account has completed the module and tells the server, once per module
     * with completion tracking.
     */
    public void markCompleted(String accountId, Context context) {
        // Untracked modules are skipped, and already completed ones too. The app therefore adds at
        // most one completion per cm id, account and server.
        if (!hasCompletionTracking() || isCompleted(accountId)) {
            return;
        }
        ModuleCompletion completion = new ModuleCompletion();
        completion.loadAttributes(getCmId(), accountId, getServer(), "app");
        // insertOrReplace overwrites a row with the same key instead of failing.
        daoSession.getModuleCompletionDao().insertOrReplaceInTx(completion);

        SharedPreferences prefs = context.getSharedPreferences("forchildren_preferences", Context.MODE_PRIVATE);
        // The sync runs as a background task. Its result is not waited for here, and the local row
        // is stored before it starts.
        new SyncCourseModuleCompletion(this, CountryUtility.getServerForKey(getServer()), prefs, daoSession).execute();
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdOnServer() {
        return idOnServer;
    }

    public void setIdOnServer(String idOnServer) {
        this.idOnServer = idOnServer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModName() {
        return modName;
    }

    public void setModName(String modName) {
        this.modName = modName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Boolean getSkipModuleDetail() {
        return skipModuleDetail;
    }

    public void setSkipModuleDetail(Boolean skipModuleDetail) {
        this.skipModuleDetail = skipModuleDetail;
    }

    public Boolean getCompletionTracking() {
        return completionTracking;
    }

    public void setCompletionTracking(Boolean completionTracking) {
        this.completionTracking = completionTracking;
    }

    public String getAllowedAccountIds() {
        return allowedAccountIds;
    }

    public void setAllowedAccountIds(String allowedAccountIds) {
        this.allowedAccountIds = allowedAccountIds;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getQuestionChoices() {
        return questionChoices;
    }

    public void setQuestionChoices(String questionChoices) {
        this.questionChoices = questionChoices;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public Boolean getIsContentProcessed() {
        return isContentProcessed;
    }

    public void setIsContentProcessed(Boolean isContentProcessed) {
        this.isContentProcessed = isContentProcessed;
    }

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    /** To-one relationship, resolved on first access. */
    public CourseSection getSection() {
        String __key = this.section_id;
        // Loads the section when none has been resolved or section_id has moved on since. Without
        // an attached session this throws DaoException.
        if (section__resolvedKey == null || section__resolvedKey != __key) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CourseSectionDao targetDao = daoSession.getCourseSectionDao();
            // load returns null when no section row has that key, and the null is then cached like
            // a found section.
            CourseSection sectionNew = targetDao.load(__key);
            synchronized (this) {
                section = sectionNew;
                section__resolvedKey = __key;
            }
        }
        return section;
    }

    public void setSection(CourseSection section) {
        synchronized (this) {
            this.section = section;
            // Setting the object also sets the key and the resolved key, so getSection returns
            // this object without a database load.
            section_id = section == null ? null : section.getId();
            section__resolvedKey = section_id;
        }
    }
}
