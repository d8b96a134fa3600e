/*
 * Wraps the cell_download_course_card layout so callers reach its views through typed final fields
 * instead of repeated findViewById calls. Either inflate overload builds the view tree, optionally
 * adds it to a parent, and hands the root to bind. bind can also wrap a view tree inflated
 * elsewhere. bind resolves every required view once, so a binding holds fixed references for the
 * life of the tree it wraps.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;

public final class CellDownloadCourseCardBinding implements ViewBinding {
  /**
   * Root of the inflated card. It is a RelativeLayout because bind casts the given root to that
   * type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout constraintWrapper;

  @NonNull
  public final ImageView imgCompletionBadge;

  @NonNull
  public final ImageView imgItem;

  @NonNull
  public final ConstraintLayout tt;

  @NonNull
  public final TextView txtCompleted;

  @NonNull
  public final TextView txtLastAccessed;

  @NonNull
  public final TextView txtSize;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final View vwDivider;

  private CellDownloadCourseCardBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout constraintWrapper, @NonNull ImageView imgCompletionBadge,
      @NonNull ImageView imgItem, @NonNull ConstraintLayout tt, @NonNull TextView txtCompleted,
      @NonNull TextView txtLastAccessed, @NonNull TextView txtSize, @NonNull TextView txtTitle,
      @NonNull View vwDivider) {
    this.rootView = rootView;
    this.constraintWrapper = constraintWrapper;
    this.imgCompletionBadge = imgCompletionBadge;
    this.imgItem = imgItem;
    this.tt = tt;
    this.txtCompleted = txtCompleted;
    this.txtLastAccessed = txtLastAccessed;
    this.txtSize = txtSize;
    this.txtTitle = txtTitle;
    this.vwDivider = vwDivider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellDownloadCourseCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root's layout_ attributes are not turned
    // into LayoutParams until a caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellDownloadCourseCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToParent false so the inflater can build LayoutParams suited
    // to that parent while leaving the attaching to the next step. attachToParent true needs a
    // non-null parent, because addView is then called on it.
    View root = inflater.inflate(R.layout.cell_download_course_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellDownloadCourseCardBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Each lookup is checked as soon as it is made, and the first null breaks out of the labelled
    // block with id still naming that view, so only the first missing view is reported. For
    // example, a layout lacking txtSize passes the first six lookups, breaks at txtSize, and the
    // message names txtSize.
    missingId: {
      id = R.id.constraintWrapper;
      ConstraintLayout constraintWrapper = rootView.findViewById(id);
      if (constraintWrapper == null) {
        break missingId;
      }

      id = R.id.imgCompletionBadge;
      ImageView imgCompletionBadge = rootView.findViewById(id);
      if (imgCompletionBadge == null) {
        break missingId;
      }

      id = R.id.imgItem;
      ImageView imgItem = rootView.findViewById(id);
      if (imgItem == null) {
        break missingId;
      }

      id = R.id.tt;
      ConstraintLayout tt = rootView.findViewById(id);
      if (tt == null) {
        break missingId;
      }

      id = R.id.txtCompleted;
      TextView txtCompleted = rootView.findViewById(id);
      if (txtCompleted == null) {
        break missingId;
      }

      id = R.id.txtLastAccessed;
      TextView txtLastAccessed = rootView.findViewById(id);
      if (txtLastAccessed == null) {
        break missingId;
      }

      id = R.id.txtSize;
      TextView txtSize = rootView.findViewById(id);
      if (txtSize == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.vwDivider;
      View vwDivider = rootView.findViewById(id);
      if (vwDivider == null) {
        break missingId;
      }

      // Reached only when all nine views were found. The cast throws ClassCastException if the
      // given root is not a RelativeLayout.
      return new CellDownloadCourseCardBinding((RelativeLayout) rootView, constraintWrapper,
          imgCompletionBadge, imgItem, tt, txtCompleted, txtLastAccessed, txtSize, txtTitle,
          vwDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
