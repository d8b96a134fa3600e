package com.jalsaza.forchildren.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.jalsaza.forchildren.ForChildrenApplication;
import com.jalsaza.forchildren.MainActivity;
import com.jalsaza.forchildren.app.APIUtility;
import com.jalsaza.forchildren.app.Const;
import com.jalsaza.forchildren.app.CountryUtility;
import com.jalsaza.forchildren.app.ProgressListener;
import com.jalsaza.forchildren.app.ProgressResponseBody;
import com.jalsaza.forchildren.models.DaoSession;
import com.jalsaza.forchildren.models.Document;
import com.jalsaza.forchildren.models.DocumentDao;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads a document, or every member of a series, into the app's external downloads directory
 * and reports progress from 0 to 97 percent. Runs in one of two modes: with a local Document, or
 * with a server id and server, whose details are fetched first.
 */
public class DownloadDocumentTask extends AsyncTask<Void, Integer, Const.TaskResult> implements ProgressListener {
  private static final String TAG = DownloadDocumentTask.class.getSimpleName();

  private Document _document;
  private String _docIdOnServer;
  private CountryUtility.Servers _server;
  private final DownloadDocumentTaskListener _listener;
  private final DaoSession _daoSession;
  private final SharedPreferences _prefs;
  private final File _externalFilesDir;
  private Long _downloadedBytes, _downloadTotalBytes;

  public DownloadDocumentTask(Document document, MainActivity mainActivity, DownloadDocumentTaskListener listener) {
    _document = document;
    _listener = listener;
    _daoSession = ((ForChildrenApplication) mainActivity.getApplication()).getDaoSession();
    _prefs = mainActivity.getSharedPreferences("forchildren_preferences", Context.MODE_PRIVATE);
    _externalFilesDir = mainActivity.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
  }

  /**
   * This constructor has no listener, so progress and the final result are not reported to anyone.
   * It is for callers that know only the server id.
   */
  public DownloadDocumentTask(String docIdOnServer, CountryUtility.Servers server, DaoSession daoSession, Context context) {
    _docIdOnServer = docIdOnServer;
    _server = server;
    _listener = null;
    _daoSession = daoSession;
    _prefs = context.getSharedPreferences("forchildren_preferences", Context.MODE_PRIVATE);
    _externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
  }

  @Override
  protected Const.TaskResult doInBackground(Void... voids) {
    List<Document> docList;
    // The counters are reset on every run so that progress from an earlier execution does not
    // carry over into this one.
    _downloadedBytes = _downloadTotalBytes = 0L;

    if (_docIdOnServer != null && _server != null) {
      // when the _document instance needs to be read from the server
      Const.TaskResult result = getDocumentDetails();
      if (result != Const.TaskResult.SUCCESS) return result;
    }

    if (_document == null) {
      Log.e(TAG, "Document is null");
      return Const.TaskResult.INTERNAL_ERROR;
    }
    // The id and server are taken again from the document so that both constructors reach the
    // series lookup and URL building with the same state.
    _docIdOnServer = _document.getIdOnServer();
    _server = CountryUtility.getServerForKey(_document.getServer());

    if (_document.getIsSeries()) {
      docList = getSeriesMemberDocList();
    } else {
      // A document that is not a series is downloaded as a one-element list, so the loops below
      // treat both cases alike.
      docList = Arrays.asList(_document);
    }

    // count out the total download size
    for (Document document : docList) {
      // A null size adds nothing to the total, so the progress bar will run past its 97 percent
      // cap when some sizes are unknown. If the total is 0, update() reports no progress.
      if (document.getSizeBytes() != null) {
        _downloadTotalBytes += document.getSizeBytes();
      }
    }
    // download all the files for each document in the list
    for (Document document : docList) {
      // Documents of type "link" and documents with no URL have no file to fetch, so they are
      // skipped silently and do not count as failures.
      if (!document.getDocumentTypeKey().equals("link") &&
          !TextUtils.isEmpty(document.getDocumentUrl())) {
        if (!TextUtils.isEmpty(document.getSubtitlesJson())) {
          // download all available subtitle files
          Const.TaskResult taskResult = downloadVideoSubtitles(document);
          // A failed subtitle download is only logged. It does not stop the main document
          // download.
          if (taskResult == Const.TaskResult.SUCCESS) {
            new TrackingTask(document.getServer(), _prefs, _daoSession,
                document.getIdOnServer(), Const.TrackingType.DOC_SUBTITLE_DOWNLOAD).doCall();
          }
        }
        Const.TaskResult result = downloadDocument(document);
        // The first failed member download ends the whole run. Members that were already saved
        // stay marked as downloaded, but the series itself is not marked.
        if (result != Const.TaskResult.SUCCESS) return result;
        new TrackingTask(document.getServer(), _prefs, _daoSession,
            document.getIdOnServer(), Const.TrackingType.DOC_DOWNLOAD).doCall();
      }
    }

    // The series parent has no file of its own. It is marked as downloaded only after every member
    // has succeeded.
    if (_document.getIsSeries()) {
      _document.setDocIsDownloaded(true);
      _document.setDownloadDate(new Date());
      _daoSession.getDocumentDao().insertOrReplaceInTx(_document);
      // Unlike the per-file tracking calls, this one uses execute(), so it runs as a separate
      // asynchronous task.
      new TrackingTask(_document.getServer(), _prefs, _daoSession,
          _document.getIdOnServer(), Const.TrackingType.DOC_DOWNLOAD).execute();
    }

    return Const.TaskResult.SUCCESS;
  }

