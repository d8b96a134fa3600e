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
import com.jalsaza.forchildren.app.ViewUtility;
import com.jalsaza.forchildren.databinding.FragmentForgotPasswordBinding;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets a user enter in the email of their account so it can reset their password
 */
public class ForgotPasswordFragment extends BaseFragment {
	private static final String TAG = "ForgotPasswordFragment";

	private FragmentForgotPasswordBinding binding;
	private ForgotPasswordTask _forgotPasswordTask = null;

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState
	) {
		hideActionBar();
		binding = FragmentForgotPasswordBinding.inflate(inflater, container, false);
		View root = binding.getRoot();

		// Set the image background
		ViewUtility.setCenteredBackground(binding.imgBg, root.getContext());

		// Set up the password reset form
		binding.btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptForgotPassword();
			}
		});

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

	// ================== ATTEMPT FORGOT PASSWORD TASK EXECUTION ==========================
	/**
	 * Attempts to call the server to perform password reset for the provided email.
	 * If there are form errors it will show them, otherwise it will perform the call to the server.
	 */
	private void attemptForgotPassword() {
		// A non-null task means a request is already in flight, so repeated taps on Send are
		// ignored until onPostExecute or onCancelled clears the field.
		if (_forgotPasswordTask != null) {
			return;
		}

		// Reset errors.
		binding.inpEmail.setError(null);

		// Store values at the time of the reset attempt.
		String email = binding.inpEmail.getText() == null ? "" : binding.inpEmail.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check for a valid email address
		if (TextUtils.isEmpty(email)) {
			binding.inpEmail.setError(getString(R.string.error_field_required));
			focusView = binding.inpEmail;
			cancel = true;
		} else if (!LoginFragment.isEmailValid(email)) {
			binding.inpEmail.setError(getString(R.string.error_invalid_email));
			focusView = binding.inpEmail;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt the reset and focus the
			// form field with an error.
			focusView.requestFocus();
		} else {
			Bundle args = new Bundle();
			// The email is passed through a Bundle so the background thread uses the value
			// captured at submit time, not the live text field.
			args.putString("email", email);

			// Show a progress spinner, and kick off a background task to
			// perform the password reset request.
			showProgress(true, binding.form, binding.loading);
			// main is the hosting activity held by BaseFragment; the keyboard is hidden so the
			// progress spinner is not covered.
			main.hideSoftKeyboard(getView());

			_forgotPasswordTask = new ForgotPasswordTask(args);
			_forgotPasswordTask.execute((Void) null);
		}
	}

	/**
	 * Represents an asynchronous password reset task used to reset the user's password.
	 * Calls the server at the specified address, parses the JSON returned by the server,
	 * and shows the result to the user.
	 */
	public class ForgotPasswordTask extends AsyncTask<Void, Void, Const.TaskResult> {

		private final Bundle args;
		private String message;

		/**
		 * args must hold the "email" string that was validated in attemptForgotPassword; it is
		 * sent unchanged as the form field.
		 */
		public ForgotPasswordTask(Bundle args) {
			this.args = args;
		}

		@Override
		protected Const.TaskResult doInBackground(Void... params) {
			// Check that the fragment is still attached to an activity
			if (getActivity() == null) {
				// getActivity() is checked once here; the same call on the next line still needs
				// the fragment attached when it runs.
				return Const.TaskResult.MISSING_CONTEXT;
			}

			// Initialize HTTP request
			String url = APIUtility.getServerDomain(getActivity()) + "api/account/";
			FormBody data = new FormBody.Builder()
					.add("cmd", "reset_password")
					.add("email", args.getString("email"))
					.build();
			OkHttpClient client = APIUtility.getHttpClient();

			try {
				Response response = client.newCall(
						new Request.Builder()
								.url(url)
								.post(data)
								.build()
				).execute();
				ResponseBody body = response.body();
				// Only 2xx statuses are parsed; any other status is reported as a connection
				// failure, whatever its body says.
				if (response.isSuccessful()) {
					if (body == null) {
						Log.e(TAG, "Null response body");
						return Const.TaskResult.UNEXPECTED_RESPONSE;
					}

					// Grab JSON string
					String contents = body.string();

					// Parse JSON string
					JSONObject jsonResponse = new JSONObject(contents);
					return handleResponse(jsonResponse);
				} else {
					Log.e(TAG,"HTTP call unsuccessful");
					response.close();
					return Const.TaskResult.CONNECTION_FAILED;
				}
			} catch (IOException ex) {
				Log.e(TAG,"HTTP connection failed", ex);
				return Const.TaskResult.CONNECTION_FAILED;
			} catch (JSONException ex) {
				Log.e(TAG,"Failed to parse JSON in HTTP response", ex);
				return Const.TaskResult.UNEXPECTED_RESPONSE;
			}
		}

		/**
		 * An "error" key takes priority over "result"; a body with neither counts as
		 * UNEXPECTED_RESPONSE. The text of the error is kept in message for onPostExecute.
		 */
		protected Const.TaskResult handleResponse(JSONObject response) throws JSONException {
			if (response.has("error")) {
				Log.w(TAG,"ERROR_MESSAGE: " + response.getString("error"));
				message = response.getString("error");
				return Const.TaskResult.ERROR_MESSAGE;
			} else if (response.has("result")) {
				return Const.TaskResult.SUCCESS;
			} else {
				return Const.TaskResult.UNEXPECTED_RESPONSE;
			}
		}

		@Override
		protected void onPostExecute(final Const.TaskResult result) {
			super.onPostExecute(result);
			// Cleared before the attachment check so a later attempt is allowed even when the
			// result arrives after the view was destroyed.
			_forgotPasswordTask = null;

			// Check if the activity and the view are still connected
			if (getActivity() == null || binding == null) {
				return;
			}

			// Close progress spinner
			showProgress(false, binding.form, binding.loading);

			// Decide what to do based on the result
			if (result == Const.TaskResult.SUCCESS) {
				// Successful reset, so notify the user
				binding.inpEmail.setText(null);
				new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
						.setTitle(getString(R.string.email_sent))
						.setMessage(getString(R.string.sent_password_reset))
						.setPositiveButton(getString(R.string.okButton), null)
						.show();
				// The dialog is shown before leaving this screen; it is built on the activity
				// context, so popping the fragment does not dismiss it.
				Navigation.findNavController(binding.getRoot()).popBackStack();
			} else if (result == Const.TaskResult.ERROR_MESSAGE) {
				// 'error' key returned by the server
				if (!TextUtils.isEmpty(message)) {
					new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
							.setTitle(getString(R.string.error))
							.setMessage(message)
							.setPositiveButton(getString(R.string.okButton), null)
							.show();
				} else {
					new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
							.setTitle(getString(R.string.error))
							.setMessage(getString(R.string.login_unexpected_response))
							.setPositiveButton(getString(R.string.okButton), null)
							.show();
				}
			} else if (result == Const.TaskResult.CONNECTION_FAILED) {
				// Failed to perform the HTTP call correctly, so assume a bad connection/URL
				new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
						.setTitle(getString(R.string.error))
						.setMessage(getString(R.string.login_connection_failed))
						.setPositiveButton(getString(R.string.okButton), null)
						.show();
			} else if (result == Const.TaskResult.UNEXPECTED_RESPONSE) {
				// Server returned an unexpected body
				new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
						.setTitle(getString(R.string.error))
						.setMessage(getString(R.string.login_unexpected_response))
						.setPositiveButton(getString(R.string.okButton), null)
						.show();
			} else {
				new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
						.setTitle(getString(R.string.error))
						.setMessage(getString(R.string.internal_error))
						.setPositiveButton(getString(R.string.okButton), null)
						.show();
			}
		}

		@Override
		protected void onCancelled() {
			_forgotPasswordTask = null;
			// Unlike onPostExecute, this does not check binding, so it relies on cancellation
			// happening while the view still exists.
			showProgress(false, binding.form, binding.loading);
		}
	}
}
