/*
 * Shows an account screen where the user edits their name, email, an optional new password and a
 * server choice, then posts them to that server's account API from a background task. onCreateView
 * builds the binding, the server dropdown and the button handlers; onViewCreated then fills the
 * fields from saved preferences and attaches a watcher that enables the update button on the first
 * edit. attemptUpdateAccount validates the input and packs it into a Bundle for UpdateAccountTask.
 * When the server changes, the task first logs in on the new server, then posts the update and
 * writes the returned account fields back to preferences. onPostExecute shows the outcome and may
 * switch the app language and recreate the activity.
 */
package com.jalsaza.forchildren.ui.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.jalsaza.forchildren.BaseFragment;
import com.jalsaza.forchildren.BuildConfig;
import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.ServerListAdapter;
import com.jalsaza.forchildren.app.APIUtility;
import com.jalsaza.forchildren.app.CircleTransform;
import com.jalsaza.forchildren.app.Const;
import com.jalsaza.forchildren.app.CountryUtility;
import com.jalsaza.forchildren.app.ViewUtility;
import com.jalsaza.forchildren.databinding.FragmentAccountBinding;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends BaseFragment {

    private static final String TAG = "AccountFragment";

    /**
     * Non-null only while an update is running; attemptUpdateAccount returns early while it is
     * set, and onPostExecute and onCancelled clear it, so at most one update is in flight.
     */
    private UpdateAccountTask _updateAccountTask;
    /**
     * Starts as the current server in bindAccountToScreen and is replaced when the user picks a
     * dropdown item; its key goes into the task's Bundle.
     */
    private CountryUtility.Servers _selectedServer;
    /**
     * Set in onCreateView and cleared in onDestroyView; callbacks that can arrive later check it
     * for null before touching views.
     */
    private FragmentAccountBinding binding;

    // Called when Create the fragment
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        hideActionBar();

        binding = FragmentAccountBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        ViewUtility.setCenteredBackground(binding.imgBg, root.getContext());

        // Must run before bindAccountToScreen in onViewCreated, which casts the dropdown's adapter
        // to ServerListAdapter.
        setServerChoices();

        binding.btnUpdate.setOnClickListener((View view) -> attemptUpdateAccount());
        // The button starts disabled with a grey stroke; updateButtonTextWatcher enables it and
        // turns the stroke blue on the first text change.
        binding.btnUpdate.setEnabled(false);
        binding.btnUpdate.setStrokeColor(ContextCompat.getColorStateList(binding.btnUpdate.getContext(), R.color.grey_600));

        NavController fragNav = NavHostFragment.findNavController(this);

        // The NavController is looked up once here and captured by the lambda; logout refreshes
        // the navigation and then leaves this screen.
        binding.btnLogout.setOnClickListener(view -> {
            getApplication().logout();
            main.refreshNav();
            fragNav.popBackStack();
        });

        binding.btnPrivacy.setOnClickListener(view -> {
            // Falls back to the EN server's privacy page when there is no current server or its
            // URL is null or empty.
            if (server != null && server.privacyUrl() != null && server.privacyUrl().length() > 0) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(server.privacyUrl())));
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CountryUtility.Servers.EN.privacyUrl())));
            }
        });

        binding.txtVersion.setText(getString(R.string.app_version_msg, BuildConfig.VERSION_NAME));

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindAccountToScreen();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so the fragment holds no views after they are destroyed; late
        // Picasso, watcher and task callbacks see null and skip their view work.
        binding = null;
    }

    private void bindAccountToScreen() {
        // Missing preference keys give empty strings. The fields are filled before the watchers
        // are added, so this fill does not enable the update button.
        binding.inpFirstName.setText(prefs.getString("fn", ""));
        binding.inpLastName.setText(prefs.getString("ln", ""));
        binding.inpEmail.setText(prefs.getString("email", ""));

        // Stays null when there is no current server, leaving the dropdown empty until the user
        // picks one.
        _selectedServer = server;
        if (_selectedServer != null) {
            // The false flag sets the text without filtering the dropdown, so no suggestion list
            // pops up for this programmatic fill.
            binding.selectServer.setText(_selectedServer.display(), false);
            ((ServerListAdapter)binding.selectServer.getAdapter()).setSelection(_selectedServer);
        }

        setProfileImage();

        // The fields are filled once per view, so edits not yet saved survive a stop and start,
        // and the watchers are added once per view.
        binding.inpFirstName.addTextChangedListener(updateButtonTextWatcher);
        binding.inpLastName.addTextChangedListener(updateButtonTextWatcher);
        binding.inpEmail.addTextChangedListener(updateButtonTextWatcher);
        binding.inpPassword.addTextChangedListener(updateButtonTextWatcher);
        binding.selectServer.addTextChangedListener(updateButtonTextWatcher);
    }

    /**
     * Builds the dropdown from CountryUtility.getLanguageChoices. Only an item click changes
     * _selectedServer; typing in the field still fires the watcher but leaves the chosen server as
     * it was.
     */
    private void setServerChoices() {
        ServerListAdapter adapter = new ServerListAdapter(getActivity());
        adapter.setServers(CountryUtility.getLanguageChoices());
        binding.selectServer.setAdapter(adapter);
        binding.selectServer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The cast relies on the adapter holding CountryUtility.Servers items, as set by
                // setServers above.
                _selectedServer = (CountryUtility.Servers) adapterView.getAdapter().getItem(i);
            }
        });
    }

    private void setProfileImage() {

        String url = prefs.getString("turl", null);
        // The literal text "null" counts as no image, just like a missing or empty value.
        boolean urlValid = url != null && !url.equals("") && !url.equals("null");

        if (urlValid) {
            // Shows the placeholder icon while loading, crops the photo to a circle and scales it
            // to the view's size.
            Picasso.get()
                    .load(url)
                    .placeholder(R.drawable.ic_account_24dp)
                    .transform(new CircleTransform(0, null))
                    .fit()
                    .into(binding.imgAvatar, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The load can finish after onDestroyView, hence the null check;
                            // clearing the tint lets the photo show in its own colours.
                            if (binding != null) {
                                ImageViewCompat.setImageTintList(binding.imgAvatar, null);
                            }
                        }

                        // On failure the placeholder icon stays in place.
                        @Override
                        public void onError(Exception e) {
                        }
                    });
        }
        else {
            binding.imgAvatar.setImageResource(R.drawable.ic_account_24dp);
        }
    }

    private void attemptUpdateAccount() {

        // A tap while a task is running is ignored rather than queued.
        if (_updateAccountTask != null) {
            return;
        }

        // Reset errors.
        binding.inpFirstName.setError(null);
        binding.inpLastName.setError(null);
        binding.inpEmail.setError(null);
        binding.inpPassword.setError(null);
        binding.selectServer.setError(null);

        // Store values at the time of the update attempt.
        String firstName = binding.inpFirstName.getText() != null ? binding.inpFirstName.getText().toString() : "";
        String lastName = binding.inpLastName.getText() != null ? binding.inpLastName.getText().toString() : "";
        String email = binding.inpEmail.getText() != null ? binding.inpEmail.getText().toString() : "";
        String password = binding.inpPassword.getText() != null ? binding.inpPassword.getText().toString() : "";

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !LoginFragment.isPasswordValid(password)) {
            binding.inpPassword.setError(getString(R.string.error_invalid_password));
            binding.inpPassword.requestFocus();
            return;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            binding.inpEmail.setError(getString(R.string.error_field_required));
            binding.inpEmail.requestFocus();
            return;
        } else if (!LoginFragment.isEmailValid(email)) {
            binding.inpEmail.setError(getString(R.string.error_invalid_email));
            binding.inpEmail.requestFocus();
            return;
        }

        // Show a progress spinner, and kick off a background task to
        // perform the account update.
        Bundle args = new Bundle();
        // These keys are read back by UpdateAccountTask's constructor and doInBackground.
        args.putString("first_name", firstName);
        args.putString("last_name", lastName);
        args.putString("email", email);
        args.putString("new_password", password);
        args.putString("selected_server_key", _selectedServer.key());

        showProgress(true, binding.form, binding.loading);

        main.hideSoftKeyboard(getView());

        // The reference is stored before execute, so a second tap during the request hits the
        // early return above.
        _updateAccountTask = new UpdateAccountTask(args);
        _updateAccountTask.execute((Void) null);
    }

    /**
     * Builds a Locale from the language code, applies it to the resource configuration, saves the
     * language and server keys, then recreates the activity so every view reloads its strings
     * under the new locale.
     */
    private void setAppLanguage(String language, String serverKey) {
        Locale locale = new Locale(language);
        Resources res = getResources();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        Configuration configuration = res.getConfiguration();
        configuration.setLocale(locale);
        if (getActivity() != null && Build.VERSION.SDK_INT >
                Build.VERSION_CODES.N) {
            getActivity().getApplicationContext().createConfigurationContext(configuration);
        }
        // noinspection deprecation
        res.updateConfiguration(configuration, displayMetrics);
        // Stores the Locale's own language code, not the raw argument.
        prefs.edit().putString("app_language", locale.getLanguage()).apply();
        prefs.edit().putString("pref_server", serverKey).apply();
        // Recreating the activity also destroys this fragment's view, so nothing should touch
        // binding after this call.
        getActivity().recreate();
    }

    /**
     * Only onTextChanged acts. It enables the button on the first change in any watched field, and
     * later changes find it already enabled and do nothing.
     */
    private final TextWatcher updateButtonTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // no op
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Guards against a change arriving after onDestroyView cleared the binding.
            if (binding == null) {
                return;
            }

            // The check keeps the stroke colour from being reset on every keystroke.
            if (!binding.btnUpdate.isEnabled()) {
                binding.btnUpdate.setEnabled(true);
                binding.btnUpdate.setStrokeColor(ContextCompat.getColorStateList(binding.btnUpdate.getContext(), R.color.blue_200));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // no op
        }
    };

    /**
     * Represents an asynchronous task used to update
     * the user's account.
     */
    public class UpdateAccountTask extends AsyncTask<Void, Void, Const.TaskResult> {

        /**
         * The Bundle built by attemptUpdateAccount; its keys hold strings only.
         */
        private final Bundle args;
        /**
         * Error text from the server, set on the background thread by the handle methods and read
         * in onPostExecute.
         */
        private String message;
        /**
         * Set only when the server changes, which is also the only path that reaches
         * handleLoginResponse, where it is used.
         */
        private FirebaseAnalytics firebaseAnalytics;
        private CountryUtility.Servers selectedServer;

        public UpdateAccountTask(Bundle args) {
            this.args = args;

            // Resolves the key back to a server and falls back to the current server when the
            // lookup returns null.
            selectedServer = CountryUtility.getServerForKey(args.getString("selected_server_key"));
            if (selectedServer == null) {
                selectedServer = server;
            }
        }

        @Override
        protected Const.TaskResult doInBackground(Void... params) {

            // Returns MISSING_CONTEXT when the fragment is detached; onPostExecute then shows
            // nothing, since it also returns when there is no activity.
            if (getActivity() == null) {
                return Const.TaskResult.MISSING_CONTEXT;
            }

            // The same URL is used for both the login and update calls, built from the selected
            // server's domain plus "api/account/".
            String apiUrl = APIUtility.getServerDomain(selectedServer.key()) +
                    "api/account/";

            // The language comes from the chosen server, not the device, while the country comes
            // from the device.
            String lang = selectedServer.language();
            String country = CountryUtility.getDeviceCountry();

            // Switching servers requires logging in on the new one first.
            if (!selectedServer.key().equals(server.key())) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

                // Any login failure is returned unchanged, so the update is never sent to a server
                // the user has not logged in to.
                Const.TaskResult result = loginTask(apiUrl);
                if (result != Const.TaskResult.SUCCESS) {
                    return result;
                }
            }

            // The account id defaults to "0" when no "ai" key is saved; "pk" supplies the key that
            // identifies the session.
            FormBody formBody = new FormBody.Builder()
                    .add("cmd", "update")
                    .add("id", prefs.getString("ai", "0"))
                    .add("key", prefs.getString("pk", ""))
                    .add("first_name", args.getString("first_name"))
                    .add("last_name", args.getString("last_name"))
                    .add("email", args.getString("email"))
                    .add("new_password", args.getString("new_password"))
                    .add("language", lang)
                    .add("country", country)
                    .build();

            OkHttpClient httpClient = APIUtility.getHttpClient();

            try {
                Request request = new Request.Builder()
                        .url(apiUrl)
                        .post(formBody)
                        .build();

                // A blocking call, which is acceptable here because doInBackground runs on a
                // worker thread.
                Response response = httpClient.newCall(request).execute();

                ResponseBody responseBody = response.body();

                // Any non-2xx status is reported as a connection failure; the response is closed
                // here because its body is never read.
                if (!response.isSuccessful()) {
                    Log.e(TAG, "HTTP call unsuccessful");
                    response.close();
                    return Const.TaskResult.CONNECTION_FAILED;
                }
                else if (responseBody == null) {
                    Log.e(TAG, "Null response body");
                    return Const.TaskResult.UNEXPECTED_RESPONSE;
                }
                else {
                    // string() reads the whole body and closes it; a body that is not a JSON
                    // object throws JSONException, which becomes UNEXPECTED_RESPONSE.
                    String strResponse = responseBody.string();
                    JSONObject jResponse = new JSONObject(strResponse);

                    return handleResponse(jResponse);
                }

            } catch (IOException e) {
                Log.e(TAG, "HTTP connection failed", e);
                return Const.TaskResult.CONNECTION_FAILED;
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse JSON in HTTP response", e);
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
        }

        /**
         * Follows the same request and error mapping as doInBackground, but sends the login
         * command with the saved email and key to the new server's URL.
         */
        protected Const.TaskResult loginTask(String serverUrl) {
            FormBody formBody = new FormBody.Builder()
                    .add("cmd", "login")
                    .add("email", prefs.getString("email", ""))
                    .add("key", prefs.getString("pk", ""))
                    .build();

            OkHttpClient httpClient = APIUtility.getHttpClient();

            try {
                Request request = new Request.Builder()
                        .url(serverUrl)
                        .post(formBody)
                        .build();

                Response response = httpClient.newCall(request).execute();

                ResponseBody responseBody = response.body();

                if (!response.isSuccessful()) {
                    Log.e(TAG, "HTTP call unsuccessful");
                    response.close();
                    return Const.TaskResult.CONNECTION_FAILED;
                }
                else if (responseBody == null) {
                    Log.e(TAG, "Null response body");
                    return Const.TaskResult.UNEXPECTED_RESPONSE;
                }
                else {
                    String strResponse = responseBody.string();
                    JSONObject jResponse = new JSONObject(strResponse);

                    return handleLoginResponse(jResponse);
                }

            } catch (IOException e) {
                Log.e(TAG, "HTTP connection failed", e);
                return Const.TaskResult.CONNECTION_FAILED;
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse JSON in HTTP response", e);
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
        }

        /**
         * An "error" key wins over everything else. Otherwise success only needs a "result"
         * object, and a login event tagged with the saved email is logged. Nothing from the login
         * result is stored, so the update that follows uses the saved id and key.
         */
        protected Const.TaskResult handleLoginResponse(JSONObject jResponse) throws JSONException {
            if (jResponse.has("error")) {
                String error = jResponse.getString("error");
                Log.w(TAG, "ERROR_MESSAGE: " + error);
                message = jResponse.getString("error");
                return Const.TaskResult.ERROR_MESSAGE;
            }
            else {
                // Throws if the response has no result object.
                jResponse.getJSONObject("result");

                Bundle dataMap = new Bundle();
                dataMap.putString("EmailLogin", prefs.getString("email", ""));
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, dataMap);

                return Const.TaskResult.SUCCESS;
            }
        }

        /**
         * On an "error" key the text goes to message for the dialog. Otherwise a missing "result"
         * object throws JSONException, which doInBackground maps to UNEXPECTED_RESPONSE.
         */
        protected Const.TaskResult handleResponse(JSONObject jResponse) throws JSONException {
            if (jResponse.has("error")) {
                String error = jResponse.getString("error");
                Log.w(TAG, "ERROR_MESSAGE: " + error);
                message = jResponse.getString("error");
                return Const.TaskResult.ERROR_MESSAGE;
            }
            else {
                JSONObject jResult = jResponse.getJSONObject("result");

                // isNull is true for both an absent key and JSON null, and both give null; any
                // other value is taken as text, so a numeric id of 42 is stored as "42".
                String firstName = jResult.isNull("first_name") ? null : jResult.optString("first_name");
                String lastName = jResult.isNull("last_name") ? null : jResult.optString("last_name");
                String email = jResult.isNull("email") ? null : jResult.optString("email");
                String id = jResult.isNull("id") ? null : jResult.optString("id");
                String moodleId = jResult.isNull("moodle_id") ? null : jResult.optString("moodle_id", "0");
                String turl = jResult.isNull("thumbnail") ? null : jResult.optString("thumbnail");
                String org = jResult.isNull("organization") ? null : jResult.optString("organization");
                String key = jResult.isNull("key") ? null : jResult.optString("key");
                String trole = jResult.isNull("training_role") ? null : jResult.optString("training_role");

                // Stores the account the server returned, replacing what the form showed. The
                // username is the email the user submitted, while "email" is the value the server
                // returned.
                prefs.edit()
                        .putString("fn", firstName)
                        .putString("ln", lastName)
                        .putString("email", email)
                        .putString("ai", id)
                        .putString("moodle_id", moodleId)
                        .putString("username", args.getString("email"))
                        .putString("pk", key)
                        .putString("turl", turl)
                        .putString("on", org)
                        .putString("trole", trole)
                        .apply();

                // Records the server the update went to; onPostExecute's dismiss handler reloads
                // server from preferences and picks this value up.
                prefs.edit().putString("pref_server", selectedServer.key()).apply();

                return Const.TaskResult.SUCCESS;
            }
        }

        @Override
        protected void onPostExecute(final Const.TaskResult result) {
            super.onPostExecute(result);

            // Cleared before anything else so a new update can be started, even when the fragment
            // is detached.
            _updateAccountTask = null;

            // The fragment may be detached by the time the task finishes. In that case only the
            // task reference is reset. Its view may be gone while it stays attached, so the view
            // lines are skipped then and the result is still shown and applied.
            if (getActivity() == null) {
                return;
            }

            if (binding != null) {
                showProgress(false, binding.form, binding.loading);
            }

            if (result == Const.TaskResult.SUCCESS) {

                // Only the password is cleared; the other fields keep the values just saved.
                if (binding != null) {
                    binding.inpPassword.setText(null);
                }

                // The dialog text is taken from resources in the selected server's language, so
                // the confirmation already appears in the language the app is about to switch to.
                Locale locale = new Locale(selectedServer.language());
                Resources res = CountryUtility.getLocalizedResources(getActivity(), locale);

                new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                        .setTitle(res.getString(R.string.success))
                        .setMessage(res.getString(R.string.update_profile_success))
                        .setPositiveButton(res.getString(R.string.okButton), null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Runs however the dialog closes, not only on OK. If the current
                                // language is "en" and the selected server's language is "fr",
                                // server is reloaded and the activity is recreated in French; with
                                // the same language, only server is reloaded.
                                if (!selectedServer.language().equals(server.language())) {
                                    server = APIUtility.getServer(prefs);
                                    setAppLanguage(selectedServer.language(), selectedServer.key());
                                }
                                else {
                                    server = APIUtility.getServer(prefs);
                                }
                            }
                        })
                        .show();
            }
            else if (result == Const.TaskResult.ERROR_MESSAGE) {

                // The server's text is shown as it came; an empty message falls back to the
                // generic unexpected-response text.
                if (!TextUtils.isEmpty(message)) {
                    new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                            .setTitle(getString(R.string.error))
                            .setMessage(message)
                            .setPositiveButton(getString(R.string.okButton), null)
                            .show();
                }
                else {
                    new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                            .setTitle(getString(R.string.error))
                            .setMessage(getString(R.string.login_unexpected_response))
                            .setPositiveButton(getString(R.string.okButton), null)
                            .show();
                }
            }
            else if (result == Const.TaskResult.CONNECTION_FAILED) {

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
                // Covers every other result, such as MISSING_CONTEXT, with a generic internal
                // error.
                new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                        .setTitle(getString(R.string.error))
                        .setMessage(getString(R.string.internal_error))
                        .setPositiveButton(getString(R.string.okButton), null)
                        .show();
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the reference so a later tap can start a new update, then hides the progress
            // views.
            _updateAccountTask = null;
            showProgress(false, binding.form, binding.loading);
        }
    }
}
