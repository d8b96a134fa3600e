/*
 * Binds the cell_forum_card layout, whose root is a ConstraintLayout, to ten typed child views:
 * two ConstraintLayouts, an image, two LinearLayouts, four text views and a divider. inflate
 * creates the tree, optionally attaches it, then passes the root to bind. bind can also be called
 * on a tree inflated elsewhere. It resolves every field once, so the binding stays tied to that
 * one view tree.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;

public final class CellForumCardBinding implements ViewBinding {
  /**
   * Root of the card, held apart from constraintWrapper and constraintCounts, which bind looks up
   * by id.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintCounts;

  @NonNull
  public final ConstraintLayout constraintWrapper;

  @NonNull
  public final ImageView imgBadge;

  @NonNull
  public final LinearLayout linPosts;

  @NonNull
  public final LinearLayout linTopics;

  @NonNull
  public final TextView txtPosts;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtTopics;

  @NonNull
  public final TextView txtUpdated;

  @NonNull
  public final View vwDivider;

  private CellForumCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintCounts, @NonNull ConstraintLayout constraintWrapper,
      @NonNull ImageView imgBadge, @NonNull LinearLayout linPosts, @NonNull LinearLayout linTopics,
      @NonNull TextView txtPosts, @NonNull TextView txtTitle, @NonNull TextView txtTopics,
      @NonNull TextView txtUpdated, @NonNull View vwDivider) {
    this.rootView = rootView;
    this.constraintCounts = constraintCounts;
    this.constraintWrapper = constraintWrapper;
    this.imgBadge = imgBadge;
    this.linPosts = linPosts;
    this.linTopics = linTopics;
    this.txtPosts = txtPosts;
    this.txtTitle = txtTitle;
    this.txtTopics = txtTopics;
    this.txtUpdated = txtUpdated;
    this.vwDivider = vwDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellForumCardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes produce no LayoutParams until the
    // caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellForumCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToParent false gives the root LayoutParams for that parent
    // type, while attaching waits for addView. A true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.cell_forum_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellForumCardBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Lookups follow the field order and stop at the first null. For example, a layout without
    // linTopics passes constraintCounts, constraintWrapper, imgBadge and linPosts, then breaks at
    // linTopics, and the message names linTopics. txtPosts and the later views are never looked
    // up.
    missingId: {
      id = R.id.constraintCounts;
      ConstraintLayout constraintCounts = rootView.findViewById(id);
      if (constraintCounts == null) {
        break missingId;
      }

      id = R.id.constraintWrapper;
      ConstraintLayout constraintWrapper = rootView.findViewById(id);
      if (constraintWrapper == null) {
        break missingId;
      }

      id = R.id.imgBadge;
      ImageView imgBadge = rootView.findViewById(id);
      if (imgBadge == null) {
        break missingId;
      }

      id = R.id.linPosts;
      LinearLayout linPosts = rootView.findViewById(id);
      if (linPosts == null) {
        break missingId;
      }

      id = R.id.linTopics;
      LinearLayout linTopics = rootView.findViewById(id);
      if (linTopics == null) {
        break missingId;
      }

      id = R.id.txtPosts;
      TextView txtPosts = rootView.findViewById(id);
      if (txtPosts == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txtTopics;
      TextView txtTopics = rootView.findViewById(id);
      if (txtTopics == null) {
        break missingId;
      }

      id = R.id.txtUpdated;
      TextView txtUpdated = rootView.findViewById(id);
      if (txtUpdated == null) {
        break missingId;
      }

      id = R.id.vwDivider;
      View vwDivider = rootView.findViewById(id);
      if (vwDivider == null) {
        break missingId;
      }

      // Reached only when all ten views were found. The cast throws ClassCastException if the root
      // is not a ConstraintLayout.
      return new CellForumCardBinding((ConstraintLayout) rootView, constraintCounts,
          constraintWrapper, imgBadge, linPosts, linTopics, txtPosts, txtTitle, txtTopics,
          txtUpdated, vwDivider);
    }
    // getResourceName converts the numeric id to its package:type/entry name so the message
    // identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
