/*
 * Wraps the cell_post_footer_card layout so callers reach its comment input as a typed field. Both
 * inflate methods build the view tree and pass its root to bind, which finds the one required
 * child by id or throws a NullPointerException naming the missing id. bind also works on a tree
 * that was inflated some other way.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;
import com.google.android.material.textfield.TextInputEditText;

public final class CellPostFooterCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText inpComment;

  private CellPostFooterCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText inpComment) {
    this.rootView = rootView;
    this.inpComment = inpComment;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellPostFooterCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellPostFooterCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own top view rather than parent,
    // which is the view bind needs. parent still supplies the layout parameters. A null parent
    // with attachToParent true makes addView throw.
    View root = inflater.inflate(R.layout.cell_post_footer_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellPostFooterCardBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.inpComment;
      TextInputEditText inpComment = rootView.findViewById(id);
      if (inpComment == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root handed to bind is not a ConstraintLayout.
      return new CellPostFooterCardBinding((ConstraintLayout) rootView, inpComment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
