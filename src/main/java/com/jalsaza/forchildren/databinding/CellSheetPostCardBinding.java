/*
 * Wraps the cell_sheet_post_card layout so callers reach its containers, avatar and badge images,
 * body, created and username texts, and divider as typed fields. inflate builds the tree and
 * passes its root to bind. bind searches the eight children by id in order and constructs the
 * binding only when all are present. Otherwise it throws a NullPointerException naming the first
 * id it could not find.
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

public final class CellSheetPostCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintUser;

  @NonNull
  public final ConstraintLayout constraintWrapper;

  @NonNull
  public final ImageView imgAvatar;

  @NonNull
  public final ImageView imgBadge;

  @NonNull
  public final TextView txtBody;

  @NonNull
  public final TextView txtCreated;

  @NonNull
  public final TextView txtUsername;

  @NonNull
  public final View vwDivider;

  /**
   * The constructor is private, so every instance comes from bind, after each view has been found
   * and null-checked under one root.
   */
  private CellSheetPostCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintUser, @NonNull ConstraintLayout constraintWrapper,
      @NonNull ImageView imgAvatar, @NonNull ImageView imgBadge, @NonNull TextView txtBody,
      @NonNull TextView txtCreated, @NonNull TextView txtUsername, @NonNull View vwDivider) {
    this.rootView = rootView;
    this.constraintUser = constraintUser;
    this.constraintWrapper = constraintWrapper;
    this.imgAvatar = imgAvatar;
    this.imgBadge = imgBadge;
    this.txtBody = txtBody;
    this.txtCreated = txtCreated;
    this.txtUsername = txtUsername;
    this.vwDivider = vwDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellSheetPostCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellSheetPostCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root rather than parent. Any attaching
    // happens afterwards through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.cell_sheet_post_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellSheetPostCardBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // id is reassigned before every lookup, so a break leaves it holding the failed id. For
    // example, a layout without imgBadge reports R.id.imgBadge, and txtBody onward are skipped.
    missingId: {
      id = R.id.constraintUser;
      // findViewById matches the root or any descendant, so a child nested inside
      // constraintWrapper or constraintUser is still found.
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

      id = R.id.imgBadge;
      ImageView imgBadge = rootView.findViewById(id);
      if (imgBadge == null) {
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

      // The cast throws ClassCastException if the view given to bind is not a ConstraintLayout.
      return new CellSheetPostCardBinding((ConstraintLayout) rootView, constraintUser,
          constraintWrapper, imgAvatar, imgBadge, txtBody, txtCreated, txtUsername, vwDivider);
    }
    // The resource name is in package:id/entry form, so the exception text names the missing id
    // rather than its raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
