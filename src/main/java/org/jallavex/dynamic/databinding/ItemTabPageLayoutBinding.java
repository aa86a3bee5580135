/*
 * Binds the item_tab_page_layout layout, which has the same ids and view types as the layout bound
 * by FragmentPageBinding: a ConstraintLayout root with two LinearLayoutCompat containers, two
 * FrameLayouts, an AppCompatTextView and a nested stateful layout. inflate delegates to bind,
 * which resolves six children by id in field order, wraps the statefulLayout child in a
 * StatefulLayoutBinding, and throws a NullPointerException naming the first missing id.
 */
package org.jallavex.dynamic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.jallavex.dynamic.R;

public final class ItemTabPageLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat leadingContainer;

  @NonNull
  public final FrameLayout navBarLayout;

  @NonNull
  public final FrameLayout pageContainer;

  /**
   * Binding of the statefulLayout child, created by StatefulLayoutBinding.bind on that view.
   */
  @NonNull
  public final StatefulLayoutBinding statefulLayout;

  @NonNull
  public final LinearLayoutCompat trailingContainer;

  @NonNull
  public final AppCompatTextView tvNavTitle;

  private ItemTabPageLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat leadingContainer, @NonNull FrameLayout navBarLayout,
      @NonNull FrameLayout pageContainer, @NonNull StatefulLayoutBinding statefulLayout,
      @NonNull LinearLayoutCompat trailingContainer, @NonNull AppCompatTextView tvNavTitle) {
    this.rootView = rootView;
    this.leadingContainer = leadingContainer;
    this.navBarLayout = navBarLayout;
    this.pageContainer = pageContainer;
    this.statefulLayout = statefulLayout;
    this.trailingContainer = trailingContainer;
    this.tvNavTitle = tvNavTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTabPageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTabPageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by the addView below instead of by the inflater, and a true value
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_tab_page_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTabPageLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup first stores its id, so a break carries the failing one out; a layout lacking
    // only navBarLayout reaches the throw with id equal to R.id.navBarLayout.
    missingId: {
      id = R.id.leadingContainer;
      LinearLayoutCompat leadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (leadingContainer == null) {
        break missingId;
      }

      id = R.id.navBarLayout;
      FrameLayout navBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (navBarLayout == null) {
        break missingId;
      }

      id = R.id.pageContainer;
      FrameLayout pageContainer = ViewBindings.findChildViewById(rootView, id);
      if (pageContainer == null) {
        break missingId;
      }

      id = R.id.statefulLayout;
      // Found as a plain View because its children are reached through the nested binding built
      // next.
      View statefulLayout = ViewBindings.findChildViewById(rootView, id);
      if (statefulLayout == null) {
        break missingId;
      }
      // Runs before trailingContainer and tvNavTitle are checked, so it has already run when one
      // of those is missing.
      StatefulLayoutBinding binding_statefulLayout = StatefulLayoutBinding.bind(statefulLayout);

      id = R.id.trailingContainer;
      LinearLayoutCompat trailingContainer = ViewBindings.findChildViewById(rootView, id);
      if (trailingContainer == null) {
        break missingId;
      }

      id = R.id.tvNavTitle;
      AppCompatTextView tvNavTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNavTitle == null) {
        break missingId;
      }

      return new ItemTabPageLayoutBinding((ConstraintLayout) rootView, leadingContainer,
          navBarLayout, pageContainer, binding_statefulLayout, trailingContainer, tvNavTitle);
    }
    // Turns the failing id into its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
