/*
 * Binds the cell_download_doc_card layout: a RelativeLayout root holding a wrapper, an image, a
 * nested ConstraintLayout, four text views and a divider, each exposed as a final field. Callers
 * either inflate through this class or pass an existing tree to bind. Both routes end in bind,
 * which resolves every view once and refuses to build a binding with any of them missing.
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

public final class CellDownloadDocCardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout constraintWrapper;

  @NonNull
  public final ImageView imgItem;

  @NonNull
  public final ConstraintLayout tt;

  @NonNull
  public final TextView txtLastAccessed;

  @NonNull
  public final TextView txtResourceType;

  @NonNull
  public final TextView txtSize;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final View vwDivider;

  /**
   * Private, so a binding can only come from bind after all eight child views have been checked
   * non-null.
   */
  private CellDownloadDocCardBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout constraintWrapper, @NonNull ImageView imgItem,
      @NonNull ConstraintLayout tt, @NonNull TextView txtLastAccessed,
      @NonNull TextView txtResourceType, @NonNull TextView txtSize, @NonNull TextView txtTitle,
      @NonNull View vwDivider) {
    this.rootView = rootView;
    this.constraintWrapper = constraintWrapper;
    this.imgItem = imgItem;
    this.tt = tt;
    this.txtLastAccessed = txtLastAccessed;
    this.txtResourceType = txtResourceType;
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
  public static CellDownloadDocCardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the card comes back detached and the caller decides where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellDownloadDocCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cell_download_doc_card, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellDownloadDocCardBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Views are looked up in the order of the constructor's parameters, and the first null leaves
    // id pointing at that view. For example, a layout missing txtResourceType clears the first
    // four checks, fails the fifth, and the exception names txtResourceType.
    missingId: {
      id = R.id.constraintWrapper;
      ConstraintLayout constraintWrapper = rootView.findViewById(id);
      if (constraintWrapper == null) {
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

      id = R.id.txtLastAccessed;
      TextView txtLastAccessed = rootView.findViewById(id);
      if (txtLastAccessed == null) {
        break missingId;
      }

      id = R.id.txtResourceType;
      TextView txtResourceType = rootView.findViewById(id);
      if (txtResourceType == null) {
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

      // The cast requires the root passed in to be a RelativeLayout. Otherwise a
      // ClassCastException is thrown here even though every lookup succeeded.
      return new CellDownloadDocCardBinding((RelativeLayout) rootView, constraintWrapper, imgItem,
          tt, txtLastAccessed, txtResourceType, txtSize, txtTitle, vwDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
