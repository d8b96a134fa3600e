/*
 * Binds the views of the activity_landing layout to typed fields. inflate builds the layout and
 * passes its root to bind, which finds each required view by id and throws a NullPointerException
 * naming the first one it cannot find. The root must be a ConstraintLayout, because bind casts it
 * to one.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;

public final class ActivityLandingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final Button btnPrivacy;

  @NonNull
  public final ImageView imgBg;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final AutoCompleteTextView selectServer;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private ActivityLandingBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnConfirm,
      @NonNull Button btnPrivacy, @NonNull ImageView imgBg, @NonNull ImageView imgLogo,
      @NonNull AutoCompleteTextView selectServer) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnPrivacy = btnPrivacy;
    this.imgBg = imgBg;
    this.imgLogo = imgLogo;
    this.selectServer = selectServer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLandingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLandingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is never attached during inflation; a parent passed here only supplies layout
    // params. Passing attachToParent true with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.activity_landing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLandingBinding bind(@NonNull View rootView) {
    // Leaves the labelled block with the id of the first missing view
    int id;
    missingId: {
      // Lookups run in this order; if btnConfirm is found but btnPrivacy is not, id still holds
      // R.id.btnPrivacy at the break, and the message names it.
      id = R.id.btnConfirm;
      Button btnConfirm = rootView.findViewById(id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btnPrivacy;
      Button btnPrivacy = rootView.findViewById(id);
      if (btnPrivacy == null) {
        break missingId;
      }

      id = R.id.imgBg;
      ImageView imgBg = rootView.findViewById(id);
      if (imgBg == null) {
        break missingId;
      }

      id = R.id.imgLogo;
      ImageView imgLogo = rootView.findViewById(id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.selectServer;
      AutoCompleteTextView selectServer = rootView.findViewById(id);
      if (selectServer == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here, not the missing-view message.
      return new ActivityLandingBinding((ConstraintLayout) rootView, btnConfirm, btnPrivacy, imgBg,
          imgLogo, selectServer);
    }
    // getResourceName returns the full package:type/entry name, which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