  /**
   * Called by ProgressResponseBody while a file is streaming. bytesRead counts the bytes of the
   * current file, so they are added to the total of the files already completed. For example, with
   * 500 bytes done out of a 1000-byte total and 250 bytes read of the current file, progress is
   * 750 / 1000 * 97 = 72.
   */
  @Override
  public void update(long bytesRead, long contentLength, boolean done) {
    // interface for reporting download progress
    Long downloadedBytes = _downloadedBytes + bytesRead;
    if (done)
      _downloadedBytes += contentLength;  // a single file download completed, increase the cumulative total
    // upper limit of progress is 97
    Double progressPercent = ((Double.valueOf(downloadedBytes)) / ((Double.valueOf(_downloadTotalBytes)))) * 97;
    if (_downloadTotalBytes > 0) publishProgress(progressPercent.intValue());
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    if (_listener != null) {
      _listener.DownloadDocumentTaskProgress(values[0]);
    }
  }

  @Override
  protected void onPostExecute(Const.TaskResult result) {
    super.onPostExecute(result);
    if (_listener != null) {
      _listener.DownloadDocumentTaskFinished(result);
    }
  }

  /**
   * Fetches the document metadata from the server and stores it locally, which sets _document.
   * Returns CONNECTION_FAILED on an HTTP or I/O failure and UNEXPECTED_RESPONSE on a missing body
   * or invalid JSON.
   */
  private Const.TaskResult getDocumentDetails() {
    // return
    //    Const.TaskResult.ERROR_MESSAGE if the response JSON indicates an error
    //    Const.TaskResult.SUCCESS if all validation succeeds

    // connect to the API and get the details of the document
    String url = APIUtility.getServerDomain(_server.key()) + "api/document/";
    OkHttpClient httpClient = APIUtility.getHttpClient();
    try {
      RequestBody requestBody = new FormBody.Builder()
          .add("cmd", "get_detail")
          .add("doc_id", _docIdOnServer)
          .build();
      Request request = new Request.Builder()
          .url(url)
          .post(requestBody)
          .build();
      Response response = httpClient.newCall(request).execute();
      ResponseBody responseBody = response.body();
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
      return handleResponseGetDocumentDetails(new JSONObject(responseString));
    } catch (IOException e) {
      // HTTP call failed
      Log.e(TAG, "HTTP connection failed", e);
      return Const.TaskResult.CONNECTION_FAILED;
    } catch (JSONException e) {
      Log.e(TAG, "Failed to parse JSON in HTTP response", e);
      return Const.TaskResult.UNEXPECTED_RESPONSE;
    }
  }

