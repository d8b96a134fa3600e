/*
 * Binds the radio-question layout, which has the same shape as the checkbox one: a LinearLayout
 * root holding a ListView of choices under the id choice_list. Both inflate methods end in bind,
 * which returns the binding or throws an error naming the missing view.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;

public final class FragmentQuestionRadioBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The id is shared with the checkbox layout; lookups search only the tree under the given root,
   * so each binding finds the list in its own layout.
   */
  @NonNull
  public final ListView choiceList;

  private FragmentQuestionRadioBinding(@NonNull LinearLayout rootView,
      @NonNull ListView choiceList) {
    this.rootView = rootView;
    this.choiceList = choiceList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQuestionRadioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQuestionRadioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; addView below does the attaching, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_question_radio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQuestionRadioBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.choice_list;
      ListView choiceList = rootView.findViewById(id);
      if (choiceList == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout and throws ClassCastException
      // otherwise.
      return new FragmentQuestionRadioBinding((LinearLayout) rootView, choiceList);
    }
    // Only choice_list is looked up, so reaching this line means it was not found under the root.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
