/*
 * Wraps the cell_course_module_card layout, whose ConstraintLayout root holds a wrapper
 * ConstraintLayout, a completion ImageView, a title TextView and a divider View. inflate loads the
 * layout and passes its root to bind. bind finds the four children by id in a fixed order and
 * builds the binding only when all four are present.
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

public final class CellCourseModuleCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintWrapper;

  @NonNull
  public final ImageView imgCompleted;

  @NonNull
  public final TextView txtTitle;

  /**
   * This field is typed only as View, so any widget class may carry this id in the layout without
   * breaking the lookup.
   */
  @NonNull
  public final View vwDivider;

  private CellCourseModuleCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintWrapper, @NonNull ImageView imgCompleted,
      @NonNull TextView txtTitle, @NonNull View vwDivider) {
    this.rootView = rootView;
    this.constraintWrapper = constraintWrapper;
    this.imgCompleted = imgCompleted;
    this.txtTitle = txtTitle;
    this.vwDivider = vwDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellCourseModuleCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellCourseModuleCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and then added to the parent by hand, which keeps the returned
    // view as the ConstraintLayout that bind casts.
    View root = inflater.inflate(R.layout.cell_course_module_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellCourseModuleCardBinding bind(@NonNull View rootView) {
    // Look up each required view; the first one missing is reported by its id.
    int id;
    // Leaving this block early is the only way to reach the exception below; a complete lookup
    // returns from inside the block.
    missingId: {
      id = R.id.constraintWrapper;
      ConstraintLayout constraintWrapper = rootView.findViewById(id);
      if (constraintWrapper == null) {
        break missingId;
      }

      id = R.id.imgCompleted;
      ImageView imgCompleted = rootView.findViewById(id);
      if (imgCompleted == null) {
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

      // The cast requires the layout's root to be a ConstraintLayout; any other root class fails
      // here with ClassCastException.
      return new CellCourseModuleCardBinding((ConstraintLayout) rootView, constraintWrapper,
          imgCompleted, txtTitle, vwDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
