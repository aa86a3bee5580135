/*
 * Binds the upload_section layout: a ConstraintLayout root with a title, a hint, a button for
 * picking a new file and a container for items. inflate creates the tree and passes it to bind.
 * bind resolves the four children by id in order and throws if any is absent, so a returned
 * binding never has a null field.
 */
package org.jallavex.dynamic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import org.jallavex.dynamic.R;

public final class UploadSectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnPickNewFile;

  @NonNull
  public final LinearLayoutCompat itemsContainer;

  @NonNull
  public final AppCompatTextView tvHint;

  @NonNull
  public final TextView tvTitle;

  private UploadSectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnPickNewFile, @NonNull LinearLayoutCompat itemsContainer,
      @NonNull AppCompatTextView tvHint, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnPickNewFile = btnPickNewFile;
    this.itemsContainer = itemsContainer;
    this.tvHint = tvHint;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UploadSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UploadSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment waits for addView, so the view is added exactly once. With attachToParent true,
    // the parent must be non-null.
    View root = inflater.inflate(R.layout.upload_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UploadSectionBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. After a break, it identifies which child was not
    // found.
    int id;
    missingId: {
      id = R.id.btnPickNewFile;
      MaterialButton btnPickNewFile = ViewBindings.findChildViewById(rootView, id);
      if (btnPickNewFile == null) {
        break missingId;
      }

      id = R.id.itemsContainer;
      LinearLayoutCompat itemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemsContainer == null) {
        break missingId;
      }

      id = R.id.tvHint;
      AppCompatTextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      // Each result is cast to its declared type on assignment. A child with the right id but a
      // different class throws ClassCastException.
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root cast comes last, so a missing child is reported before a wrong root type is
      // detected.
      return new UploadSectionBinding((ConstraintLayout) rootView, btnPickNewFile, itemsContainer,
          tvHint, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
