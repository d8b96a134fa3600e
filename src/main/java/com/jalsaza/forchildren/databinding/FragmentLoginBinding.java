/*
 * Collects the views of the login layout into one object with a typed field per widget, so callers
 * reach each button, input, image, progress indicator and label without looking them up. Callers
 * either inflate the layout through one of the two inflate methods, which both end in bind, or
 * pass an already inflated root straight to bind. bind looks up every required id under the root.
 * At the first id it cannot find, it throws with that view's resource name instead of building a
 * half-filled object. Once built, the fields never change.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;

public final class FragmentLoginBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as the ConstraintLayout that
   * bind casts the root to.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnFacebook;

  @NonNull
  public final Button btnForgotPassword;

  @NonNull
  public final Button btnGoogle;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final Button btnPrivacy;

  @NonNull
  public final Button btnRegister;

  @NonNull
  public final Button btnServer;

  @NonNull
  public final LinearLayout form;

  @NonNull
  public final ImageView imgAvatar;

  @NonNull
  public final ImageView imgBg;

  @NonNull
  public final TextInputEditText inpEmail;

  @NonNull
  public final TextInputEditText inpPassword;

  @NonNull
  public final CircularProgressIndicator loading;

  @NonNull
  public final TextView txtVersion;

  /**
   * Private, so instances come only from bind, which has already checked that every view is
   * present; each argument is stored as given in a final field.
   */
  private FragmentLoginBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnFacebook,
      @NonNull Button btnForgotPassword, @NonNull Button btnGoogle, @NonNull Button btnLogin,
      @NonNull Button btnPrivacy, @NonNull Button btnRegister, @NonNull Button btnServer,
      @NonNull LinearLayout form, @NonNull ImageView imgAvatar, @NonNull ImageView imgBg,
      @NonNull TextInputEditText inpEmail, @NonNull TextInputEditText inpPassword,
      @NonNull CircularProgressIndicator loading, @NonNull TextView txtVersion) {
    this.rootView = rootView;
    this.btnFacebook = btnFacebook;
    this.btnForgotPassword = btnForgotPassword;
    this.btnGoogle = btnGoogle;
    this.btnLogin = btnLogin;
    this.btnPrivacy = btnPrivacy;
    this.btnRegister = btnRegister;
    this.btnServer = btnServer;
    this.form = form;
    this.imgAvatar = imgAvatar;
    this.imgBg = imgBg;
    this.inpEmail = inpEmail;
    this.inpPassword = inpPassword;
    this.loading = loading;
    this.txtVersion = txtVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root is not added to any view group
    // here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching is
    // always false here and is done by hand below, so the same bind call serves both cases.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    // When attachToParent is true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // Holds the id of the view being looked up; it is set before each findViewById, so after a
    // break it still names the view that was missing.
    int id;
    // Each lookup breaks out of this labeled block on null, skipping the constructor and falling
    // through to the throw below. Lookups run in field order, so only the first missing view is
    // reported: if btnFacebook and btnForgotPassword are found but btnGoogle is not, id equals
    // R.id.btnGoogle at the break and the later ids are never checked.
    missingId: {
      id = R.id.btnFacebook;
      Button btnFacebook = rootView.findViewById(id);
      if (btnFacebook == null) {
        break missingId;
      }

      id = R.id.btnForgotPassword;
      Button btnForgotPassword = rootView.findViewById(id);
      if (btnForgotPassword == null) {
        break missingId;
      }

      id = R.id.btnGoogle;
      Button btnGoogle = rootView.findViewById(id);
      if (btnGoogle == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      Button btnLogin = rootView.findViewById(id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btnPrivacy;
      Button btnPrivacy = rootView.findViewById(id);
      if (btnPrivacy == null) {
        break missingId;
      }

      id = R.id.btnRegister;
      Button btnRegister = rootView.findViewById(id);
      if (btnRegister == null) {
        break missingId;
      }

      id = R.id.btnServer;
      Button btnServer = rootView.findViewById(id);
      if (btnServer == null) {
        break missingId;
      }

      id = R.id.form;
      LinearLayout form = rootView.findViewById(id);
      if (form == null) {
        break missingId;
      }

      id = R.id.imgAvatar;
      ImageView imgAvatar = rootView.findViewById(id);
      if (imgAvatar == null) {
        break missingId;
      }

      id = R.id.imgBg;
      ImageView imgBg = rootView.findViewById(id);
      if (imgBg == null) {
        break missingId;
      }

      id = R.id.inpEmail;
      TextInputEditText inpEmail = rootView.findViewById(id);
      if (inpEmail == null) {
        break missingId;
      }

      id = R.id.inpPassword;
      TextInputEditText inpPassword = rootView.findViewById(id);
      if (inpPassword == null) {
        break missingId;
      }

      id = R.id.loading;
      CircularProgressIndicator loading = rootView.findViewById(id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.txtVersion;
      TextView txtVersion = rootView.findViewById(id);
      if (txtVersion == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded; the cast assumes the layout root is a
      // ConstraintLayout and throws ClassCastException otherwise.
      return new FragmentLoginBinding((ConstraintLayout) rootView, btnFacebook, btnForgotPassword,
          btnGoogle, btnLogin, btnPrivacy, btnRegister, btnServer, form, imgAvatar, imgBg, inpEmail,
          inpPassword, loading, txtVersion);
    }
    // Turns the numeric id into its full resource name, so the error identifies the view by name
    // rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null keeps the @NonNull contract of bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
