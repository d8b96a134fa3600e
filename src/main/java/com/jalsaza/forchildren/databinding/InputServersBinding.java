/*
 * Binds the input_servers layout, whose root is a single TextView. That same view is also exposed
 * as txtLabel, so the binding's two references point to one object. inflate creates the view and
 * passes it to bind, which rejects null and casts the root to TextView.
 */
package com.jalsaza.forchildren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalsaza.forchildren.R;

public final class InputServersBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView txtLabel;

  private InputServersBinding(@NonNull TextView rootView, @NonNull TextView txtLabel) {
    this.rootView = rootView;
    this.txtLabel = txtLabel;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static InputServersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputServersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and added to parent below only when attachToParent is true.
    View root = inflater.inflate(R.layout.input_servers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputServersBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The root view is itself the label.
    TextView txtLabel = (TextView) rootView;

    // Both arguments are the same object, so text or style set through txtLabel shows on the view
    // returned by getRoot.
    return new InputServersBinding((TextView) rootView, txtLabel);
  }
}
