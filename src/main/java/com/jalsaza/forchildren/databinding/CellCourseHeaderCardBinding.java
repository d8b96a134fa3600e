/*
 * Gives typed access to the views of the cell_course_header_card layout, a LinearLayout root
 * holding three TextViews and three FlexboxLayouts. Both inflate overloads end in bind, and bind
 * can also be called on a view inflated elsewhere, so every instance is built through the same
 * lookup. bind resolves each child once by id and hands the results to the private constructor.
 * After that, callers read the public final fields instead of searching the tree again. If any
 * child is absent, no instance is created and a NullPointerException naming the missing resource
 * is thrown.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;
import com.google.android.flexbox.FlexboxLayout;

public final class CellCourseHeaderCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtSearchResultsFor;

  @NonNull
  public final TextView txtSearchResultsInCategory;

  @NonNull
  public final TextView txtSearchResultsSortedBy;

  @NonNull
  public final FlexboxLayout wrapResultsBy;

  @NonNull
  public final FlexboxLayout wrapResultsFor;

  @NonNull
  public final FlexboxLayout wrapResultsIn;

  private CellCourseHeaderCardBinding(@NonNull LinearLayout rootView,
      @NonNull TextView txtSearchResultsFor, @NonNull TextView txtSearchResultsInCategory,
      @NonNull TextView txtSearchResultsSortedBy, @NonNull FlexboxLayout wrapResultsBy,
      @NonNull FlexboxLayout wrapResultsFor, @NonNull FlexboxLayout wrapResultsIn) {
    this.rootView = rootView;
    this.txtSearchResultsFor = txtSearchResultsFor;
    this.txtSearchResultsInCategory = txtSearchResultsInCategory;
    this.txtSearchResultsSortedBy = txtSearchResultsSortedBy;
    this.wrapResultsBy = wrapResultsBy;
    this.wrapResultsFor = wrapResultsFor;
    this.wrapResultsIn = wrapResultsIn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellCourseHeaderCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and with attaching off, so the result is a detached tree that the
    // caller must add to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellCourseHeaderCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This call always passes false, so it returns the layout's own root rather than the parent. A
    // non-null parent still supplies the layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.cell_course_header_card, parent, false);
    if (attachToParent) {
      // When attachToParent is true the parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellCourseHeaderCardBinding bind(@NonNull View rootView) {
    // Look up each required view; the first one missing is reported by its id.
    int id;
    // A break skips the return and leaves id holding the id that failed. For example, a missing
    // wrapResultsFor leaves id as R.id.wrapResultsFor, and wrapResultsIn is never searched.
    missingId: {
      id = R.id.txtSearchResultsFor;
      TextView txtSearchResultsFor = rootView.findViewById(id);
      if (txtSearchResultsFor == null) {
        break missingId;
      }

      id = R.id.txtSearchResultsInCategory;
      TextView txtSearchResultsInCategory = rootView.findViewById(id);
      if (txtSearchResultsInCategory == null) {
        break missingId;
      }

      id = R.id.txtSearchResultsSortedBy;
      TextView txtSearchResultsSortedBy = rootView.findViewById(id);
      if (txtSearchResultsSortedBy == null) {
        break missingId;
      }

      id = R.id.wrapResultsBy;
      FlexboxLayout wrapResultsBy = rootView.findViewById(id);
      if (wrapResultsBy == null) {
        break missingId;
      }

      id = R.id.wrapResultsFor;
      FlexboxLayout wrapResultsFor = rootView.findViewById(id);
      if (wrapResultsFor == null) {
        break missingId;
      }

      id = R.id.wrapResultsIn;
      FlexboxLayout wrapResultsIn = rootView.findViewById(id);
      if (wrapResultsIn == null) {
        break missingId;
      }

      return new CellCourseHeaderCardBinding((LinearLayout) rootView, txtSearchResultsFor,
          txtSearchResultsInCategory, txtSearchResultsSortedBy, wrapResultsBy, wrapResultsFor,
          wrapResultsIn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
