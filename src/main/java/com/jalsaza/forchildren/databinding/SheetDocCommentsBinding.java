/*
 * Binds the sheet_doc_comments layout, a ConstraintLayout. It exposes a nested comment wrapper, an
 * empty-state TextView, a comment input, a circular progress indicator, a RecyclerView, a title
 * TextView and two divider views. The inflate methods create the view tree and pass it to bind.
 * bind finds all eight children by ID in a fixed order, stops at the first one missing and throws
 * NullPointerException with that ID's resource name. Only then is the root cast to
 * ConstraintLayout, so a root of another type fails after every lookup has succeeded.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;

public final class SheetDocCommentsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is a ConstraintLayout nested inside the root. The cast at the lookup makes a view of
   * another type under this ID throw ClassCastException.
   */
  @NonNull
  public final ConstraintLayout constraintCommentWrapper;

  @NonNull
  public final TextView empty;

  @NonNull
  public final TextInputEditText inpComment;

  /**
   * This is typed as the Material CircularProgressIndicator, unlike the ProgressBar in the
   * web-view binding. A plain ProgressBar under this ID fails the cast in bind.
   */
  @NonNull
  public final CircularProgressIndicator loading;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final TextView txtTitle;

  /**
   * This is held as plain View, so bind accepts any view type under this ID, as it also does for
   * vwDividerTitle.
   */
  @NonNull
  public final View vwDividerComments;

  @NonNull
  public final View vwDividerTitle;

  private SheetDocCommentsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintCommentWrapper, @NonNull TextView empty,
      @NonNull TextInputEditText inpComment, @NonNull CircularProgressIndicator loading,
      @NonNull RecyclerView recycler, @NonNull TextView txtTitle,
      @NonNull View vwDividerComments, @NonNull View vwDividerTitle) {
    this.rootView = rootView;
    this.constraintCommentWrapper = constraintCommentWrapper;
    this.empty = empty;
    this.inpComment = inpComment;
    this.loading = loading;
    this.recycler = recycler;
    this.txtTitle = txtTitle;
    this.vwDividerComments = vwDividerComments;
    this.vwDividerTitle = vwDividerTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetDocCommentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetDocCommentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent for layout parameters but is told not to attach. Attaching is done
    // by addView below, and only when attachToParent is true with a non-null parent.
    View root = inflater.inflate(R.layout.sheet_doc_comments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetDocCommentsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookup order decides which ID is reported. If both empty and recycler are missing, the
      // loop stops at empty, id stays R.id.empty and the error names only empty.
      id = R.id.constraintCommentWrapper;
      ConstraintLayout constraintCommentWrapper = rootView.findViewById(id);
      if (constraintCommentWrapper == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = rootView.findViewById(id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.inpComment;
      TextInputEditText inpComment = rootView.findViewById(id);
      if (inpComment == null) {
        break missingId;
      }

      // Assigning the result of findViewById to a CircularProgressIndicator casts it. A view of
      // another type under R.id.loading throws ClassCastException here, not the missing-view
      // NullPointerException.
      id = R.id.loading;
      CircularProgressIndicator loading = rootView.findViewById(id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = rootView.findViewById(id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.vwDividerComments;
      View vwDividerComments = rootView.findViewById(id);
      if (vwDividerComments == null) {
        break missingId;
      }

      id = R.id.vwDividerTitle;
      View vwDividerTitle = rootView.findViewById(id);
      if (vwDividerTitle == null) {
        break missingId;
      }

      // The arguments follow the constructor's parameter order exactly. Swapping the two dividers,
      // for example, would still compile, because both are typed View.
      return new SheetDocCommentsBinding((ConstraintLayout) rootView, constraintCommentWrapper,
          empty, inpComment, loading, recycler, txtTitle, vwDividerComments, vwDividerTitle);
    }
    // This runs only after a break, so id is the last ID tried and getResourceName can name it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
