/*
 * Holds the sixteen child views of the cell_doc_card layout under a RelativeLayout root. These are
 * a background image, a downloaded marker, media-type, category and comment rows with their
 * labels, a title, and a row of five star images. inflate builds the tree and passes its root to
 * bind. bind searches for each child by id in the order the fields are declared, and constructs
 * the binding only if all sixteen are found. The instance keeps no other state: its fields are
 * final and set once in the constructor.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;

public final class CellDocCardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgBg;

  @NonNull
  public final ImageView imgDownloaded;

  @NonNull
  public final ImageView imgMediaType;

  @NonNull
  public final LinearLayout linearCategory;

  @NonNull
  public final LinearLayout linearComments;

  @NonNull
  public final LinearLayout linearMediaType;

  /**
   * Container for star1 to star5. Each star is a separate required field, so the layout must
   * define all five ids for bind to succeed.
   */
  @NonNull
  public final LinearLayout linearStars;

  @NonNull
  public final ImageView star1;

  @NonNull
  public final ImageView star2;

  @NonNull
  public final ImageView star3;

  @NonNull
  public final ImageView star4;

  @NonNull
  public final ImageView star5;

  @NonNull
  public final TextView txtCategory;

  @NonNull
  public final TextView txtComments;

  @NonNull
  public final TextView txtMediaType;

  @NonNull
  public final TextView txtTitle;

  /**
   * The parameters follow the same order as the lookups in bind, and every argument is stored as
   * is.
   */
  private CellDocCardBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgBg,
      @NonNull ImageView imgDownloaded, @NonNull ImageView imgMediaType,
      @NonNull LinearLayout linearCategory, @NonNull LinearLayout linearComments,
      @NonNull LinearLayout linearMediaType, @NonNull LinearLayout linearStars,
      @NonNull ImageView star1, @NonNull ImageView star2, @NonNull ImageView star3,
      @NonNull ImageView star4, @NonNull ImageView star5, @NonNull TextView txtCategory,
      @NonNull TextView txtComments, @NonNull TextView txtMediaType, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.imgBg = imgBg;
    this.imgDownloaded = imgDownloaded;
    this.imgMediaType = imgMediaType;
    this.linearCategory = linearCategory;
    this.linearComments = linearComments;
    this.linearMediaType = linearMediaType;
    this.linearStars = linearStars;
    this.star1 = star1;
    this.star2 = star2;
    this.star3 = star3;
    this.star4 = star4;
    this.star5 = star5;
    this.txtCategory = txtCategory;
    this.txtComments = txtComments;
    this.txtMediaType = txtMediaType;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellDocCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the caller decides where the root ends up.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellDocCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, this returns the layout's own RelativeLayout root. Attaching
    // afterwards by hand keeps bind working on that root instead of on the parent.
    View root = inflater.inflate(R.layout.cell_doc_card, parent, false);
    if (attachToParent) {
      // A non-null parent is required when attachToParent is true, or this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellDocCardBinding bind(@NonNull View rootView) {
    // Look up each required view; the first one missing is reported by its id.
    int id;
    // Sixteen sequential findViewById calls each search the subtree under rootView. A break leaves
    // id naming the child that failed; for example, a missing star3 reports R.id.star3 and skips
    // star4 onward.
    missingId: {
      id = R.id.imgBg;
      ImageView imgBg = rootView.findViewById(id);
      if (imgBg == null) {
        break missingId;
      }

      id = R.id.imgDownloaded;
      ImageView imgDownloaded = rootView.findViewById(id);
      if (imgDownloaded == null) {
        break missingId;
      }

      id = R.id.imgMediaType;
      ImageView imgMediaType = rootView.findViewById(id);
      if (imgMediaType == null) {
        break missingId;
      }

      id = R.id.linearCategory;
      LinearLayout linearCategory = rootView.findViewById(id);
      if (linearCategory == null) {
        break missingId;
      }

      id = R.id.linearComments;
      LinearLayout linearComments = rootView.findViewById(id);
      if (linearComments == null) {
        break missingId;
      }

      id = R.id.linearMediaType;
      LinearLayout linearMediaType = rootView.findViewById(id);
      if (linearMediaType == null) {
        break missingId;
      }

      id = R.id.linearStars;
      LinearLayout linearStars = rootView.findViewById(id);
      if (linearStars == null) {
        break missingId;
      }

      id = R.id.star1;
      ImageView star1 = rootView.findViewById(id);
      if (star1 == null) {
        break missingId;
      }

      id = R.id.star2;
      ImageView star2 = rootView.findViewById(id);
      if (star2 == null) {
        break missingId;
      }

      id = R.id.star3;
      ImageView star3 = rootView.findViewById(id);
      if (star3 == null) {
        break missingId;
      }

      id = R.id.star4;
      ImageView star4 = rootView.findViewById(id);
      if (star4 == null) {
        break missingId;
      }

      id = R.id.star5;
      ImageView star5 = rootView.findViewById(id);
      if (star5 == null) {
        break missingId;
      }

      id = R.id.txtCategory;
      TextView txtCategory = rootView.findViewById(id);
      if (txtCategory == null) {
        break missingId;
      }

      id = R.id.txtComments;
      TextView txtComments = rootView.findViewById(id);
      if (txtComments == null) {
        break missingId;
      }

      id = R.id.txtMediaType;
      TextView txtMediaType = rootView.findViewById(id);
      if (txtMediaType == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a RelativeLayout; a different root class throws
      // ClassCastException before any binding exists.
      return new CellDocCardBinding((RelativeLayout) rootView, imgBg, imgDownloaded, imgMediaType,
          linearCategory, linearComments, linearMediaType, linearStars, star1, star2, star3, star4,
          star5, txtCategory, txtComments, txtMediaType, txtTitle);
    }
    // Turns the failed id into its resource name for the message. An id unknown to the resources
    // makes this call throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // This exception reports a missing required view rather than a null argument, and callers see
    // it from both inflate and bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
