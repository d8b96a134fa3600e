/*
 * Asks the selected server for its logo URL and saves it in shared preferences under a key built
 * from the server's key. doInBackground posts the request and maps failures to a TaskResult, and
 * handleResponse stores the URL. onPostExecute then tells the listener which server the task ran
 * for.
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
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLogoTask extends AsyncTask<Void, Void, Const.TaskResult> {

  private static final String TAG = GetLogoTask.class.getSimpleName();
  private final SharedPreferences _prefs;
  private final GetLogoTaskListener _listener;
  private final CountryUtility.Servers _server;

  public GetLogoTask(CountryUtility.Servers server, SharedPreferences prefs, GetLogoTaskListener listener) {
    super();
    _server = server;
    _prefs = prefs;
    _listener = listener;
  }

  @Override
  protected Const.TaskResult doInBackground(Void... voids) {
    // Same endpoint pattern as the other tasks: the server's domain plus a fixed path.
    String url = APIUtility.getServerDomain(_server.key()) + "api/general/";
    OkHttpClient httpClient = APIUtility.getHttpClient();
    try {
      RequestBody requestBody = new FormBody.Builder()
          .add("cmd", "get_logo")
          .build();

      Request request = new Request.Builder()
          .url(url)
          .post(requestBody)
          .build();

      Response response = httpClient.newCall(request).execute();
      ResponseBody responseBody = response.body();
      // A non-2xx status or a null body returns early, so the stored logo is only replaced on a
      // parsed, error-free reply.
      if (!response.isSuccessful()) {
        Log.e(TAG, "HTTP call unsuccessful");
        response.close();
        return Const.TaskResult.CONNECTION_FAILED;
      }

      if (responseBody == null) {
        Log.e(TAG, "Null response body");
        return Const.TaskResult.UNEXPECTED_RESPONSE;
      }

      String responseString = responseBody.string();
      // try to handle the response as JSON
      return handleResponse(new JSONObject(responseString));
    } catch (IOException e) {
      // HTTP call failed
      Log.e(TAG, "HTTP connection failed", e);
      return Const.TaskResult.CONNECTION_FAILED;
    } catch (JSONException e) {
      Log.e(TAG, "Failed to parse JSON in HTTP response", e);
      return Const.TaskResult.UNEXPECTED_RESPONSE;
    }
  }

  protected Const.TaskResult handleResponse(JSONObject json) throws JSONException {
    // return: Const.TaskResult.ERROR_MESSAGE if the response JSON indicates an error
    //         Const.TaskResult.SUCCESS if all validation succeeds

    if (json.has("error")) {
      Log.e(TAG, "ERROR_MESSAGE: " + json.getString("error"));
      return Const.TaskResult.ERROR_MESSAGE;
    }

    // A reply without "result" throws JSONException, which doInBackground turns into
    // UNEXPECTED_RESPONSE.
    String logoUrl = json.getString("result");
    Log.i(TAG, logoUrl);

    // One entry per server, so logos fetched from different servers do not overwrite each other.
    _prefs.edit()
        .putString("logo_" + _server.key(), logoUrl)
        .apply();

    return Const.TaskResult.SUCCESS;
  }

  @Override
  protected void onPostExecute(Const.TaskResult result) {
    super.onPostExecute(result);
    // The TaskResult is not passed on, so the listener is called the same way after success or any
    // failure. It gets only the server and the cancel flag.
    if (_listener != null) {
      _listener.GetLogoTaskFinished(_server, isCancelled());
    }
  }

  public interface GetLogoTaskListener {
    void GetLogoTaskFinished(CountryUtility.Servers server, Boolean cancelled);
  }
}
