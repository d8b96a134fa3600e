/*
 * Binds the document screen's layout to typed fields. inflate always inflates without attaching,
 * optionally adds the root to the parent, then hands the root to bind. bind looks up each required
 * view by ID in a fixed order and only constructs the binding once all of them are found; the
 * first missing view stops the lookup and its resource name is reported in a NullPointerException.
 * Instances therefore exist only with every field non-null.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * Holds the views of R.layout.fragment_document: the document's details, its category and tag
 * chips, the series members and the open/download button.
 */
public final class FragmentDocumentBinding implements ViewBinding {
  /**
   * The layout's top view; callers reach it through getRoot rather than this field.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnOpenDownload;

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
  public final LinearLayout linearStars;

  @NonNull
  public final LinearProgressIndicator loadingDeterminate;

  @NonNull
  public final RecyclerView recyclerMemberDocs;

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
  public final TextView txtDescription;

  @NonNull
  public final TextView txtMediaType;

  @NonNull
  public final TextView txtMeta;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final FlexboxLayout wrapCategory;

  @NonNull
  public final LinearLayout wrapSeriesDocs;

  @NonNull
  public final FlexboxLayout wrapTags;

  /**
   * Private so that bind, which has already checked every view for null, is the only place
   * instances are made.
   */
  private FragmentDocumentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnOpenDownload, @NonNull ImageView imgBg, @NonNull ImageView imgDownloaded,
      @NonNull ImageView imgMediaType, @NonNull LinearLayout linearCategory,
      @NonNull LinearLayout linearComments, @NonNull LinearLayout linearStars,
      @NonNull LinearProgressIndicator loadingDeterminate, @NonNull RecyclerView recyclerMemberDocs,
      @NonNull ImageView star1, @NonNull ImageView star2, @NonNull ImageView star3,
      @NonNull ImageView star4, @NonNull ImageView star5, @NonNull TextView txtCategory,
      @NonNull TextView txtComments, @NonNull TextView txtDescription,
      @NonNull TextView txtMediaType, @NonNull TextView txtMeta, @NonNull TextView txtTitle,
      @NonNull FlexboxLayout wrapCategory, @NonNull LinearLayout wrapSeriesDocs,
      @NonNull FlexboxLayout wrapTags) {
    this.rootView = rootView;
    this.btnOpenDownload = btnOpenDownload;
    this.imgBg = imgBg;
    this.imgDownloaded = imgDownloaded;
    this.imgMediaType = imgMediaType;
    this.linearCategory = linearCategory;
    this.linearComments = linearComments;
    this.linearStars = linearStars;
    this.loadingDeterminate = loadingDeterminate;
    this.recyclerMemberDocs = recyclerMemberDocs;
    this.star1 = star1;
    this.star2 = star2;
    this.star3 = star3;
    this.star4 = star4;
    this.star5 = star5;
    this.txtCategory = txtCategory;
    this.txtComments = txtComments;
    this.txtDescription = txtDescription;
    this.txtMediaType = txtMediaType;
    this.txtMeta = txtMeta;
    this.txtTitle = txtTitle;
    this.wrapCategory = wrapCategory;
    this.wrapSeriesDocs = wrapSeriesDocs;
    this.wrapTags = wrapTags;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching, so the root gets no layout
   * parameters from a parent.
   */
  @NonNull
  public static FragmentDocumentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always left false here, because inflating with attach true would return the
    // parent rather than the layout's root, and bind needs the root.
    View root = inflater.inflate(R.layout.fragment_document, parent, false);
    // The parent is dereferenced only on this path, so a caller passing true must also pass a
    // non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDocumentBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up, so after a break it names the view that was missing.
    int id;
    // Each failed lookup breaks out of this block to the throw below; only a pass through every
    // check reaches the return.
    missingId: {
      id = R.id.btnOpenDownload;
      // findViewById is generic, so a view with this ID but another type fails here with a
      // ClassCastException rather than at use.
      Button btnOpenDownload = rootView.findViewById(id);
      if (btnOpenDownload == null) {
        break missingId;
      }

      // The lookups run in the field order, so when several views are missing only the first one
      // in this order is reported.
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

      id = R.id.linearStars;
      LinearLayout linearStars = rootView.findViewById(id);
      if (linearStars == null) {
        break missingId;
      }

      id = R.id.loadingDeterminate;
      // The lookup is typed as LinearProgressIndicator, so the layout's view under this ID must be
      // that class or a subclass.
      LinearProgressIndicator loadingDeterminate = rootView.findViewById(id);
      if (loadingDeterminate == null) {
        break missingId;
      }

      id = R.id.recyclerMemberDocs;
      RecyclerView recyclerMemberDocs = rootView.findViewById(id);
      if (recyclerMemberDocs == null) {
        break missingId;
      }

      // Each of the five star views is looked up and required separately; a layout with fewer
      // stars fails at the first absent one.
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

      id = R.id.txtDescription;
      TextView txtDescription = rootView.findViewById(id);
      if (txtDescription == null) {
        break missingId;
      }

      id = R.id.txtMediaType;
      TextView txtMediaType = rootView.findViewById(id);
      if (txtMediaType == null) {
        break missingId;
      }

      id = R.id.txtMeta;
      TextView txtMeta = rootView.findViewById(id);
      if (txtMeta == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.wrapCategory;
      FlexboxLayout wrapCategory = rootView.findViewById(id);
      if (wrapCategory == null) {
        break missingId;
      }

      id = R.id.wrapSeriesDocs;
      LinearLayout wrapSeriesDocs = rootView.findViewById(id);
      if (wrapSeriesDocs == null) {
        break missingId;
      }

      // This is the last required view; once it is found every local is non-null and construction
      // can proceed.
      id = R.id.wrapTags;
      FlexboxLayout wrapTags = rootView.findViewById(id);
      if (wrapTags == null) {
        break missingId;
      }

      // The cast expects the layout's root to be a ConstraintLayout; another root type throws
      // ClassCastException here.
      return new FragmentDocumentBinding((ConstraintLayout) rootView, btnOpenDownload, imgBg,
          imgDownloaded, imgMediaType, linearCategory, linearComments, linearStars,
          loadingDeterminate, recyclerMemberDocs, star1, star2, star3, star4, star5, txtCategory,
          txtComments, txtDescription, txtMediaType, txtMeta, txtTitle, wrapCategory,
          wrapSeriesDocs, wrapTags);
    }
    // getResourceName turns the numeric ID into its full resource name, e.g. a missing star3 gives
    // a message ending in "id/star3".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
