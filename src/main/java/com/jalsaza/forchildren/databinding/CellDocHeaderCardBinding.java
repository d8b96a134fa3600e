/*
 * Holds the views of the cell_doc_header_card layout: a LinearLayout root with four TextViews and
 * four FlexboxLayouts, paired by name as for, in, by and with. Both inflate overloads funnel into
 * bind. bind resolves all eight children by id, the text views first and then the flex containers,
 * and passes them to the private constructor. Callers then use the public final fields directly. A
 * layout lacking any of these ids yields no binding; instead, bind throws a NullPointerException
 * carrying the first missing resource name.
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

public final class CellDocHeaderCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtSearchResultsFor;

  @NonNull
  public final TextView txtSearchResultsInCategory;

  @NonNull
  public final TextView txtSearchResultsSortedBy;

  @NonNull
  public final TextView txtSearchResultsWithTag;

  @NonNull
  public final FlexboxLayout wrapResultsBy;

  @NonNull
  public final FlexboxLayout wrapResultsFor;

  @NonNull
  public final FlexboxLayout wrapResultsIn;

  @NonNull
  public final FlexboxLayout wrapResultsWith;

  /**
   * The constructor is private, so instances come only from bind, which checks that every argument
   * is non-null.
   */
  private CellDocHeaderCardBinding(@NonNull LinearLayout rootView,
      @NonNull TextView txtSearchResultsFor, @NonNull TextView txtSearchResultsInCategory,
      @NonNull TextView txtSearchResultsSortedBy, @NonNull TextView txtSearchResultsWithTag,
      @NonNull FlexboxLayout wrapResultsBy, @NonNull FlexboxLayout wrapResultsFor,
      @NonNull FlexboxLayout wrapResultsIn, @NonNull FlexboxLayout wrapResultsWith) {
    this.rootView = rootView;
    this.txtSearchResultsFor = txtSearchResultsFor;
    this.txtSearchResultsInCategory = txtSearchResultsInCategory;
    this.txtSearchResultsSortedBy = txtSearchResultsSortedBy;
    this.txtSearchResultsWithTag = txtSearchResultsWithTag;
    this.wrapResultsBy = wrapResultsBy;
    this.wrapResultsFor = wrapResultsFor;
    this.wrapResultsIn = wrapResultsIn;
    this.wrapResultsWith = wrapResultsWith;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellDocHeaderCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attaching off, so no container is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellDocHeaderCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the returned view is this layout's root. The parent, if any,
    // only provides layout params before the manual addView below.
    View root = inflater.inflate(R.layout.cell_doc_header_card, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellDocHeaderCardBinding bind(@NonNull View rootView) {
    // Look up each required view; the first one missing is reported by its id.
    int id;
    // The lookup order decides which id is reported. If both txtSearchResultsWithTag and
    // wrapResultsWith are absent, the error names txtSearchResultsWithTag, since the text views
    // are checked first.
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

      id = R.id.txtSearchResultsWithTag;
      TextView txtSearchResultsWithTag = rootView.findViewById(id);
      if (txtSearchResultsWithTag == null) {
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

      id = R.id.wrapResultsWith;
      FlexboxLayout wrapResultsWith = rootView.findViewById(id);
      if (wrapResultsWith == null) {
        break missingId;
      }

      // The cast to LinearLayout requires the layout root to be that class, or ClassCastException
      // is thrown.
      return new CellDocHeaderCardBinding((LinearLayout) rootView, txtSearchResultsFor,
          txtSearchResultsInCategory, txtSearchResultsSortedBy, txtSearchResultsWithTag,
          wrapResultsBy, wrapResultsFor, wrapResultsIn, wrapResultsWith);
    }
    // Resolves the numeric id held in id to a readable name for the message. This lookup throws
    // Resources.NotFoundException for an unknown id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
