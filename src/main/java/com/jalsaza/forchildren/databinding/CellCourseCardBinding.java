/*
 * Binds the views of the cell_course_card layout to typed fields: a background image, completion,
 * downloaded and media-type icons, and the category, enrolled and media-type rows with their
 * texts, plus a title. inflate builds the layout and passes its root to bind, which finds all
 * eleven views by id and throws a NullPointerException naming the first one that is missing. The
 * root must be a RelativeLayout, since bind casts it, and getRoot returns that same view. An
 * instance exists only when every view was found, so a caller never needs to null-check a field.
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

public final class CellCourseCardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgBg;

  @NonNull
  public final ImageView imgCompletionBadge;

  @NonNull
  public final ImageView imgDownloaded;

  @NonNull
  public final ImageView imgMediaType;

  /**
   * linearCategory, linearEnrolled and linearMediaType are separate fields from the text and image
   * views inside them, so a caller can work on a whole row or on a single view in it.
   */
  @NonNull
  public final LinearLayout linearCategory;

  @NonNull
  public final LinearLayout linearEnrolled;

  @NonNull
  public final LinearLayout linearMediaType;

  @NonNull
  public final TextView txtCategory;

  @NonNull
  public final TextView txtEnrolled;

  @NonNull
  public final TextView txtMediaType;

  @NonNull
  public final TextView txtTitle;

  /**
   * Private; bind is the only caller, and only after every lookup succeeded.
   */
  private CellCourseCardBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgBg,
      @NonNull ImageView imgCompletionBadge, @NonNull ImageView imgDownloaded,
      @NonNull ImageView imgMediaType, @NonNull LinearLayout linearCategory,
      @NonNull LinearLayout linearEnrolled, @NonNull LinearLayout linearMediaType,
      @NonNull TextView txtCategory, @NonNull TextView txtEnrolled, @NonNull TextView txtMediaType,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.imgBg = imgBg;
    this.imgCompletionBadge = imgCompletionBadge;
    this.imgDownloaded = imgDownloaded;
    this.imgMediaType = imgMediaType;
    this.linearCategory = linearCategory;
    this.linearEnrolled = linearEnrolled;
    this.linearMediaType = linearMediaType;
    this.txtCategory = txtCategory;
    this.txtEnrolled = txtEnrolled;
    this.txtMediaType = txtMediaType;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellCourseCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the card gets no layout params from a parent and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellCourseCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; the card is added by hand when attachToParent is
    // true, and with a null parent that addView throws.
    View root = inflater.inflate(R.layout.cell_course_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellCourseCardBinding bind(@NonNull View rootView) {
    // Leaves the labelled block with the id of the first missing view
    int id;
    missingId: {
      // The eleven lookups run in a fixed order, so when several views are absent the message
      // names the earliest one; if linearEnrolled and txtTitle are both missing, it names
      // linearEnrolled.
      id = R.id.imgBg;
      ImageView imgBg = rootView.findViewById(id);
      if (imgBg == null) {
        break missingId;
      }

      id = R.id.imgCompletionBadge;
      ImageView imgCompletionBadge = rootView.findViewById(id);
      if (imgCompletionBadge == null) {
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

      id = R.id.linearEnrolled;
      LinearLayout linearEnrolled = rootView.findViewById(id);
      if (linearEnrolled == null) {
        break missingId;
      }

      id = R.id.linearMediaType;
      LinearLayout linearMediaType = rootView.findViewById(id);
      if (linearMediaType == null) {
        break missingId;
      }

      id = R.id.txtCategory;
      TextView txtCategory = rootView.findViewById(id);
      if (txtCategory == null) {
        break missingId;
      }

      id = R.id.txtEnrolled;
      TextView txtEnrolled = rootView.findViewById(id);
      if (txtEnrolled == null) {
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

      // A root that is not a RelativeLayout throws ClassCastException here, not the missing-view
      // message.
      return new CellCourseCardBinding((RelativeLayout) rootView, imgBg, imgCompletionBadge,
          imgDownloaded, imgMediaType, linearCategory, linearEnrolled, linearMediaType, txtCategory,
          txtEnrolled, txtMediaType, txtTitle);
    }
    // The id left by the break is turned into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
