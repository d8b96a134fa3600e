/*
 * Binds the multi-line text-question layout: a LinearLayout root holding one EditText under the id
 * textarea_input. Both inflate methods delegate to bind, which returns the binding or throws a
 * NullPointerException naming textarea_input if it cannot be found.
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

public final class FragmentQuestionTextareaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Mapped from the id textarea_input; findViewById searches the whole tree under the root for it.
   */
  @NonNull
  public final EditText textareaInput;

  private FragmentQuestionTextareaBinding(@NonNull LinearLayout rootView,
      @NonNull EditText textareaInput) {
    this.rootView = rootView;
    this.textareaInput = textareaInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQuestionTextareaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQuestionTextareaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; it is done below only on request, and then parent
    // must not be null.
    View root = inflater.inflate(R.layout.fragment_question_textarea, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQuestionTextareaBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.textarea_input;
      EditText textareaInput = rootView.findViewById(id);
      if (textareaInput == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root type throws ClassCastException.
      return new FragmentQuestionTextareaBinding((LinearLayout) rootView, textareaInput);
    }
    // With one lookup, the missing id is always textarea_input, and the message carries its full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