  private Const.TaskResult handleResponseGetDocumentDetails(JSONObject response) throws JSONException {
    // return: Const.TaskResult.ERROR_MESSAGE if the response contains an error message
    //         Const.TaskResult.SUCCESS if all validation succeeds

    if (response.has("error")) {
      Log.e(TAG, "ERROR_MESSAGE: " + response.getString("error"));
      return Const.TaskResult.ERROR_MESSAGE;
    }

    JSONObject documentJSON = response.getJSONObject("result");
    // create document object
    _document = _daoSession.getDocumentDao().queryBuilder().where(
        DocumentDao.Properties.Server.eq(_server.key()),
        DocumentDao.Properties.Id.eq(_docIdOnServer + "-" + _server.key())).unique();
    if (_document == null) _document = new Document();  // create a new instance only if no such record in local db
    _document.loadAttributesFromJsonObject(documentJSON, _server.key(), _daoSession);
    _daoSession.getDocumentDao().insertOrReplaceInTx(_document);

    return Const.TaskResult.SUCCESS;
  }

  /**
   * Returns the members sorted by series order and then by creation date. The result is cached on
   * the document after the first query, and an empty list is returned when there are none.
   */
  private List<Document> getSeriesMemberDocList() {
    // for a series, returns the list of member document records in the local db
    List<Document> docList = new ArrayList<>();
    if (_document == null || !_document.getIsSeries()) return docList;

    if (_document.seriesDocuments == null) {
      _document.seriesDocuments = _daoSession.getDocumentDao().queryBuilder().where(
          DocumentDao.Properties.Server.eq(_server.key()),
          DocumentDao.Properties.SeriesParent.eq(_document.getIdOnServer()))
          .orderAsc(DocumentDao.Properties.SeriesSortOrder, DocumentDao.Properties.CreationDate).list();
    }

    if (_document.seriesDocuments == null) {
      return docList;
    } else {
      return _document.seriesDocuments;
    }
  }

  private Const.TaskResult downloadVideoSubtitles(Document document) {
    // for a video, downloads all available subtitle files
    // return: Const.TaskResult.SUCCESS if all validation succeeds
    //         Const.TaskResult.CONNECTION_FAILED if the download does not return an HTTP_OK response code
    //         Const.TaskResult.UNEXPECTED_RESPONSE if an exception occurred during file handling

    try {
      JSONArray JSONsubtitles = new JSONArray(document.getSubtitlesJson());
      for (int i = 0; i < JSONsubtitles.length(); i++) {
        JSONObject subtitle = JSONsubtitles.getJSONObject(i);

        // construct the final filesystem path of the downloaded subtitles file and create a File reference
        String subtitlePathString = document.downloadedSubtitlesPath(_externalFilesDir,
            subtitle.optString("language_code", ""));

        // download the file
        String url = subtitle.optString("file", "");
        // set additional request query parameter that indicates this is coming from the app
        if (!url.contains("?")) {
          url += "?xsrc=app";
        } else {
          url += "&xsrc=app";
        }
        // This client has no progress interceptor, so subtitle bytes do not move the progress bar.
        OkHttpClient httpClient = new OkHttpClient.Builder().build();
        try {
          Request request = new Request.Builder()
              .url(url)
              .build();
          Response response = httpClient.newCall(request).execute();

          if (response.isSuccessful()) {
            // If writeAll throws, the sink is still closed, and the exception is reported as
            // CONNECTION_FAILED or UNEXPECTED_RESPONSE through the catches below.
            BufferedSink sink = Okio.buffer(Okio.sink(new File(subtitlePathString)));
            try {
              sink.writeAll(response.body().source());
            } finally {
              sink.close();
            }
          } else {
            // report the exception to the log without crashing
            Log.e(TAG, "Download failed. Response code from server:" + response.code());
            response.close();
            return Const.TaskResult.CONNECTION_FAILED;
          }
        } catch (IOException e) {
          // HTTP call failed
          Log.e(TAG, "HTTP connection failed", e);
          return Const.TaskResult.CONNECTION_FAILED;
        } catch (Exception e) {
          // handle all other exceptions without crashing
          Log.e(TAG, "Unknown download error.", e);
          return Const.TaskResult.UNEXPECTED_RESPONSE;
        }
      }
    } catch (JSONException e) {
      Log.e(TAG, "Failed to parse JSON in getSubtitlesJson()", e);
      return Const.TaskResult.UNEXPECTED_RESPONSE;
    }
    return Const.TaskResult.SUCCESS;
  }

