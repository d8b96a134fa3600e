/*
 * Binds the cell_course_section_card layout: a ConstraintLayout root with a wrapper
 * ConstraintLayout, a chevron ImageView, status and title TextViews, and a divider View. Callers
 * get an instance from inflate, which inflates and then delegates to bind, or by calling bind on
 * an existing view. The five children are fetched once, in declaration order, and stored in public
 * final fields. This lets the holder be reused without further searches.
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

public final class CellCourseSectionCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintWrapper;

  @NonNull
  public final ImageView imgChevronRight;

  @NonNull
  public final TextView txtStatus;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final View vwDivider;

  private CellCourseSectionCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintWrapper, @NonNull ImageView imgChevronRight,
      @NonNull TextView txtStatus, @NonNull TextView txtTitle, @NonNull View vwDivider) {
    this.rootView = rootView;
    this.constraintWrapper = constraintWrapper;
    this.imgChevronRight = imgChevronRight;
    this.txtStatus = txtStatus;
    this.txtTitle = txtTitle;
    this.vwDivider = vwDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellCourseSectionCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Use this form when no container is known yet; the returned root is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellCourseSectionCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation alone never attaches here; the parent, when given, only shapes the root's layout
    // params.
    View root = inflater.inflate(R.layout.cell_course_section_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellCourseSectionCardBinding bind(@NonNull View rootView) {
    // Look up each required view; the first one missing is reported by its id.
    int id;
    // Each failed check breaks out with id pointing at the view just searched, so only the first
    // missing child is reported. For example, if txtStatus is absent, txtTitle and vwDivider are
    // never looked up.
    missingId: {
      id = R.id.constraintWrapper;
      ConstraintLayout constraintWrapper = rootView.findViewById(id);
      if (constraintWrapper == null) {
        break missingId;
      }

      id = R.id.imgChevronRight;
      ImageView imgChevronRight = rootView.findViewById(id);
      if (imgChevronRight == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      TextView txtStatus = rootView.findViewById(id);
      if (txtStatus == null) {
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

      return new CellCourseSectionCardBinding((ConstraintLayout) rootView, constraintWrapper,
          imgChevronRight, txtStatus, txtTitle, vwDivider);
    }
    // Converts the numeric id to its full resource name for the message. This call itself throws
    // Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
