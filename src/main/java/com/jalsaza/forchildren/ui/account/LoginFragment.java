/*
 * Runs the sign-in screen of the account section. The email and password fields are checked
 * locally, or a token comes back from FacebookLoginManager, and either way a LoginTask posts
 * cmd=login to the server's api/account/ endpoint. On success, LoginTask refreshes the main
 * navigation and navigates to the account destination; any other result opens an error dialog. The
 * _loginTask field is set while a request runs and blocks both sign-in paths until onPostExecute
 * or onCancelled clears it. The _movedOn flag survives recreation and decides whether a user who
 * is already signed in is forwarded or popped back. Picking another server rewrites the locale and
 * stored server, then recreates the activity.
 */
package com.jalsaza.forchildren.ui.account;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.facebook.FacebookException;
import com.jalsaza.forchildren.BaseFragment;
import com.jalsaza.forchildren.BuildConfig;
import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.ServerListAdapter;
import com.jalsaza.forchildren.app.APIUtility;
import com.jalsaza.forchildren.app.Const;
import com.jalsaza.forchildren.app.CountryUtility;
import com.jalsaza.forchildren.app.FacebookLoginManager;
import com.jalsaza.forchildren.app.ViewUtility;
import com.jalsaza.forchildren.async.GetAccountTask;
import com.jalsaza.forchildren.databinding.FragmentLoginBinding;

import java.io.IOException;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first screen of the Account tab: signs in with email and password or with Facebook, and
 * leads to registration and password reset. A signed-in user is moved on to AccountFragment.
 */
public class LoginFragment extends BaseFragment implements FacebookLoginManager.FacebookLoginListener {

    private static final String TAG = "LoginFragment";

    /**
     * Null between onDestroyView and the next onCreateView, so callbacks that can arrive late
     * (Facebook results, LoginTask) check it before touching views.
     */
    private FragmentLoginBinding binding;
    /**
     * Non-null exactly while a sign-in request is in flight; attemptLogin and onFaceBookLogin both
     * return early when it is set, so at most one LoginTask runs at a time.
     */
    private LoginTask _loginTask = null;
    private FacebookLoginManager _facebookLoginManager;

    // Set once this screen has moved the user on to AccountFragment. Coming back here while still
    // signed in (the back button there) then leaves the tab instead of moving on again.
    private boolean _movedOn = false;

