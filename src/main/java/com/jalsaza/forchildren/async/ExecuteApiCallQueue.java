package com.jalsaza.forchildren.async;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.jalsaza.forchildren.app.APIUtility;
import com.jalsaza.forchildren.models.ApiCallQueue;
import com.jalsaza.forchildren.models.ApiCallQueueDao;
import com.jalsaza.forchildren.models.DaoSession;
import com.microsoft.appcenter.crashes.Crashes;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replays the queued POST calls in the order they were added. The response id from one call can be
 * substituted into later calls that contain "response_id=placeholder".
 */
public class ExecuteApiCallQueue extends AsyncTask<Void, Void, Boolean> {

  private static String TAG = ExecuteApiCallQueue.class.getSimpleName();
  private DaoSession _daoSession;
  private ExecuteApiCallQueueListener _listener;
  private String responseId;

  public ExecuteApiCallQueue(DaoSession daoSession, ExecuteApiCallQueueListener listener) {
    super();

    _daoSession = daoSession;
    _listener = listener;
  }

  @Override
  protected Boolean doInBackground(Void... voids) {
    List<ApiCallQueue> calls;
    try {
      calls = _daoSession.getApiCallQueueDao().queryBuilder().
          orderAsc(ApiCallQueueDao.Properties.Added).list();
    } catch (Exception e) {
      Log.e(TAG, "", e);
      // A failure to read the queue is reported as success, so the listener still runs and nothing
      // is retried here.
      return true;
    }

    if (calls.size() == 0) {
      return true;
    }

    for (ApiCallQueue call : calls) {
      String params = call.getParams();
      if (params.contains("response_id=placeholder")) {
        // With no id to hand (the call that should have given it got no id, or left the queue on an
        // earlier run), the answer goes with an empty id, as a first answer does.
        params = params.replace("response_id=placeholder", "response_id=" + (responseId == null ? "" : responseId));
      } else if (params.contains("response_id=")) {
        // An answer with a response id of its own clears the stored id, so an id only carries over
        // to the placeholder answers that follow the answer that produced it. Other calls (such as
        // a module completion queued between two answers) leave it.
        responseId = null;
      }

      RequestBody requestBody = RequestBody.create(
          MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"),
          params);

      Request request;
      try {
        request = new Request.Builder()
            .url(call.getUrl())
            .post(requestBody)
            .build();
      } catch (Exception e) {
        Log.e(TAG, "", e);
        return false;
      }

      OkHttpClient httpClient = APIUtility.getHttpClient();
      Response response;

      try {
        response = httpClient.newCall(request).execute();

        JSONObject json = null;
        try {
          // A body that is not JSON leaves json null. handleResponse then returns before deleting
          // the item, so that call stays in the queue.
          json = new JSONObject(response.body().string());
        } catch (JSONException e1) {
          Log.e(TAG, "", e1);
        }

        handleResponse(json, call);
      } catch (IOException e) {
        Log.i(TAG, "", e);
        // On a network failure the run stops and the current call and all later ones stay queued
        // in their original order, to be tried on a later run.
        return true;
      }
    }

    return true;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    super.onPostExecute(result);

    if (_listener != null) {
      // The listener receives only the cancelled flag. It does not receive the success value.
      _listener.ApiCallQueueFinished(isCancelled());
    }
    // deliberately calling the listener irrespective of the task success value
  }

  protected void handleResponse(final JSONObject json, final ApiCallQueue item) {
    if (json == null) return;

    try {
      String result = json.optString("result");
      if (TextUtils.isEmpty(result) || result.equals("false")) {
        String error = json.optString("error");
        if (!TextUtils.isEmpty(error)) {
          Log.w(TAG, error);
        }
      } else if (!(result.equals("1") || result.contains("{\"completion\":\"") || result.equals("true"))) {
        // A questionnaire answer's result is an array of one object.
        JSONObject jsonResult = json.optJSONArray("result") != null ? json.getJSONArray("result").getJSONObject(0) : json.getJSONObject("result");
        // extract response ID
        if (jsonResult.has("retakenum")) {
          responseId = jsonResult.getString("retakenum");
        } else if (jsonResult.has("id")) {
          responseId = jsonResult.getString("id");
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
      Crashes.trackError(e, new HashMap<String, String>() {{
        put("url", item.getUrl());
        put("params", item.getParams());
        put("json", json.toString());
      }}, null);
    } catch (Exception e) {
      e.printStackTrace();
      Crashes.trackError(e, new HashMap<String, String>() {{
        put("url", item.getUrl());
        put("params", item.getParams());
        put("json", json.toString());
      }}, null);
    }

    // remove the processed call from the queue
    _daoSession.getApiCallQueueDao().delete(item);
  }

  public interface ExecuteApiCallQueueListener {
    void ApiCallQueueFinished(Boolean cancelled);
  }
}
