/*
 * Fetches the signed-in account's profile from the selected server and copies it into shared
 * preferences. doInBackground reads the stored account id and key from the same preferences, posts
 * them, and maps transport or parse failures to a TaskResult. It then hands the parsed JSON to
 * handleResponse, which writes each profile field back. The task has no listener, so its only
 * effect is the stored preferences and the returned TaskResult.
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

public class GetAccountTask extends AsyncTask<Void, Void, Const.TaskResult> {
  private static final String TAG = GetAccountTask.class.getSimpleName();

  /**
   * Both the source of the credentials sent in the request and the place the returned profile is
   * written.
   */
  private final SharedPreferences _prefs;
  private final CountryUtility.Servers _server;

  public GetAccountTask(CountryUtility.Servers server, SharedPreferences prefs) {
    super();

    _server = server;
    _prefs = prefs;
  }

  @Override
  protected Const.TaskResult doInBackground(Void... voids) {
    String url = APIUtility.getServerDomain(_server.key()) + "api/account/";
    OkHttpClient httpClient = APIUtility.getHttpClient();
    try {
      // With no stored id or key, the request still goes out, with id "0" and an empty key.
      RequestBody requestBody = new FormBody.Builder()
          .add("cmd", "get")
          .add("id", _prefs.getString("ai", "0"))
          .add("key", _prefs.getString("pk", ""))
          .build();

      Request request = new Request.Builder()
          .url(url)
          .post(requestBody)
          .build();

      Response response = httpClient.newCall(request).execute();
      ResponseBody responseBody = response.body();
      // On a non-2xx status the response is closed without reading the body, and the preferences
      // stay unchanged.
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
      // Malformed text, or a JSONException thrown inside handleResponse, reaches the catch below
      // and becomes UNEXPECTED_RESPONSE.
      JSONObject json = new JSONObject(responseString);
      // try to handle the response as JSON
      return handleResponse(json);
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
      // An error reply leaves every stored account value as it was.
      Log.w(TAG, "ERROR_MESSAGE: " + json.getString("error"));
      return Const.TaskResult.ERROR_MESSAGE;
    }
    // A reply with no "result" object throws here and ends as UNEXPECTED_RESPONSE, with nothing
    // written.
    JSONObject jsonAccount = json.getJSONObject("result");

    // isNull is true both for a JSON null and for an absent key, so each field becomes null in
    // either case. For that reason the "0" default for moodle_id never takes effect.
    String firstName = jsonAccount.isNull("first_name") ? null : jsonAccount.optString("first_name");
    String lastName = jsonAccount.isNull("last_name") ? null : jsonAccount.optString("last_name");
    String email = jsonAccount.isNull("email") ? null : jsonAccount.optString("email");
    String accountId = jsonAccount.isNull("id") ? null : jsonAccount.optString("id");
    String moodle_id = jsonAccount.isNull("moodle_id") ? null : jsonAccount.optString("moodle_id", "0");
    String thumbnail = jsonAccount.isNull("thumbnail") ? null : jsonAccount.optString("thumbnail");
    String organization_name = jsonAccount.isNull("organization") ? null : jsonAccount.optString("organization");
    String accountAccessKey = jsonAccount.isNull("key") ? null : jsonAccount.optString("key");
    String trainingRole = jsonAccount.isNull("training_role") ? null : jsonAccount.optString("training_role");

    // Passing null to putString removes that key, so a field missing from the reply clears its
    // stored value. "username" is filled from email. apply writes in the background, so a read
    // made straight after this returns sees the new values in memory.
    _prefs.edit()
        .putString("fn", firstName)
        .putString("ln", lastName)
        .putString("email", email)
        .putString("ai", accountId)
        .putString("moodle_id", moodle_id)
        .putString("username", email)
        .putString("pk", accountAccessKey)
        .putString("turl", thumbnail)
        .putString("on", organization_name)
        .putString("trole", trainingRole)
        .apply();

    return Const.TaskResult.SUCCESS;
  }

}