  private Const.TaskResult downloadDocument(Document document) {
    // downloads the file from the remote URL, and save it to the filesystem
    // return: Const.TaskResult.SUCCESS if all validation succeeds
    //         Const.TaskResult.CONNECTION_FAILED if the download does not return an HTTP_OK response code
    //         Const.TaskResult.UNEXPECTED_RESPONSE if an exception occurred during file handling

    String urlString = document.getDocumentUrl();
    // set additional request query parameter that indicates this is coming from the app
    if (CountryUtility.isServerUrl(urlString)) {
      if (!urlString.contains("?")) {
        urlString += "?xsrc=app";
      } else {
        urlString += "&xsrc=app";
      }
    }
    // construct the final filesystem path of the downloaded document and create a File reference
    File file = new File(_externalFilesDir, document.computeLocalFilename());
    // add custom network interceptor so that this task can be the listener for download progress
    OkHttpClient httpClient = new OkHttpClient.Builder()
        .addNetworkInterceptor(new Interceptor() {
          @Override
          public Response intercept(Chain chain) throws IOException {
            // Each response body is wrapped so that every chunk read while streaming calls
            // update() on this task.
            Response originalResponse = chain.proceed(chain.request());
            return originalResponse.newBuilder()
                .body(new ProgressResponseBody(originalResponse.body(), DownloadDocumentTask.this))
                .build();
          }
        })
        .build();
    try {
      Request request = new Request.Builder()
          .url(urlString)
          .build();
      Response response = httpClient.newCall(request).execute();

      if (response.isSuccessful()) {
        // Download was OK
        BufferedSink sink = Okio.buffer(Okio.sink(file));
        try {
          sink.writeAll(response.body().source());
        } finally {
          sink.close();
        }

        // updates the corresponding document record in the local db with relevant info
        handleDownloadDocumentResponse(document, file);
      } else {
        // report the exception to the log without crashing
        Log.e(TAG, "Download failed. Response code from server:" + response.code());
        response.close();
        return Const.TaskResult.CONNECTION_FAILED;
      }
    } catch (IOException e) {
      // HTTP call failed
      Log.e(TAG, "HTTP connection failed", e);
      return Const.TaskResult.CONNECTION_FAILED;
    } catch (Exception e) {
      // handle all other exceptions without crashing
      Log.e(TAG, "Unknown download error.", e);
      return Const.TaskResult.UNEXPECTED_RESPONSE;
    }

    return Const.TaskResult.SUCCESS;
  }

  /**
   * The record is updated only if the file exists on disk, so a write that produced no file leaves
   * the document marked as not downloaded.
   */
  private void handleDownloadDocumentResponse(Document document, File documentFile) {
    // updates the corresponding document record in the local db with relevant info if the
    // file at the given filesystem path exists

    if (documentFile.exists()) {
      document.setDocFilePath(documentFile.getAbsolutePath());
      document.setDocIsDownloaded(true);
      document.setDownloadDate(new Date());
      _daoSession.getDocumentDao().insertOrReplaceInTx(document);
    }
  }

  public interface DownloadDocumentTaskListener {
    void DownloadDocumentTaskProgress(Integer percent);

    void DownloadDocumentTaskFinished(Const.TaskResult result);
  }
}
