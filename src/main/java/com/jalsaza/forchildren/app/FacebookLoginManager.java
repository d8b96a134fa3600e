/*
 * Drives a Facebook login on behalf of a Fragment and reports the outcome to that Fragment through
 * FacebookLoginListener. The constructor registers an SDK callback, doFBLogin starts the login,
 * and the hosting Fragment must pass its activity results to processFBActivityResult so the
 * CallbackManager can dispatch them. On success the token fields are filled and getUserInfo
 * fetches name and email asynchronously before calling onFaceBookLogin. Cancel and error go
 * straight to the listener.
 */
package com.jalsaza.forchildren.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.microsoft.appcenter.crashes.Crashes;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class FacebookLoginManager {
    private final String TAG = "FacebookLoginManager";
    private final CallbackManager mCallbackManager;
    private final FacebookLoginListener mListener;
    private AccessToken mToken;

    public String accessToken;
    public Date tokenExpires;
    public String userId;
    public String email;
    public String name;

    /**
     * The listener must be a Fragment, because it is cast to Fragment here for the SDK context and
     * again in doFBLogin; any other type throws ClassCastException.
     */
    public FacebookLoginManager(FacebookLoginListener listener) {
        mListener = listener;
        FacebookSdk.sdkInitialize(((Fragment)mListener).getContext());

        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The token is kept in mToken because getUserInfo builds its Graph request
                        // from it; the public fields copy its string, expiry and user id for the
                        // listener call.
                        mToken = loginResult.getAccessToken();
                        accessToken = mToken.getToken();
                        tokenExpires = mToken.getExpires();
                        userId = mToken.getUserId();
                        getUserInfo();
                    }

                    @Override
                    public void onCancel() {
                        mListener.onFaceBookCancel();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.e(TAG, "Facebook Login Exception", error);
                        mListener.onFaceBookError(error);
                    }
                });
    }

    /**
     * Needs mToken from a successful login. The callback runs after this method returns, so email
     * and name are only set once onCompleted fires.
     */
    public void getUserInfo() {
        final GraphRequest request = GraphRequest.newMeRequest(mToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(final JSONObject object, GraphResponse response) {
                        // If the response lacks email or name, getString throws. The error is
                        // logged and sent to App Center with the raw response, and the login is
                        // still reported, with null name and email.
                        try {
                            email = object.getString("email");
                            name = object.getString("name");
                            mListener.onFaceBookLogin(accessToken, tokenExpires.toString(), userId,
                                    name, email);
                        }
                        catch (Exception e) {
                            Log.e(TAG, "getUserInfo", e);
                            Crashes.trackError(e, new HashMap<String, String>() {{
                                    put("object", object.toString());
                                }},
                                null);
                            mListener.onFaceBookLogin(accessToken, tokenExpires.toString(), userId,
                                    null, null);
                        }
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Without this call from the hosting Fragment's onActivityResult, none of the three callbacks
     * registered in the constructor fire.
     */
    public void processFBActivityResult(int requestCode, int responseCode, Intent intent) {
        mCallbackManager.onActivityResult(requestCode, responseCode, intent);
    }

    /**
     * The email permission is what lets getUserInfo read the email field.
     */
    public void doFBLogin() {
        LoginManager.getInstance().logInWithReadPermissions((Fragment)mListener, Arrays.asList(
                "public_profile", "email"));
    }

    public interface FacebookLoginListener {
        void onFaceBookLogin(String accessToken, String tokenExpires, String userId, String name,
                             String email);
        void onFaceBookCancel();
        void onFaceBookError(FacebookException error);
    }
}
