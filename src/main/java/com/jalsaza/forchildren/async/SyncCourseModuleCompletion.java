/*
 * Reports one course module as completed to the server in the background, and keeps the request
 * for a later retry when the call fails at the connection level. doInBackground builds the form
 * from stored account values and the module, keeps the URL and request in fields, and returns a
 * TaskResult. handleResponse treats an "error" key or an empty "result" as ERROR_MESSAGE.
 * onPostExecute then reads the kept URL and request, and only for CONNECTION_FAILED stores them as
 * an ApiCallQueue row through the DAO session.
 */
package com.jalsaza.forchildren.async;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.jalsaza.forchildren.app.APIUtility;
import com.jalsaza.forchildren.app.Const;
import com.jalsaza.forchildren.app.CountryUtility;
import com.jalsaza.forchildren.models.ApiCallQueue;
import com.jalsaza.forchildren.models.CourseModule;
import com.jalsaza.forchildren.models.DaoSession;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncCourseModuleCompletion extends AsyncTask<Void, Void, Const.TaskResult> {
    private static final String TAG = "SyncCMCompletion";

    private final CountryUtility.Servers _server;
    private final SharedPreferences _prefs;
    private CourseModule _module;
    /**
     * Set on the background thread in doInBackground and read afterwards in onPostExecute, which
     * AsyncTask runs after doInBackground returns.
     */
    private Request _request;
    private String _url;
    private final DaoSession _daoSession;

    public SyncCourseModuleCompletion(CourseModule module, CountryUtility.Servers server, SharedPreferences prefs, DaoSession daoSession) {
        _module = module;
        _server = server;
        _prefs = prefs;
        _daoSession = daoSession;
    }

    @Override
    protected Const.TaskResult doInBackground(Void... params) {
        _url = APIUtility.getServerDomain(_server.key()) + "api/moodle/";
        OkHttpClient client = APIUtility.getHttpClient();

        try {
            FormBody body = new FormBody.Builder()
                    .add("cmd", "mark_module_complete")
                    .add("id", _prefs.getString("ai", "0"))
                    .add("key", _prefs.getString("pk", ""))
                    .add("course_id", _module.getSection().getOrigCourseId())
                    .add("module_id", _module.getCmId())
                    .build();

            Request request = new Request.Builder()
                    .url(_url)
                    .post(body)
                    .build();
            _request = request;

            Response response = client.newCall(request).execute();

            ResponseBody resp = response.body();
            // A non-2xx status returns CONNECTION_FAILED, so an HTTP error reply is queued for
            // retry just like an unreachable server.
            if (!response.isSuccessful()) {
                Log.e(TAG, "HTTP call unsuccessful");
                response.close();
                return Const.TaskResult.CONNECTION_FAILED;
            }
            // A null body returns UNEXPECTED_RESPONSE, which onPostExecute does not queue.
            if (resp == null) {
                Log.e(TAG, "Null response body");
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
            String respStr = resp.string();
            JSONObject jResp = new JSONObject(respStr);

            return handleResponse(jResp);
        } catch (IOException e) {
            Log.e(TAG, "HTTP connection failed", e);
            return Const.TaskResult.CONNECTION_FAILED;
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse JSON in HTTP response", e);
            return Const.TaskResult.UNEXPECTED_RESPONSE;
        }
    }

    protected Const.TaskResult handleResponse(JSONObject jResp) throws JSONException {

        if(jResp.has("error")) {
            String error = jResp.getString("error");
            Log.e(TAG, "ERROR_MESSAGE: " + error);
            return Const.TaskResult.ERROR_MESSAGE;
        }

        // optString gives an empty string for a missing key, so a missing and an empty "result"
        // both end as ERROR_MESSAGE; any non-empty value counts as success.
        String result = jResp.optString("result");

        if (TextUtils.isEmpty(result)) {
            Log.e(TAG, "ERROR_MESSAGE: empty result");
            return Const.TaskResult.ERROR_MESSAGE;
        }

        return Const.TaskResult.SUCCESS;
    }

    @Override
    protected void onPostExecute(Const.TaskResult result) {
        super.onPostExecute(result);
        // Only CONNECTION_FAILED is acted on; SUCCESS, ERROR_MESSAGE and UNEXPECTED_RESPONSE need
        // no further work here and are not retried.
        switch (result) {
            case CONNECTION_FAILED:
                // connection failed: queue the call to retry later
                try{
                    // The already built form is turned into text, so the queued row holds the same
                    // fields that were sent, account key included.
                    String body = ApiCallQueue.requestBodyToString(_request);

                    ApiCallQueue apiCall = new ApiCallQueue();
                    apiCall.loadAttributes(_url, body);

                    _daoSession.getApiCallQueueDao().insertOrReplaceInTx(apiCall);
                }catch (Exception e){
                    // Any failure while storing is only logged, so it cannot end the task on the
                    // UI thread.
                    Log.e(TAG, "Failed to cache API call", e);
                }
                break;
        }
    }
}
