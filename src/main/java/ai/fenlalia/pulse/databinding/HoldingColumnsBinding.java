/*
 * Gives typed access to three Guideline views that the holding_columns layout places into a
 * caller-supplied parent. Unlike a binding with its own top view, inflate adds the layout to
 * parent and then binds parent itself. As a result getRoot returns that parent, and the guidelines
 * are searched for anywhere beneath it.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class HoldingColumnsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Guideline gCol1;

  @NonNull
  public final Guideline gCol2;

  @NonNull
  public final Guideline gCol3;

  /**
   * rootView is stored as a plain View, so any view that contains the three guidelines can serve
   * as the root.
   */
  private HoldingColumnsBinding(@NonNull View rootView, @NonNull Guideline gCol1,
      @NonNull Guideline gCol2, @NonNull Guideline gCol3) {
    this.rootView = rootView;
    this.gCol1 = gCol1;
    this.gCol2 = gCol2;
    this.gCol3 = gCol3;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static HoldingColumnsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not enforced at runtime, so this check makes a null parent fail
    // with a NullPointerException whose message is "parent", before any inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated content to parent, so no separate addView
    // step is needed.
    inflater.inflate(R.layout.holding_columns, parent);
    // Binding parent, not the inflated result, means the lookups search everything parent now
    // contains.
    return bind(parent);
  }

  @NonNull
  public static HoldingColumnsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.g_col1;
      Guideline gCol1 = ViewBindings.findChildViewById(rootView, id);
      if (gCol1 == null) {
        break missingId;
      }

      id = R.id.g_col2;
      Guideline gCol2 = ViewBindings.findChildViewById(rootView, id);
      if (gCol2 == null) {
        break missingId;
      }

      id = R.id.g_col3;
      Guideline gCol3 = ViewBindings.findChildViewById(rootView, id);
      if (gCol3 == null) {
        break missingId;
      }

      // Reached only after all three guidelines were found. Otherwise the code below throws
      // NullPointerException naming the first missing one, such as g_col2 when g_col1 alone was
      // found.
      return new HoldingColumnsBinding(rootView, gCol1, gCol2, gCol3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
