/*
 * Holds typed references to the thirteen required child views of the fragment_account layout and
 * to its ConstraintLayout root, so callers read fields instead of repeating lookups. Both inflate
 * overloads build the view tree from R.layout.fragment_account and pass it to bind, which can also
 * be called directly on a tree that is already inflated. bind either returns a fully populated
 * instance or throws, so every field of an existing instance is non-null. Instances share no state
 * and keep only the references given to the constructor.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;

public final class FragmentAccountBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnLogout;

  @NonNull
  public final Button btnPrivacy;

  @NonNull
  public final MaterialButton btnUpdate;

  @NonNull
  public final LinearLayout form;

  @NonNull
  public final ImageView imgAvatar;

  @NonNull
  public final ImageView imgBg;

  @NonNull
  public final TextInputEditText inpEmail;

  @NonNull
  public final TextInputEditText inpFirstName;

  @NonNull
  public final TextInputEditText inpLastName;

  @NonNull
  public final TextInputEditText inpPassword;

  @NonNull
  public final CircularProgressIndicator loading;

  @NonNull
  public final AutoCompleteTextView selectServer;

  @NonNull
  public final TextView txtVersion;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private FragmentAccountBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnLogout,
      @NonNull Button btnPrivacy, @NonNull MaterialButton btnUpdate, @NonNull LinearLayout form,
      @NonNull ImageView imgAvatar, @NonNull ImageView imgBg, @NonNull TextInputEditText inpEmail,
      @NonNull TextInputEditText inpFirstName, @NonNull TextInputEditText inpLastName,
      @NonNull TextInputEditText inpPassword, @NonNull CircularProgressIndicator loading,
      @NonNull AutoCompleteTextView selectServer, @NonNull TextView txtVersion) {
    this.rootView = rootView;
    this.btnLogout = btnLogout;
    this.btnPrivacy = btnPrivacy;
    this.btnUpdate = btnUpdate;
    this.form = form;
    this.imgAvatar = imgAvatar;
    this.imgBg = imgBg;
    this.inpEmail = inpEmail;
    this.inpFirstName = inpFirstName;
    this.inpLastName = inpLastName;
    this.inpPassword = inpPassword;
    this.loading = loading;
    this.selectServer = selectServer;
    this.txtVersion = txtVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent: the root gets no parent-derived layout params and is not attached
    // anywhere, so the caller must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the inflated root rather than the parent, which
    // is what bind needs; a given parent still supplies layout params for the root.
    View root = inflater.inflate(R.layout.fragment_account, parent, false);
    // Attachment is done by hand afterwards; a true flag with a null parent fails here with a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountBinding bind(@NonNull View rootView) {
    // Set just before each lookup so that, after a break, it still names the first view that was
    // not found.
    int id;
    // Each break jumps past the return to the error path below; the block ends normally only by
    // returning once all thirteen views are found.
    missingId: {
      id = R.id.btnLogout;
      // findViewById also matches rootView itself and searches all its descendants, returning null
      // when no view in the tree has that id.
      Button btnLogout = rootView.findViewById(id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnPrivacy;
      Button btnPrivacy = rootView.findViewById(id);
      if (btnPrivacy == null) {
        break missingId;
      }

      id = R.id.btnUpdate;
      MaterialButton btnUpdate = rootView.findViewById(id);
      if (btnUpdate == null) {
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

      id = R.id.inpFirstName;
      TextInputEditText inpFirstName = rootView.findViewById(id);
      if (inpFirstName == null) {
        break missingId;
      }

      id = R.id.inpLastName;
      TextInputEditText inpLastName = rootView.findViewById(id);
      if (inpLastName == null) {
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

      id = R.id.selectServer;
      AutoCompleteTextView selectServer = rootView.findViewById(id);
      if (selectServer == null) {
        break missingId;
      }

      id = R.id.txtVersion;
      TextView txtVersion = rootView.findViewById(id);
      if (txtVersion == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type raises
      // ClassCastException here, after all lookups have succeeded.
      return new FragmentAccountBinding((ConstraintLayout) rootView, btnLogout, btnPrivacy,
          btnUpdate, form, imgAvatar, imgBg, inpEmail, inpFirstName, inpLastName, inpPassword,
          loading, selectServer, txtVersion);
    }
    // Reached only by a break. For example, if btnLogout and btnPrivacy are found but btnUpdate is
    // not, id still holds R.id.btnUpdate, so the message names that entry in the resource's full
    // package:type/entry form. The label and this local can share a name because Java keeps labels
    // in a separate namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
