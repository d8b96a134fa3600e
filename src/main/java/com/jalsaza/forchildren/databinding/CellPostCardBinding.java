/*
 * Binds the cell_post_card layout, a ConstraintLayout root, to seven typed child views: two
 * ConstraintLayouts, an image, three text views and a divider. inflate builds and optionally
 * attaches the tree before passing its root to bind. bind resolves each view once, so the binding
 * holds fixed references for that tree.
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

/**
 * Built only through bind, since the constructor is private, so every public field is non-null
 * whenever a binding exists.
 */
public final class CellPostCardBinding implements ViewBinding {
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
  public final TextView txtUsername;

  @NonNull
  public final View vwDivider;

  private CellPostCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintUser, @NonNull ConstraintLayout constraintWrapper,
      @NonNull ImageView imgAvatar, @NonNull TextView txtBody, @NonNull TextView txtCreated,
      @NonNull TextView txtUsername, @NonNull View vwDivider) {
    this.rootView = rootView;
    this.constraintUser = constraintUser;
    this.constraintWrapper = constraintWrapper;
    this.imgAvatar = imgAvatar;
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
  public static CellPostCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached card. The root's layout_ attributes gain LayoutParams only once a caller
    // adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellPostCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater with attachToParent false so LayoutParams fit that
    // parent. Attaching, which needs a non-null parent, happens only through the addView below.
    View root = inflater.inflate(R.layout.cell_post_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellPostCardBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Each view is checked right after its lookup. For example, if txtCreated is missing, the
    // first four checks pass and id holds txtCreated at the break, so txtUsername and vwDivider
    // are never looked up.
    missingId: {
      id = R.id.constraintUser;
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

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new CellPostCardBinding((ConstraintLayout) rootView, constraintUser, constraintWrapper,
          imgAvatar, txtBody, txtCreated, txtUsername, vwDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
