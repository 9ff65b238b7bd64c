/*
 * Wraps one inflated item_ai_plugin_selected row, a LinearLayout, with final references to its
 * edit and remove buttons and its two text views. A row comes either from inflate, which inflates
 * the layout and calls bind, or from bind on an existing view. bind requires every child to be
 * present; the first absent one stops it with a NullPointerException carrying that view's resource
 * name.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemAiPluginSelectedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnEdit;

  @NonNull
  public final ImageButton btnRemove;

  @NonNull
  public final TextView tvPluginLabel;

  @NonNull
  public final TextView tvPluginParams;

  private ItemAiPluginSelectedBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnEdit, @NonNull ImageButton btnRemove,
      @NonNull TextView tvPluginLabel, @NonNull TextView tvPluginParams) {
    this.rootView = rootView;
    this.btnEdit = btnEdit;
    this.btnRemove = btnRemove;
    this.tvPluginLabel = tvPluginLabel;
    this.tvPluginParams = tvPluginParams;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAiPluginSelectedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAiPluginSelectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the row itself. If attachToParent is
    // true, the row is then added at the end of parent, which must not be null.
    View root = inflater.inflate(R.layout.item_ai_plugin_selected, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAiPluginSelectedBinding bind(@NonNull View rootView) {
    int id;
    // The children are checked in the order btnEdit, btnRemove, tvPluginLabel, tvPluginParams. The
    // id left in the variable when the block is exited is the one reported, so later views are
    // never checked after a failure.
    missingId: {
      id = R.id.btnEdit;
      ImageButton btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.btnRemove;
      ImageButton btnRemove = ViewBindings.findChildViewById(rootView, id);
      if (btnRemove == null) {
        break missingId;
      }

      id = R.id.tvPluginLabel;
      TextView tvPluginLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPluginLabel == null) {
        break missingId;
      }

      id = R.id.tvPluginParams;
      TextView tvPluginParams = ViewBindings.findChildViewById(rootView, id);
      if (tvPluginParams == null) {
        break missingId;
      }

      // Runs only when all four lookups succeed. The cast assumes the layout's root is a
      // LinearLayout and throws ClassCastException otherwise.
      return new ItemAiPluginSelectedBinding((LinearLayout) rootView, btnEdit, btnRemove,
          tvPluginLabel, tvPluginParams);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Uses the root's Resources to turn the numeric id into its full resource name, so the message
    // reads like "Missing required view with ID: package:id/btnRemove".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
