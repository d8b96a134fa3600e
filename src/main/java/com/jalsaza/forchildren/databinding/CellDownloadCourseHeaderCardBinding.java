/*
 * Binds the cell_download_course_header_card layout, whose root is a RelativeLayout holding an
 * image and two text views, to typed fields. inflate builds and optionally attaches the tree, then
 * bind looks up each required view and fails with the first missing id.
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
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;

public final class CellDownloadCourseHeaderCardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgLearn;

  @NonNull
  public final TextView txtSize;

  @NonNull
  public final TextView txtTitle;

  private CellDownloadCourseHeaderCardBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imgLearn, @NonNull TextView txtSize, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.imgLearn = imgLearn;
    this.txtSize = txtSize;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellDownloadCourseHeaderCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellDownloadCourseHeaderCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root LayoutParams of the parent's
    // type. addView then attaches it only when asked.
    View root = inflater.inflate(R.layout.cell_download_course_header_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellDownloadCourseHeaderCardBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Lookups run in the order imgLearn, txtSize, txtTitle. If txtTitle alone is absent, the first
    // two succeed and id is left at txtTitle when the block is exited.
    missingId: {
      id = R.id.imgLearn;
      ImageView imgLearn = rootView.findViewById(id);
      if (imgLearn == null) {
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

      return new CellDownloadCourseHeaderCardBinding((RelativeLayout) rootView, imgLearn, txtSize,
          txtTitle);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the
    // NullPointerException message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