    /**
     * The whole string must match Android's built-in address pattern, so text with a trailing
     * space fails.
     */
    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isPasswordValid(String password) {
        // Needs at least five characters: "abcd" (length 4) fails and "abcde" passes. A null
        // argument would throw; attemptLogin turns a null field into "" first.
        return password.length() > 4;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the flag saved under "moved_on" in onSaveInstanceState, so after recreation
        // onViewCreated pops back instead of navigating forward again.
        if (savedInstanceState != null) {
            _movedOn = savedInstanceState.getBoolean("moved_on");
        }

        // Created once per fragment, so that a result from the Facebook screen finds it
        _facebookLoginManager = new FacebookLoginManager(this);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        hideActionBar();

        binding = FragmentLoginBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        ViewUtility.setCenteredBackground(binding.imgBg, root.getContext());

        binding.btnLogin.setOnClickListener(view -> attemptLogin());

        binding.btnFacebook.setOnClickListener(view -> _facebookLoginManager.doFBLogin());

        // Looked up once; the register and forgot-password listeners both reuse it.
        final NavController fragNav = NavHostFragment.findNavController(this);

        binding.btnRegister.setOnClickListener(view ->
                fragNav.navigate(R.id.action_subnav_account_login_to_subnav_account_register));

        binding.btnForgotPassword.setOnClickListener(view ->
                fragNav.navigate(R.id.action_subnav_account_login_to_subnav_account_forgot_password));

        // server is null until one is chosen; the button then keeps its layout text, but a click
        // still opens the chooser.
        if (server != null) {
            binding.btnServer.setText(server.display());
        }
        binding.btnServer.setOnClickListener(view -> chooseServer());

        binding.btnPrivacy.setOnClickListener(view -> {
            // Falls back to the EN server's privacy page when there is no server or its URL is
            // null or empty.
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

        // A signed-in user arriving here for the first time is moved on. Coming back from the
        // account screen with _movedOn set pops this screen instead, which would otherwise bounce
        // the user forward again.
        if (getApplication().isLoggedIn()) {
            if (_movedOn) {
                NavHostFragment.findNavController(this).popBackStack();
            } else {
                moveOnToAccount();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads back.
        outState.putBoolean("moved_on", _movedOn);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the destroyed view hierarchy; LoginTask and the Facebook callbacks test for null
        // before using it.
        binding = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook screen reports back here; its callbacks run from the manager.
        _facebookLoginManager.processFBActivityResult(requestCode, resultCode, data);
    }

    private void moveOnToAccount() {
        // Set before navigating, so when the back stack returns here onViewCreated pops rather
        // than navigating again.
        _movedOn = true;
        NavHostFragment.findNavController(this).navigate(R.id.action_subnav_account_login_to_subnav_account_account);
    }

    private void attemptLogin() {
        // Only one sign-in request may run at a time.
        if (_loginTask != null) {
            return;
        }

        // Reset errors.
        binding.inpEmail.setError(null);
        // Clears errors from the previous attempt, so only the field failing now shows one.
        binding.inpPassword.setError(null);

        // Store values at the time of the login attempt.
        String email = (binding.inpEmail.getText() == null) ? "" : binding.inpEmail.getText().toString();
        String password = (binding.inpPassword.getText() == null) ? "" : binding.inpPassword.getText().toString();

        // Check for a password, and that it is valid
        if (TextUtils.isEmpty(password)) {
            binding.inpPassword.setError(getString(R.string.error_field_required));
            binding.inpPassword.requestFocus();
            return;
        } else if (!isPasswordValid(password)) {
            binding.inpPassword.setError(getString(R.string.error_invalid_password));
            binding.inpPassword.requestFocus();
            return;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            binding.inpEmail.setError(getString(R.string.error_field_required));
            binding.inpEmail.requestFocus();
            return;
        } else if (!isEmailValid(email)) {
            binding.inpEmail.setError(getString(R.string.error_invalid_email));
            binding.inpEmail.requestFocus();
            return;
        }

        // Every key here becomes a form field: LoginTask posts all keys of args next to cmd=login.
        Bundle args = new Bundle();
        args.putString("email", email);
        args.putString("password", password);

        // Show a progress spinner, and kick off a background task to
        // perform the user login attempt.
        main.hideSoftKeyboard(getView());
        startLogin(args);
    }

    private void startLogin(Bundle args) {
        // Switches on the progress state; LoginTask's onPostExecute and onCancelled switch it off.
        showProgress(true, binding.form, binding.loading);
        // Assigned before execute, so any tap that follows sees a running task and is ignored.
        _loginTask = new LoginTask(args);
        _loginTask.execute((Void) null);
    }

    /**
     * A choice of another server applies its language and reloads the app with it, as
     * AccountFragment does after an update.
     */
    private void chooseServer() {
        // Lists every language choice with the current server preselected.
        final ServerListAdapter adapter = new ServerListAdapter(getActivity());
        adapter.setServers(CountryUtility.getLanguageChoices());
        adapter.setSelection(server);

        new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                .setTitle(getString(R.string.select_server))
                .setAdapter(adapter, (dialog, which) -> {
                    CountryUtility.Servers chosen = (CountryUtility.Servers) adapter.getItem(which);
                    // Picking the current server again does nothing, which avoids a needless
                    // recreate.
                    if (chosen != server) {
                        setAppLanguage(chosen.language(), chosen.key());
                    }
                })
                .show();
    }

    private void setAppLanguage(String language, String serverKey) {
        // Built from the language code alone, with no country.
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
        // Stores the language code and server key under the same preference names that
        // SplashActivity and the start tests rely on ("pref_server", "app_language").
        prefs.edit().putString("app_language", locale.getLanguage()).apply();
        prefs.edit().putString("pref_server", serverKey).apply();
        // Recreates the activity so every screen inflates again with the new locale and server;
        // _movedOn survives through onSaveInstanceState.
        getActivity().recreate();
    }

    /*
     * FacebookLoginListener
     */

    @Override
    public void onFaceBookLogin(String accessToken, String tokenExpires, String userId, String name,
                                String email) {
        // Ignored while a request runs or after the view is gone, because startLogin touches
        // binding.
        if (_loginTask != null || binding == null) {
            return;
        }

        // The server checks the Facebook token and finds the account of this Facebook user.
        Bundle args = new Bundle();
        args.putString("facebook_token", accessToken);
        args.putString("facebook_id", userId);
        // A missing email is sent as "", so the email field is always present in the form.
        args.putString("email", email == null ? "" : email);
        startLogin(args);
    }

    @Override
    public void onFaceBookCancel() {
        // The callback may arrive after the fragment has detached; no dialog is shown then.
        if (getActivity() == null) {
            return;
        }

        new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                .setTitle(getString(R.string.error))
                .setMessage(getString(R.string.facebook_login_cancelled))
                .setPositiveButton(getString(R.string.okButton), null)
                .show();
    }

    @Override
    public void onFaceBookError(FacebookException error) {
        if (getActivity() == null) {
            return;
        }

        new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                .setTitle(getString(R.string.error))
                .setMessage(getString(R.string.facebook_login_failed))
                .setPositiveButton(getString(R.string.okButton), null)
                .show();
    }

    /**
     * Signs in with the form fields in args (email and password, or the Facebook ones) and stores
     * the account the server returns through GetAccountTask.
     */
    public class LoginTask extends GetAccountTask {

        /**
         * Written in handleResponse on the background thread and read in onPostExecute to show the
         * server's own error text.
         */
        private String message;
        private final Bundle args;

        public LoginTask(Bundle args) {
            // Hands the fragment's current server and prefs to GetAccountTask when the task is
            // built, so a running task keeps the server it started with.
            super(server, prefs);
            this.args = args;
        }

        @Override
        protected Const.TaskResult doInBackground(Void... voids) {
            // Bails out when the fragment has detached, because the server domain is looked up
            // through the activity.
            if (getActivity() == null) {
                return Const.TaskResult.MISSING_CONTEXT;
            }

            // The domain is joined directly to "api/account/", so it must end with a slash;
            // AppTest reads such a path as /<server key>/api/account/.
            String apiURL = APIUtility.getServerDomain(getActivity()) + "api/account/";

            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("cmd", "login");
            // Adds email and password for a form sign-in, or facebook_token, facebook_id and email
            // for a Facebook one.
            for (String name : args.keySet()) {
                formBuilder.add(name, args.getString(name));
            }

            OkHttpClient client = APIUtility.getHttpClient();

            try {
                Request request = new Request.Builder()
                        .url(apiURL)
                        .post(formBuilder.build())
                        .build();

                Response response = client.newCall(request).execute();
                ResponseBody body = response.body();

                // Any non-2xx status counts as a connection failure, not an unexpected reply.
                // AppTest's 404 for an unanswered call ends up here.
                if (!response.isSuccessful()) {
                    Log.e(TAG, "HTTP call unsuccessful");
                    return Const.TaskResult.CONNECTION_FAILED;
                }
                else if (body == null) {
                    Log.e(TAG, "Null response body");
                    return Const.TaskResult.UNEXPECTED_RESPONSE;
                }

                // Reads the whole body as a string; a reply that is not a JSON object throws
                // JSONException, which is caught below as UNEXPECTED_RESPONSE.
                String jsonStr = body.string();
                JSONObject rootObject = new JSONObject(jsonStr);

                return handleResponse(rootObject);
            }
            catch (IOException e) {
                Log.e(TAG, "HTTP connection failed", e);
                return Const.TaskResult.CONNECTION_FAILED;
            }
            catch (JSONException e) {
                Log.e(TAG, "Failed to parse JSON in HTTP response", e);
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
        }

        @Override
        protected Const.TaskResult handleResponse(JSONObject rootObject) throws JSONException {
            // The server's error text is kept before delegating, because the superclass decides
            // the result and an ERROR_MESSAGE result needs this text to show.
            if (rootObject.has("error")) {
                message = rootObject.getString("error");
            }
            return super.handleResponse(rootObject);
        }

        @Override
        protected void onPostExecute(Const.TaskResult result) {
            super.onPostExecute(result);

            // Cleared before the view checks, so a later attempt can start even when this result
            // can't be shown.
            _loginTask = null;

            // The fragment may have detached, or its view been destroyed, while the request ran.
            if (getActivity() == null || binding == null) {
                return;
            }

            showProgress(false, binding.form, binding.loading);

            if (result == Const.TaskResult.SUCCESS) {
                // Clears the password so it doesn't stay on the form, and refreshes the main
                // navigation before moving on.
                binding.inpPassword.setText(null);
                main.refreshNav();
                moveOnToAccount();
            }
            else if (result == Const.TaskResult.ERROR_MESSAGE) {
                // Shows the server's error text when it sent one, otherwise the generic
                // unexpected-response message.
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
                // Any other result, such as MISSING_CONTEXT, is shown as an internal error.
                new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                        .setTitle(getString(R.string.error))
                        .setMessage(getString(R.string.internal_error))
                        .setPositiveButton(getString(R.string.okButton), null)
                        .show();
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled request clears state and progress without any dialog.
            _loginTask = null;
            if (binding != null) {
                showProgress(false, binding.form, binding.loading);
            }
        }
    }
}
