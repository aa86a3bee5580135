/*
 * Binds the activity_main layout: a ConstraintLayout root with a content container, a
 * swipe-refresh layout and an embedded stateful layout. bind finds each child by id in turn. For
 * the embedded layout, it finds that layout's root view and hands it to
 * StatefulLayoutBinding.bind, so the field holds a nested binding rather than a view. Any missing
 * view ends in a NullPointerException naming it.
 */
package org.jallavex.dynamic.tailor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.jallavex.dynamic.databinding.StatefulLayoutBinding;
import org.jallavex.dynamic.tailor.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat contentContainer;

  @NonNull
  public final StatefulLayoutBinding statefulLayout;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat contentContainer, @NonNull StatefulLayoutBinding statefulLayout,
      @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.statefulLayout = statefulLayout;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // R here is org.jallavex.dynamic.tailor.R, so this layout and its ids resolve against that
    // package's resources. The nested binding uses org.jallavex.dynamic.R.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.contentContainer;
      LinearLayoutCompat contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.statefulLayout;
      View statefulLayout = ViewBindings.findChildViewById(rootView, id);
      if (statefulLayout == null) {
        break missingId;
      }
      // The nested bind throws its own NullPointerException if a stateful panel is missing. It
      // runs before swipeRefreshLayout is checked, so that error surfaces first.
      StatefulLayoutBinding binding_statefulLayout = StatefulLayoutBinding.bind(statefulLayout);

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      return new ActivityMainBinding((ConstraintLayout) rootView, contentContainer,
          binding_statefulLayout, swipeRefreshLayout);
    }
    // After a break, id still holds the value set just before the failed lookup, and that value
    // becomes the resource name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
