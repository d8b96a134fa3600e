/*
 * Binds the forgot-password layout to typed fields. inflate inflates the layout without attaching
 * it, adds it to the parent on request, and passes the root to bind. bind checks the six child
 * views in field order and either builds the binding with all of them or throws a
 * NullPointerException naming the first absent one.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Holds typed references to the views of R.layout.fragment_forgot_password; all six views are
 * required.
 */
public final class FragmentForgotPasswordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnSend;

  @NonNull
  public final LinearLayout form;

  @NonNull
  public final ImageView imgBg;

  @NonNull
  public final TextInputEditText inpEmail;

  @NonNull
  public final CircularProgressIndicator loading;

  /**
   * Private, so instances come only from bind, after each argument has been found non-null.
   */
  private FragmentForgotPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnCancel, @NonNull Button btnSend, @NonNull LinearLayout form,
      @NonNull ImageView imgBg, @NonNull TextInputEditText inpEmail,
      @NonNull CircularProgressIndicator loading) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSend = btnSend;
    this.form = form;
    this.imgBg = imgBg;
    this.inpEmail = inpEmail;
    this.loading = loading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left false so the inflater returns the layout's root, which is what bind
    // expects to receive.
    View root = inflater.inflate(R.layout.fragment_forgot_password, parent, false);
    // attachToParent true needs a non-null parent, since it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForgotPasswordBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up so that a break leaves it pointing at the missing view.
    int id;
    // Any missing view breaks out of this block, skipping the return and reaching the throw.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnSend;
      Button btnSend = rootView.findViewById(id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.form;
      LinearLayout form = rootView.findViewById(id);
      if (form == null) {
        break missingId;
      }

      id = R.id.imgBg;
      ImageView imgBg = rootView.findViewById(id);
      if (imgBg == null) {
        break missingId;
      }

      // Typed as TextInputEditText, so the view under this ID must be of that class.
      id = R.id.inpEmail;
      TextInputEditText inpEmail = rootView.findViewById(id);
      if (inpEmail == null) {
        break missingId;
      }

      id = R.id.loading;
      CircularProgressIndicator loading = rootView.findViewById(id);
      if (loading == null) {
        break missingId;
      }

      // The cast assumes the root of fragment_forgot_password is a ConstraintLayout.
      return new FragmentForgotPasswordBinding((ConstraintLayout) rootView, btnCancel, btnSend,
          form, imgBg, inpEmail, loading);
    }
    // Turns the numeric ID into its resource name, so the exception names the missing view rather
    // than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
