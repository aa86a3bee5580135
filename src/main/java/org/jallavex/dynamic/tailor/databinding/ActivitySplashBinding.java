/*
 * Binds the activity_splash layout: a ConstraintLayout root with a slug-name text field, a submit
 * button, their container and an embedded stateful layout. inflate creates the tree and defers to
 * bind. bind checks the four children in a fixed order and wraps the stateful layout's root in its
 * own StatefulLayoutBinding.
 */
package org.jallavex.dynamic.tailor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import org.jallavex.dynamic.databinding.StatefulLayoutBinding;
import org.jallavex.dynamic.tailor.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnSubmitSlugName;

  @NonNull
  public final TextInputEditText etSlugName;

  @NonNull
  public final LinearLayoutCompat slugNameContainer;

  @NonNull
  public final StatefulLayoutBinding statefulLayout;

  private ActivitySplashBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnSubmitSlugName, @NonNull TextInputEditText etSlugName,
      @NonNull LinearLayoutCompat slugNameContainer, @NonNull StatefulLayoutBinding statefulLayout) {
    this.rootView = rootView;
    this.btnSubmitSlugName = btnSubmitSlugName;
    this.etSlugName = etSlugName;
    this.slugNameContainer = slugNameContainer;
    this.statefulLayout = statefulLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and added by hand only when attachToParent is true, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnSubmitSlugName;
      MaterialButton btnSubmitSlugName = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitSlugName == null) {
        break missingId;
      }

      id = R.id.etSlugName;
      TextInputEditText etSlugName = ViewBindings.findChildViewById(rootView, id);
      if (etSlugName == null) {
        break missingId;
      }

      id = R.id.slugNameContainer;
      LinearLayoutCompat slugNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (slugNameContainer == null) {
        break missingId;
      }

      id = R.id.statefulLayout;
      // The included layout is found by the id it has in this layout. Its own child lookups then
      // happen inside StatefulLayoutBinding.bind.
      View statefulLayout = ViewBindings.findChildViewById(rootView, id);
      if (statefulLayout == null) {
        break missingId;
      }
      // A failure inside the nested bind throws from there with the nested child's id, so this
      // method's missingId handling does not run for it.
      StatefulLayoutBinding binding_statefulLayout = StatefulLayoutBinding.bind(statefulLayout);

      return new ActivitySplashBinding((ConstraintLayout) rootView, btnSubmitSlugName, etSlugName,
          slugNameContainer, binding_statefulLayout);
    }
    // getResourceName turns the saved numeric id into a readable name, for example the etSlugName
    // entry when the text field is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
