/*
 * Wraps the playground layout, which exposes only its ConstraintLayout root and no child views.
 * inflate builds the view and hands it to bind, which checks for null and then casts.
 */
package org.jallavex.dynamic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import org.jallavex.dynamic.R;

public final class PlaygroundBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private PlaygroundBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaygroundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlaygroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.playground, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlaygroundBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at runtime, and casting null succeeds in Java. Without this check,
    // a binding with a null root would be built silently.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PlaygroundBinding((ConstraintLayout) rootView);
  }
}
