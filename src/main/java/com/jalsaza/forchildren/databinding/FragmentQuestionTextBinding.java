/*
 * Binds the single-line text-question layout: a LinearLayout root with one EditText under the id
 * text_input. bind returns the binding, or throws a NullPointerException carrying the resource
 * name of text_input when that view is absent.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;

public final class FragmentQuestionTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by id text_input anywhere under the root, not only among its direct children.
   */
  @NonNull
  public final EditText textInput;

  private FragmentQuestionTextBinding(@NonNull LinearLayout rootView,
      @NonNull EditText textInput) {
    this.rootView = rootView;
    this.textInput = textInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQuestionTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQuestionTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params only; attaching happens below and then requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_question_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQuestionTextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.text_input;
      EditText textInput = rootView.findViewById(id);
      if (textInput == null) {
        break missingId;
      }

      // Reached only when the EditText was found; the cast needs the root to be a LinearLayout.
      return new FragmentQuestionTextBinding((LinearLayout) rootView, textInput);
    }
    // id can only be text_input here, so the message always names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
