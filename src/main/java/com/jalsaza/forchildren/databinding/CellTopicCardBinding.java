/*
 * Wraps the cell_topic_card layout so callers reach its containers, two LinearLayouts, badge
 * image, post, title, updated and view texts, and divider as typed fields. inflate builds the view
 * tree and hands the root to bind. bind looks up the ten children by id in a fixed order and
 * constructs the binding only if all ten are found. The first missing one stops the search with a
 * NullPointerException that names its id.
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

public final class CellTopicCardBinding implements ViewBinding {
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
  public final TextView txtUpdated;

  @NonNull
  public final TextView txtViews;

  @NonNull
  public final View vwDivider;

  /**
   * The constructor is private, so instances come only from bind, which has null-checked every
   * view it passes in.
   */
  private CellTopicCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintCounts, @NonNull ConstraintLayout constraintWrapper,
      @NonNull ImageView imgBadge, @NonNull LinearLayout linPosts,
      @NonNull LinearLayout linTopics, @NonNull TextView txtPosts, @NonNull TextView txtTitle,
      @NonNull TextView txtUpdated, @NonNull TextView txtViews, @NonNull View vwDivider) {
    this.rootView = rootView;
    this.constraintCounts = constraintCounts;
    this.constraintWrapper = constraintWrapper;
    this.imgBadge = imgBadge;
    this.linPosts = linPosts;
    this.linTopics = linTopics;
    this.txtPosts = txtPosts;
    this.txtTitle = txtTitle;
    this.txtUpdated = txtUpdated;
    this.txtViews = txtViews;
    this.vwDivider = vwDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellTopicCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellTopicCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout root, not parent, which is what bind
    // expects. parent is still used for layout parameters. Attaching afterwards requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.cell_topic_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellTopicCardBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // Each lookup first stores its id, so on a break id is the failing one. For example, if
    // linTopics is absent, the message names R.id.linTopics, and txtPosts through vwDivider are
    // never looked up.
    missingId: {
      id = R.id.constraintCounts;
      // findViewById searches the root and every descendant, so these children can be nested
      // inside constraintWrapper or constraintCounts.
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

      id = R.id.txtUpdated;
      TextView txtUpdated = rootView.findViewById(id);
      if (txtUpdated == null) {
        break missingId;
      }

      id = R.id.txtViews;
      TextView txtViews = rootView.findViewById(id);
      if (txtViews == null) {
        break missingId;
      }

      id = R.id.vwDivider;
      View vwDivider = rootView.findViewById(id);
      if (vwDivider == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a ConstraintLayout.
      return new CellTopicCardBinding((ConstraintLayout) rootView, constraintCounts,
          constraintWrapper, imgBadge, linPosts, linTopics, txtPosts, txtTitle, txtUpdated,
          txtViews, vwDivider);
    }
    // getResourceName gives the package:id/entry form of the id, so the exception text points to
    // the view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
