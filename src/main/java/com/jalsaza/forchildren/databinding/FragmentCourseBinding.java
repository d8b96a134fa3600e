/*
 * Gives typed access to the seventeen required views of the fragment_course layout under a
 * ConstraintLayout root, including a WebView, a nested scroll container, and both a circular and a
 * linear progress indicator. Control flows from either inflate overload to bind, which resolves
 * each view once by id and passes them all to the private constructor. Every field is final and
 * set only there, so a binding refers to one view tree for its whole lifetime.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class FragmentCourseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnOpenDownload;

  @NonNull
  public final ImageView imgBg;

  @NonNull
  public final ImageView imgCompletionBadge;

  @NonNull
  public final ImageView imgDownloaded;

  @NonNull
  public final ImageView imgMediaType;

  @NonNull
  public final LinearLayout linearCategory;

  @NonNull
  public final LinearLayout linearEnrolled;

  @NonNull
  public final LinearLayout linearMediaType;

  @NonNull
  public final CircularProgressIndicator loading;

  @NonNull
  public final LinearProgressIndicator loadingDeterminate;

  @NonNull
  public final NestedScrollView scrollContainer;

  /**
   * Typed as ConstraintLayout like the root, but located through its own id, R.id.sectionCard.
   */
  @NonNull
  public final ConstraintLayout sectionCard;

  @NonNull
  public final TextView txtCategory;

  @NonNull
  public final TextView txtEnrolled;

  @NonNull
  public final TextView txtMediaType;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final WebView webDescription;

  /**
   * Private; bind is the only caller and passes the views in the same order as the fields are
   * declared.
   */
  private FragmentCourseBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnOpenDownload, @NonNull ImageView imgBg,
      @NonNull ImageView imgCompletionBadge, @NonNull ImageView imgDownloaded,
      @NonNull ImageView imgMediaType, @NonNull LinearLayout linearCategory,
      @NonNull LinearLayout linearEnrolled, @NonNull LinearLayout linearMediaType,
      @NonNull CircularProgressIndicator loading,
      @NonNull LinearProgressIndicator loadingDeterminate,
      @NonNull NestedScrollView scrollContainer, @NonNull ConstraintLayout sectionCard,
      @NonNull TextView txtCategory, @NonNull TextView txtEnrolled, @NonNull TextView txtMediaType,
      @NonNull TextView txtTitle, @NonNull WebView webDescription) {
    this.rootView = rootView;
    this.btnOpenDownload = btnOpenDownload;
    this.imgBg = imgBg;
    this.imgCompletionBadge = imgCompletionBadge;
    this.imgDownloaded = imgDownloaded;
    this.imgMediaType = imgMediaType;
    this.linearCategory = linearCategory;
    this.linearEnrolled = linearEnrolled;
    this.linearMediaType = linearMediaType;
    this.loading = loading;
    this.loadingDeterminate = loadingDeterminate;
    this.scrollContainer = scrollContainer;
    this.sectionCard = sectionCard;
    this.txtCategory = txtCategory;
    this.txtEnrolled = txtEnrolled;
    this.txtMediaType = txtMediaType;
    this.txtTitle = txtTitle;
    this.webDescription = webDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument overload with no parent and no attachment, so the root gets no
   * parent-derived layout params.
   */
  @NonNull
  public static FragmentCourseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCourseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so the inflater returns the layout root, not the parent.
    View root = inflater.inflate(R.layout.fragment_course, parent, false);
    // Manual attachment happens only after inflation; parent must be non-null whenever this flag
    // is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCourseBinding bind(@NonNull View rootView) {
    // Records the id currently being looked up; its final value matters only on the error path.
    int id;
    // Seventeen lookups, each followed by a break on null; reaching the return means every view
    // exists in the tree.
    missingId: {
      id = R.id.btnOpenDownload;
      // The assignment's target type fixes the generic type of findViewById, so a view with this
      // id but an incompatible class fails with ClassCastException rather than the missing-view
      // error.
      Button btnOpenDownload = rootView.findViewById(id);
      if (btnOpenDownload == null) {
        break missingId;
      }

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

      id = R.id.loading;
      CircularProgressIndicator loading = rootView.findViewById(id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.loadingDeterminate;
      // Both progress indicators are required; a layout that drops either one makes bind throw
      // even if the other is present.
      LinearProgressIndicator loadingDeterminate = rootView.findViewById(id);
      if (loadingDeterminate == null) {
        break missingId;
      }

      id = R.id.scrollContainer;
      NestedScrollView scrollContainer = rootView.findViewById(id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.sectionCard;
      ConstraintLayout sectionCard = rootView.findViewById(id);
      if (sectionCard == null) {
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

      id = R.id.webDescription;
      // Last lookup; a missing webDescription is reported only after all sixteen earlier views
      // have been found.
      WebView webDescription = rootView.findViewById(id);
      if (webDescription == null) {
        break missingId;
      }

      // Casting rootView assumes the layout root is a ConstraintLayout.
      return new FragmentCourseBinding((ConstraintLayout) rootView, btnOpenDownload, imgBg,
          imgCompletionBadge, imgDownloaded, imgMediaType, linearCategory, linearEnrolled,
          linearMediaType, loading, loadingDeterminate, scrollContainer, sectionCard, txtCategory,
          txtEnrolled, txtMediaType, txtTitle, webDescription);
    }
    // For instance, if every view through linearEnrolled is found but linearMediaType is absent,
    // the break leaves id equal to R.id.linearMediaType and the exception names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
