/*
 * Shows the account registration form, checks the entered password and email on the device, then
 * posts the sign-up to the server's account API on a background AsyncTask and reports the outcome
 * in a dialog. attemptRegister validates the fields in a fixed order and stops at the first
 * failure, then hands the values to RegisterTask in a Bundle. The task makes the HTTP call in
 * doInBackground and maps every outcome to a Const.TaskResult. onPostExecute then turns that
 * result into a dialog on the main thread. The field _registerTask is shared state: while it is
 * non-null, further taps on Register do nothing.
 */
package com.jalsaza.forchildren.ui.account;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.jalsaza.forchildren.BaseFragment;
import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.app.APIUtility;
import com.jalsaza.forchildren.app.Const;
import com.jalsaza.forchildren.app.CountryUtility;
import com.jalsaza.forchildren.app.ViewUtility;
import com.jalsaza.forchildren.databinding.FragmentRegisterBinding;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends BaseFragment {

    private static final String TAG = "RegisterFragment";

    /**
     * View binding, valid only between onCreateView and onDestroyView; it is nulled on destroy so
     * the task callbacks can tell that the view is gone.
     */
    private FragmentRegisterBinding binding;

    /**
     * The running registration request, or null when none is in flight; it is set in
     * attemptRegister and cleared in both onPostExecute and onCancelled, so the button works again
     * afterwards.
     */
    private RegisterTask _registerTask = null;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Adjust the action bar
        hideActionBar();

        // Inflated without attaching to container, since the fragment framework adds the returned
        // root itself.
        binding = FragmentRegisterBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        ViewUtility.setCenteredBackground(binding.imgBg, root.getContext());

        binding.btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });

        // Looked up once here; the cancel button then pops this screen off the back stack without
        // sending any request.
        final NavController fragNav = NavHostFragment.findNavController(this);

        binding.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragNav.popBackStack();
            }
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void attemptRegister() {
        // Blocks a second submission while a request is running, so a double tap sends only one
        // account creation.
        if (_registerTask != null) {
            return;
        }

        // Reset errors.
        binding.inpFirstName.setError(null);
        binding.inpLastName.setError(null);
        binding.inpEmail.setError(null);
        binding.inpPassword.setError(null);
        binding.inpPasswordConfirm.setError(null);

        // Store values at the time of the registration attempt.
        String firstName = (binding.inpFirstName.getText() == null) ? "" : binding.inpFirstName.getText().toString();
        // getText can return null, so each field falls back to an empty string; first and last
        // name are never validated and are sent as entered, even when empty.
        String lastName = (binding.inpLastName.getText() == null) ? "" : binding.inpLastName.getText().toString();
        String email = (binding.inpEmail.getText() == null) ? "" : binding.inpEmail.getText().toString();
        String password = (binding.inpPassword.getText() == null) ? "" : binding.inpPassword.getText().toString();
        String passwordConfirm = (binding.inpPasswordConfirm.getText() == null) ? "" : binding.inpPasswordConfirm.getText().toString();

        // Check if the password was valid; an empty one is too short
        if (!LoginFragment.isPasswordValid(password)) {
            // The checks run in this order and each returns at its first failure, so only one
            // field shows an error at a time; a short password together with a blank email reports
            // only the password.
            binding.inpPassword.setError(getString(R.string.error_invalid_password));
            binding.inpPassword.requestFocus();
            return;
        }

        // Check if the passwords match
        if (!password.equals(passwordConfirm)) {
            binding.inpPassword.setError(getString(R.string.error_password_match));
            binding.inpPassword.requestFocus();
            return;
        }

        // Check if an email address was provided
        if (TextUtils.isEmpty(email)) {
            binding.inpEmail.setError(getString(R.string.error_field_required));
            binding.inpEmail.requestFocus();
            return;
        }

        // Check if the email address was valid
        if (!LoginFragment.isEmailValid(email)) {
            binding.inpEmail.setError(getString(R.string.error_invalid_email));
            binding.inpEmail.requestFocus();
            return;
        }

        // Pass the entered values to the task
        Bundle args = new Bundle();
        // These keys must match the ones read back in doInBackground.
        args.putString("first_name", firstName);
        args.putString("last_name", lastName);
        args.putString("email", email);
        args.putString("password", password);

        // The progress state is hidden again only in onPostExecute or onCancelled.
        showProgress(true, binding.form, binding.loading);
        main.hideSoftKeyboard(getView());
        _registerTask = new RegisterTask(args);
        // execute runs doInBackground off the main thread, so the network call does not block the
        // UI.
        _registerTask.execute((Void) null);
    }

    /**
     * Sends the create-account request and turns every outcome into a Const.TaskResult; message
     * carries the server's error text from handleResponse to onPostExecute.
     */
    public class RegisterTask extends AsyncTask<Void, Void, Const.TaskResult> {

        private String message;
        private final Bundle args;

        public RegisterTask(Bundle args) {
            this.args = args;
        }

        @Override
        protected Const.TaskResult doInBackground(Void... voids) {
            // Without an attached activity the server domain cannot be looked up, so the task ends
            // with MISSING_CONTEXT, which falls to the final else branch in onPostExecute.
            if (getActivity() == null) {
                return Const.TaskResult.MISSING_CONTEXT;
            }

            String apiURL = APIUtility.getServerDomain(getActivity()) + "api/account/";
            String language = prefs.getString("app_language", "");
            // FormBody needs non-null values, so a null language becomes an empty string.
            if (language == null) {
                language = "";
            }
            String country = CountryUtility.getDeviceCountry();

            // The fields go as a form-encoded POST with cmd set to create; the language comes from
            // preferences and the country from the device.
            FormBody formBody = new FormBody.Builder()
                    .add("cmd", "create")
                    .add("first_name", args.getString("first_name"))
                    .add("last_name", args.getString("last_name"))
                    .add("email", args.getString("email"))
                    .add("password", args.getString("password"))
                    .add("language", language)
                    .add("country", country)
                    .build();

            OkHttpClient client = APIUtility.getHttpClient();

            try {
                Request request = new Request.Builder()
                        .url(apiURL)
                        .post(formBody)
                        .build();

                // Execute the request and get the response
                Response response = client.newCall(request).execute();
                ResponseBody body = response.body();

                // A non-2xx status counts as a connection failure, not as a server error message;
                // only a successful response body is parsed as JSON.
                if (!response.isSuccessful()) {
                    Log.e(TAG, "HTTP call unsuccessful");
                    response.close();
                    return Const.TaskResult.CONNECTION_FAILED;
                }
                else if (body == null) {
                    Log.e(TAG, "Null response body");
                    return Const.TaskResult.UNEXPECTED_RESPONSE;
                }

                // A malformed body makes the JSONObject constructor on the next line throw
                // JSONException, which the catch below maps to UNEXPECTED_RESPONSE.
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

        /**
         * An error key wins over result, and only the presence of result is checked, not its
         * value: a body holding only a result key set to 0 gives SUCCESS, while an empty object
         * gives UNEXPECTED_RESPONSE.
         */
        protected Const.TaskResult handleResponse(JSONObject rootObject) throws JSONException {
            // Check for error
            if (rootObject.has("error")) {
                Log.w(TAG, "ERROR_MESSAGE: " + rootObject.getString("error"));
                // Kept for onPostExecute, which shows this text as the dialog message.
                message = rootObject.getString("error");
                return Const.TaskResult.ERROR_MESSAGE;
            }

            // Make sure we get a result
            if (!rootObject.has("result")) {
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }

            // If we have gotten this far, everything went successfully.
            return Const.TaskResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(Const.TaskResult result) {
            super.onPostExecute(result);

            // Cleared first so that a new attempt is possible even when the view is gone and the
            // method returns early.
            _registerTask = null;

            // The view may be gone while the fragment stays attached.
            if (getActivity() == null || binding == null) {
                return;
            }

            showProgress(false, binding.form, binding.loading);

            if (result == Const.TaskResult.SUCCESS) {
                new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                        .setTitle(getString(R.string.account_created))
                        .setMessage(getString(R.string.wait_for_email_verification))
                        .setPositiveButton(getString(R.string.okButton), null)
                        .show();

                // Leaving by popping the back stack returns the user to the screen that opened
                // registration.
                Navigation.findNavController(binding.getRoot()).popBackStack();
            }
            else if (result == Const.TaskResult.ERROR_MESSAGE) {
                // An error key with empty text falls back to the generic unexpected-response
                // message.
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
                // Any other result, such as MISSING_CONTEXT, gets the internal-error message.
                new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                        .setTitle(getString(R.string.error))
                        .setMessage(getString(R.string.internal_error))
                        .setPositiveButton(getString(R.string.okButton), null)
                        .show();
            }
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute when the task is cancelled; it resets the guard so
            // Register can be tapped again.
            _registerTask = null;
            showProgress(false, binding.form, binding.loading);
        }
    }
}
