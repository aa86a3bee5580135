/*
 * Binds the activity_page_view layout, exposing its root ConstraintLayout and its
 * SimpleBottomNavView child as typed fields. Both inflate overloads end in bind, which looks the
 * child up by id and throws a NullPointerException naming that id when it is absent.
 */
package org.jallavex.dynamic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.jallavex.dynamic.R;
import org.jallavex.dynamic.ui.components.page.navigation.SimpleBottomNavView;

public final class ActivityPageViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SimpleBottomNavView simpleBottomNavView;

  private ActivityPageViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull SimpleBottomNavView simpleBottomNavView) {
    this.rootView = rootView;
    this.simpleBottomNavView = simpleBottomNavView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPageViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_page_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPageViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.simpleBottomNavView;
      SimpleBottomNavView simpleBottomNavView = ViewBindings.findChildViewById(rootView, id);
      // A null result jumps past the labeled block with id still holding the lookup that failed.
      if (simpleBottomNavView == null) {
        break missingId;
      }

      return new ActivityPageViewBinding((ConstraintLayout) rootView, simpleBottomNavView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
