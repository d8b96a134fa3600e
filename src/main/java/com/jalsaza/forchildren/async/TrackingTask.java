/*
 * Sends one tracking event for a document (view, download, share or subtitle download) to the
 * server's document API in the background. The constructor resolves the server from its key and
 * maps the tracking type to a command string. doCall posts the event and counts an HTTP success
 * with a non-null body as SUCCESS. When execute throws IOException, doCall stores the request as
 * an ApiCallQueue row from the background thread, and onPostExecute adds nothing.
 */
package com.jalsaza.forchildren.async;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.jalsaza.forchildren.app.APIUtility;
import com.jalsaza.forchildren.app.Const;
import com.jalsaza.forchildren.app.CountryUtility;
import com.jalsaza.forchildren.models.ApiCallQueue;
import com.jalsaza.forchildren.models.DaoSession;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class TrackingTask extends AsyncTask<Void, Void, Const.TaskResult> {
    private static final String TAG = "TrackingTask";

    private final CountryUtility.Servers _server;
    private final SharedPreferences _prefs;
    private final DaoSession _daoSession;
    private final String _docId;
    private final String _cmd;

    /**
     * The server arrives as a key string and is resolved once here through
     * CountryUtility.getServerForKey.
     */
    public TrackingTask(String server, SharedPreferences prefs, DaoSession daoSession, String docId, Const.TrackingType type) {
        _server = CountryUtility.getServerForKey(server);
        _prefs = prefs;
        _daoSession = daoSession;
        _docId = docId;
        switch (type){
            case DOC_VIEW:
                _cmd = "track_view";
                break;
            case DOC_DOWNLOAD:
                _cmd = "track_download";
                break;
            case DOC_SHARE:
                _cmd = "track_share";
                break;
            case DOC_SUBTITLE_DOWNLOAD:
                _cmd = "track_subtitle_download";
                break;
            // Any other TrackingType leaves _cmd null, and doCall then returns INTERNAL_ERROR
            // without touching the network.
            default:
                _cmd = null;
        }
    }

    @Override
    protected Const.TaskResult doInBackground(Void... params) {
        return doCall();
    }

    protected Const.TaskResult doCall() {
        if(_cmd == null)
            return Const.TaskResult.INTERNAL_ERROR;
        String url = APIUtility.getServerDomain(_server.key()) + "api/document/";
        OkHttpClient client = APIUtility.getHttpClient();
        // Declared outside the try so that the IOException handler can turn the sent form into
        // text for the queue.
        Request request = null;
        try {
            FormBody body = new FormBody.Builder()
                    .add("cmd", _cmd)
                    .add("account_id", _prefs.getString("ai", "0"))
                    .add("doc_id", _docId)
                    .build();

            request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();

            ResponseBody resp = response.body();
            // A non-2xx status returns CONNECTION_FAILED without queueing; only an IOException
            // leads to a retry entry.
            if (!response.isSuccessful()) {
                Log.e(TAG, "HTTP call unsuccessful");
                response.close();
                return Const.TaskResult.CONNECTION_FAILED;
            }
            if (resp == null) {
                Log.e(TAG, "Null response body");
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }

            // Success depends only on the HTTP status and a non-null body. The body content is
            // never read, only closed.
            resp.close();
            return Const.TaskResult.SUCCESS;
        } catch (IOException e) {
            Log.e(TAG, "HTTP connection failed", e);
            try{
                String body = ApiCallQueue.requestBodyToString(request);

                ApiCallQueue apiCall = new ApiCallQueue();
                apiCall.loadAttributes(url, body);

                _daoSession.getApiCallQueueDao().insertOrReplaceInTx(apiCall);
            }catch (Exception se){
                // A failure to store the retry entry is only logged, and the result stays
                // CONNECTION_FAILED.
                Log.e(TAG, "", se);
            }
            return Const.TaskResult.CONNECTION_FAILED;
        }
    }

    @Override
    protected void onPostExecute(Const.TaskResult result) {
        super.onPostExecute(result);
    }
}
