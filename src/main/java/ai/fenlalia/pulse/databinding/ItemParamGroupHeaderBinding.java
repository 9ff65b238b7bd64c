/*
 * Binds item_param_group_header, whose whole layout is a single TextView. Because of that, bind
 * does no child lookup: it casts the root and exposes it both as getRoot() and as tvGroupName.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class ItemParamGroupHeaderBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvGroupName;

  private ItemParamGroupHeaderBinding(@NonNull TextView rootView,
      @NonNull TextView tvGroupName) {
    this.rootView = rootView;
    this.tvGroupName = tvGroupName;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemParamGroupHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemParamGroupHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_param_group_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemParamGroupHeaderBinding bind(@NonNull View rootView) {
    // @NonNull is only an annotation and is not enforced at runtime, so a null is checked here and
    // reported by name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is the text view. tvGroupName and rootView end up as the same object, and a
    // root of any other type throws ClassCastException.
    TextView tvGroupName = (TextView) rootView;

    return new ItemParamGroupHeaderBinding((TextView) rootView, tvGroupName);
  }
}
