/*
 * Wraps the cell_post_header_card layout so callers reach its text, image, container and divider
 * children as typed fields. inflate builds the tree and hands its root to bind. bind looks up all
 * eight children by id in a fixed order and builds the binding only if every one is found. The
 * first absent child ends the search with a NullPointerException naming its id.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;

public final class CellPostHeaderCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintUser;

  @NonNull
  public final ConstraintLayout constraintWrapper;

  @NonNull
  public final ImageView imgAvatar;

  @NonNull
  public final TextView txtBody;

  @NonNull
  public final TextView txtCreated;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtUsername;

  @NonNull
  public final View vwDivider;

  /**
   * The constructor is private, so instances come only from bind, which has already checked each
   * argument for null and found every one under the same root.
   */
  private CellPostHeaderCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintUser, @NonNull ConstraintLayout constraintWrapper,
      @NonNull ImageView imgAvatar, @NonNull TextView txtBody, @NonNull TextView txtCreated,
      @NonNull TextView txtTitle, @NonNull TextView txtUsername, @NonNull View vwDivider) {
    this.rootView = rootView;
    this.constraintUser = constraintUser;
    this.constraintWrapper = constraintWrapper;
    this.imgAvatar = imgAvatar;
    this.txtBody = txtBody;
    this.txtCreated = txtCreated;
    this.txtTitle = txtTitle;
    this.txtUsername = txtUsername;
    this.vwDivider = vwDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellPostHeaderCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellPostHeaderCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root rather than parent.
    // Attaching is then done by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.cell_post_header_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellPostHeaderCardBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // Each step stores the id before its lookup, so after a break id holds exactly the id that
    // failed. For example, if txtBody is missing, id is R.id.txtBody and txtCreated, txtTitle,
    // txtUsername and vwDivider are never searched.
    missingId: {
      id = R.id.constraintUser;
      // findViewById searches rootView and all of its descendants, so these children may sit at
      // any depth, including inside constraintWrapper or constraintUser.
      ConstraintLayout constraintUser = rootView.findViewById(id);
      if (constraintUser == null) {
        break missingId;
      }

      id = R.id.constraintWrapper;
      ConstraintLayout constraintWrapper = rootView.findViewById(id);
      if (constraintWrapper == null) {
        break missingId;
      }

      id = R.id.imgAvatar;
      ImageView imgAvatar = rootView.findViewById(id);
      if (imgAvatar == null) {
        break missingId;
      }

      id = R.id.txtBody;
      TextView txtBody = rootView.findViewById(id);
      if (txtBody == null) {
        break missingId;
      }

      id = R.id.txtCreated;
      TextView txtCreated = rootView.findViewById(id);
      if (txtCreated == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txtUsername;
      TextView txtUsername = rootView.findViewById(id);
      if (txtUsername == null) {
        break missingId;
      }

      id = R.id.vwDivider;
      View vwDivider = rootView.findViewById(id);
      if (vwDivider == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the view passed to bind is not a ConstraintLayout.
      return new CellPostHeaderCardBinding((ConstraintLayout) rootView, constraintUser,
          constraintWrapper, imgAvatar, txtBody, txtCreated, txtTitle, txtUsername, vwDivider);
    }
    // getResourceName returns the package-qualified name, in the form package:id/entry, so the
    // message shows which id the tree lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
