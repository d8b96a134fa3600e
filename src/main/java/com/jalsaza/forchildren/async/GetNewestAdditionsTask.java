/*
 * Fetches the newest content ids for one server in the background and merges them into a JSON
 * string kept in shared preferences under "newest_additions". doInBackground posts the request,
 * turns HTTP and parsing failures into TaskResult values, and passes the parsed reply to
 * handleResponse. handleResponse overwrites the newestId entries and writes lastSeenId entries
 * only when they are absent. onPostExecute then reports to the listener, if one was given, whether
 * the task was cancelled.
 */
package com.jalsaza.forchildren.async;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.jalsaza.forchildren.app.APIUtility;
import com.jalsaza.forchildren.app.Const;
import com.jalsaza.forchildren.app.CountryUtility;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNewestAdditionsTask extends AsyncTask<Void, Void, Const.TaskResult> {
    private static final String TAG = "GetNewestAdditionsTask";

    /**
     * The server key prefixes every key written into the shared JSON object, so results for
     * several servers live side by side in one preferences entry.
     */
    private final CountryUtility.Servers _server;
    private final SharedPreferences _prefs;
    private final GetNewestAdditionsTaskListener _listener;

    public GetNewestAdditionsTask(CountryUtility.Servers server, SharedPreferences prefs, GetNewestAdditionsTaskListener listener) {
        _server = server;
        _prefs = prefs;
        _listener = listener;
    }

    @Override
    protected Const.TaskResult doInBackground(Void... params) {
        String url = APIUtility.getServerDomain(_server.key()) + "api/general/";
        OkHttpClient client = APIUtility.getHttpClient();

        try {
            FormBody body = new FormBody.Builder()
                    .add("cmd", "get_newest_additions")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();

            ResponseBody resp = response.body();
            // A non-2xx status is reported the same way as a network failure; the response is
            // closed here because its body will not be read.
            if (!response.isSuccessful()) {
                Log.e(TAG, "HTTP call unsuccessful");
                response.close();
                return Const.TaskResult.CONNECTION_FAILED;
            }
            if (resp == null) {
                Log.e(TAG, "Null response body");
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
            // The whole body is read as text; a reply that is not a JSON object throws
            // JSONException and ends as UNEXPECTED_RESPONSE.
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

    /**
     * An "error" key returns before anything is written. A missing "result" object or a missing
     * section id throws JSONException before apply() is reached, so a partly merged object is
     * never stored.
     */
    protected Const.TaskResult handleResponse(JSONObject jResp) throws JSONException {

        if(jResp.has("error")) {
            String error = jResp.getString("error");
            Log.e(TAG, "ERROR_MESSAGE: " + error);
            return Const.TaskResult.ERROR_MESSAGE;
        }

        JSONObject jResult = jResp.getJSONObject("result");

        // parse result combine with current Newest Additions config in Pref

        String newest = _prefs.getString("newest_additions", "");
        JSONObject jNewest;
        // A stored value that cannot be parsed, including the default used when nothing is stored
        // yet, is replaced by an empty object instead of failing the task.
        try{
            jNewest = new JSONObject(newest);
        }catch (JSONException ignored){
            jNewest = new JSONObject();
        }

        jNewest.put(_server.key() + "-discover-newestId", jResult.getString("discover"));
        jNewest.put(_server.key() + "-learn-newestId", jResult.getString("learn"));
        jNewest.put(_server.key() + "-connect-newestId", jResult.getString("connect"));

        // lastSeenId is seeded only on the first fetch for a server, so everything starts as seen;
        // for example, discover "12" sets both ids to "12", and a later "15" moves newestId to
        // "15" while lastSeenId stays "12".
        if(!jNewest.has(_server.key() + "-discover-lastSeenId"))
            jNewest.put(_server.key() + "-discover-lastSeenId", jResult.getString("discover"));
        if(!jNewest.has(_server.key() + "-learn-lastSeenId"))
            jNewest.put(_server.key() + "-learn-lastSeenId", jResult.getString("learn"));
        if(!jNewest.has(_server.key() + "-connect-lastSeenId"))
            jNewest.put(_server.key() + "-connect-lastSeenId", jResult.getString("connect"));

        // apply() saves in the background, and the whole merged object replaces the previous
        // string.
        _prefs.edit().putString("newest_additions", jNewest.toString()).apply();

        return Const.TaskResult.SUCCESS;
    }

    @Override
    protected void onPostExecute(Const.TaskResult result) {
        super.onPostExecute(result);
        if(_listener != null) {
            // Only the cancellation flag is passed on, not the TaskResult, so a listener learns
            // about new ids by reading the preferences entry.
            _listener.GetNewestAdditionsTaskFinished(isCancelled());
        }
    }

    public interface GetNewestAdditionsTaskListener {
        void GetNewestAdditionsTaskFinished(Boolean cancelled);
    }
}
