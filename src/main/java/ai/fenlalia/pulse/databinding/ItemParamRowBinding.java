/*
 * Holds the item_param_row layout: a LinearLayout root with three text views for a parameter's
 * description, name and value. inflate creates the tree detached, attaches it only when asked, and
 * delegates to bind. bind resolves tvParamDesc, tvParamName and tvParamValue in that order and
 * constructs the binding only when all three are found. The first one missing causes an exception
 * naming its resource.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemParamRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvParamDesc;

  @NonNull
  public final TextView tvParamName;

  @NonNull
  public final TextView tvParamValue;

  private ItemParamRowBinding(@NonNull LinearLayout rootView, @NonNull TextView tvParamDesc,
      @NonNull TextView tvParamName, @NonNull TextView tvParamValue) {
    this.rootView = rootView;
    this.tvParamDesc = tvParamDesc;
    this.tvParamName = tvParamName;
    this.tvParamValue = tvParamValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemParamRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root keeps no layout params from a container until it is added
    // to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemParamRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so that the returned view is the row root that bind expects. A
    // requested attach is performed right after.
    View root = inflater.inflate(R.layout.item_param_row, parent, false);
    // Passing true with a null parent fails with NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemParamRowBinding bind(@NonNull View rootView) {
    // On a missing child, id holds the id that failed to resolve.
    int id;
    missingId: {
      // Because the checks stop at the first failure, a layout missing both tvParamName and
      // tvParamValue reports only tvParamName.
      id = R.id.tvParamDesc;
      TextView tvParamDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvParamDesc == null) {
        break missingId;
      }

      id = R.id.tvParamName;
      TextView tvParamName = ViewBindings.findChildViewById(rootView, id);
      if (tvParamName == null) {
        break missingId;
      }

      id = R.id.tvParamValue;
      TextView tvParamValue = ViewBindings.findChildViewById(rootView, id);
      if (tvParamValue == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout.
      return new ItemParamRowBinding((LinearLayout) rootView, tvParamDesc, tvParamName,
          tvParamValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
