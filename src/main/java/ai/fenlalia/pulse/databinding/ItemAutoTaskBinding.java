/*
 * Binds one item_auto_task row, rooted at a ConstraintLayout, to four final text-view fields.
 * inflate turns the layout into views and passes the root to bind. bind looks up each text view by
 * id in a fixed order and either returns the binding or throws a NullPointerException naming the
 * first id it failed to find.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemAutoTaskBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvExpire;

  @NonNull
  public final TextView tvStrategy;

  @NonNull
  public final TextView tvSymbol;

  @NonNull
  public final TextView tvTaskType;

  private ItemAutoTaskBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvExpire,
      @NonNull TextView tvStrategy, @NonNull TextView tvSymbol, @NonNull TextView tvTaskType) {
    this.rootView = rootView;
    this.tvExpire = tvExpire;
    this.tvStrategy = tvStrategy;
    this.tvSymbol = tvSymbol;
    this.tvTaskType = tvTaskType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAutoTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAutoTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is never attached during inflation, so root is the row's own ConstraintLayout. The
    // later addView puts it last among parent's children and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_auto_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAutoTaskBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order tvExpire, tvStrategy, tvSymbol, tvTaskType, and each sets id first.
    // When tvSymbol is missing, for example, the first two succeed and the error reports tvSymbol;
    // tvTaskType is not checked.
    missingId: {
      id = R.id.tvExpire;
      TextView tvExpire = ViewBindings.findChildViewById(rootView, id);
      if (tvExpire == null) {
        break missingId;
      }

      id = R.id.tvStrategy;
      TextView tvStrategy = ViewBindings.findChildViewById(rootView, id);
      if (tvStrategy == null) {
        break missingId;
      }

      id = R.id.tvSymbol;
      TextView tvSymbol = ViewBindings.findChildViewById(rootView, id);
      if (tvSymbol == null) {
        break missingId;
      }

      id = R.id.tvTaskType;
      TextView tvTaskType = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskType == null) {
        break missingId;
      }

      // Reached only when all four views exist. The cast throws ClassCastException if the root is
      // not a ConstraintLayout.
      return new ItemAutoTaskBinding((ConstraintLayout) rootView, tvExpire, tvStrategy, tvSymbol,
          tvTaskType);
    }
    // Only a break leads here, so id is the failing lookup's id, and getResourceName renders it as
    // text for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
