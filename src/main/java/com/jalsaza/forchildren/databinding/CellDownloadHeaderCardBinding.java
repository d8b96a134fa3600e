/*
 * Binds the cell_download_header_card layout, a LinearLayout root with one required text view, to
 * typed fields. inflate creates the tree, and bind checks and wraps it.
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

public final class CellDownloadHeaderCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtSummary;

  private CellDownloadHeaderCardBinding(@NonNull LinearLayout rootView,
      @NonNull TextView txtSummary) {
    this.rootView = rootView;
    this.txtSummary = txtSummary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellDownloadHeaderCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellDownloadHeaderCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false is passed to the inflater so LayoutParams come from the parent without
    // attaching. A true flag needs a non-null parent for the addView call.
    View root = inflater.inflate(R.layout.cell_download_header_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellDownloadHeaderCardBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // With a single lookup, the only failure is a missing txtSummary, and the exception then names
    // txtSummary.
    missingId: {
      id = R.id.txtSummary;
      TextView txtSummary = rootView.findViewById(id);
      if (txtSummary == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new CellDownloadHeaderCardBinding((LinearLayout) rootView, txtSummary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
