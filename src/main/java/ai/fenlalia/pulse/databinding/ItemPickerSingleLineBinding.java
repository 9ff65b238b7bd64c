/*
 * Binds the item_picker_single_line layout, a LinearLayout root holding an ImageView and a
 * TextView. Both inflate forms go through bind. bind looks up pickerIvCheck and then pickerTvText,
 * and stores them only when both are found. If either is absent, it throws with the resource name
 * of the first missing one.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemPickerSingleLineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView pickerIvCheck;

  @NonNull
  public final TextView pickerTvText;

  private ItemPickerSingleLineBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView pickerIvCheck, @NonNull TextView pickerTvText) {
    this.rootView = rootView;
    this.pickerIvCheck = pickerIvCheck;
    this.pickerTvText = pickerTvText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPickerSingleLineBinding inflate(@NonNull LayoutInflater inflater) {
    // The parentless form inflates without layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPickerSingleLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attach false means bind always gets the row's own root. Attaching, when requested,
    // is a separate addView call.
    View root = inflater.inflate(R.layout.item_picker_single_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPickerSingleLineBinding bind(@NonNull View rootView) {
    // On a missing child, id holds the id that failed to resolve.
    int id;
    missingId: {
      // pickerIvCheck is checked first, so when both views are missing the message names
      // pickerIvCheck.
      id = R.id.pickerIvCheck;
      ImageView pickerIvCheck = ViewBindings.findChildViewById(rootView, id);
      if (pickerIvCheck == null) {
        break missingId;
      }

      id = R.id.pickerTvText;
      TextView pickerTvText = ViewBindings.findChildViewById(rootView, id);
      if (pickerTvText == null) {
        break missingId;
      }

      // The root must be a LinearLayout, and the two children must be an ImageView and a TextView;
      // other types fail with ClassCastException.
      return new ItemPickerSingleLineBinding((LinearLayout) rootView, pickerIvCheck, pickerTvText);
    }
    // The resource name, not the raw integer id, goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
