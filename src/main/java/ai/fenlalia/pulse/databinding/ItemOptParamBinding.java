/*
 * Wraps the item_opt_param layout, a LinearLayout holding one RangeSlider and four text views, in
 * one object with a typed field per view. The inflate path and the bind path meet in bind. bind
 * looks up the five children in a fixed order and returns only when every one is found. Otherwise
 * it throws, naming the first id that failed, so one broken layout reports one view at a time.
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

import com.google.android.material.slider.RangeSlider;

public final class ItemOptParamBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RangeSlider range;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvMaxVal;

  @NonNull
  public final TextView tvMinVal;

  @NonNull
  public final TextView tvName;

  private ItemOptParamBinding(@NonNull LinearLayout rootView, @NonNull RangeSlider range,
      @NonNull TextView tvInfo, @NonNull TextView tvMaxVal, @NonNull TextView tvMinVal,
      @NonNull TextView tvName) {
    this.rootView = rootView;
    this.range = range;
    this.tvInfo = tvInfo;
    this.tvMaxVal = tvMaxVal;
    this.tvMinVal = tvMinVal;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOptParamBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root's layout params come only from
    // whatever container it is later added to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOptParamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching keeps the returned view the layout root,
    // which bind requires. Attaching follows only on request.
    View root = inflater.inflate(R.layout.item_opt_param, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOptParamBinding bind(@NonNull View rootView) {
    // On a missing child, id holds the id that failed to resolve.
    int id;
    missingId: {
      // The lookup order decides which view is reported. For example, if tvMaxVal is absent, range
      // and tvInfo pass, id becomes R.id.tvMaxVal, and the break skips tvMinVal and tvName, so
      // only tvMaxVal is named.
      id = R.id.range;
      RangeSlider range = ViewBindings.findChildViewById(rootView, id);
      if (range == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tvMaxVal;
      TextView tvMaxVal = ViewBindings.findChildViewById(rootView, id);
      if (tvMaxVal == null) {
        break missingId;
      }

      id = R.id.tvMinVal;
      TextView tvMinVal = ViewBindings.findChildViewById(rootView, id);
      if (tvMinVal == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout's root is not a LinearLayout.
      return new ItemOptParamBinding((LinearLayout) rootView, range, tvInfo, tvMaxVal, tvMinVal,
          tvName);
    }
    // getResourceName gives the full name, e.g. ai.fenlalia.pulse:id/tvInfo, so the message shows
    // which layout entry is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException even though nothing was dereferenced, so code
    // that handles a malformed layout must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
