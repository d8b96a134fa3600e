/*
 * Collects the views of the PDF layout: a PDFView for the document, a TextView for errors, and an
 * included rating bar that gets its own nested binding. bind checks all three ids under the given
 * root and throws with the resource name of the first one missing. Both inflate methods end in
 * bind.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;
import com.github.barteksc.pdfviewer.PDFView;

public final class FragmentPdfBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PDFView content;

  @NonNull
  public final TextView error;

  /**
   * Holds a nested binding rather than a raw view; it is built from the view found under the
   * ratingBar id.
   */
  @NonNull
  public final InputRatingBinding ratingBar;

  private FragmentPdfBinding(@NonNull ConstraintLayout rootView, @NonNull PDFView content,
      @NonNull TextView error, @NonNull InputRatingBinding ratingBar) {
    this.rootView = rootView;
    this.content = content;
    this.error = error;
    this.ratingBar = ratingBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPdfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself; that happens below only when asked, and then
    // parent must not be null.
    View root = inflater.inflate(R.layout.fragment_pdf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPdfBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.content;
      PDFView content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.error;
      TextView error = rootView.findViewById(id);
      if (error == null) {
        break missingId;
      }

      id = R.id.ratingBar;
      // Looked up as a plain View because its contents are bound separately by
      // InputRatingBinding.bind in the next step.
      View ratingBar = rootView.findViewById(id);
      if (ratingBar == null) {
        break missingId;
      }
      // Runs only after the null check above, so the nested bind always receives a view that was
      // found.
      InputRatingBinding binding_ratingBar = InputRatingBinding.bind(ratingBar);

      return new FragmentPdfBinding((ConstraintLayout) rootView, content, error, binding_ratingBar);
    }
    // id still holds the last value tried, which is the missing one; content is checked first, so
    // if several views are absent, content is the one named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
