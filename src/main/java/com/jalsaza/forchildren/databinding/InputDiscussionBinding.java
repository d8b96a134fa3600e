/*
 * Binds the input_discussion layout, a LinearLayout holding two TextInputEditText fields exposed
 * as inpComment and inpTitle. inflate passes the new root to bind. bind looks up inpComment first
 * and then inpTitle, and throws NullPointerException naming the first ID it does not find. The
 * root is cast to LinearLayout only after both lookups succeed.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;
import com.google.android.material.textfield.TextInputEditText;

public final class InputDiscussionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText inpComment;

  @NonNull
  public final TextInputEditText inpTitle;

  private InputDiscussionBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText inpComment, @NonNull TextInputEditText inpTitle) {
    this.rootView = rootView;
    this.inpComment = inpComment;
    this.inpTitle = inpTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputDiscussionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputDiscussionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent's layout parameters still apply. addView below
    // attaches the view only on request.
    View root = inflater.inflate(R.layout.input_discussion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputDiscussionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.inpComment;
      TextInputEditText inpComment = rootView.findViewById(id);
      if (inpComment == null) {
        break missingId;
      }

      id = R.id.inpTitle;
      TextInputEditText inpTitle = rootView.findViewById(id);
      if (inpTitle == null) {
        break missingId;
      }

      return new InputDiscussionBinding((LinearLayout) rootView, inpComment, inpTitle);
    }
    // This is reached only through a break, so id holds the failing lookup's ID. getResourceName
    // turns that number into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
