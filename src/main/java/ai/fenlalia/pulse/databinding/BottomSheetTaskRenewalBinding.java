/*
 * Binds the bottom_sheet_task_renewal layout: a title, a Slider, duration and energy value texts,
 * and cancel and confirm buttons, all under a LinearLayout root. Callers either inflate through
 * one of the two inflate methods or hand an existing root to bind. Either way, bind looks up the
 * six children in the order of its body and returns a binding only when every one is found. The
 * fields hold views only, not the slider's value or any text, so the code that owns the sheet sets
 * and reads what they show.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;

/**
 * A view binding class for the layout {@code res/layout/bottom_sheet_task_renewal.xml}
 * Has built-in null safety for view access.
 */
public final class BottomSheetTaskRenewalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final Slider slider;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvEnergyValue;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnConfirm;

  /**
   * Reached only from bind after all six lookups succeed, which is what lets every field be
   * non-null.
   */
  private BottomSheetTaskRenewalBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTitle, @NonNull Slider slider, @NonNull TextView tvDuration, @NonNull TextView tvEnergyValue, @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnConfirm) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.slider = slider;
    this.tvDuration = tvDuration;
    this.tvEnergyValue = tvEnergyValue;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetTaskRenewalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetTaskRenewalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_sheet_task_renewal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findChildViewById searches the root's descendants, so every ID must belong to a child view.
   * The cast to LinearLayout assumes the layout's root type and throws ClassCastException if a
   * different root is passed.
   */
  @NonNull
  public static BottomSheetTaskRenewalBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.slider;
      Slider slider = ViewBindings.findChildViewById(rootView, id);
      if (slider == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvEnergyValue;
      TextView tvEnergyValue = ViewBindings.findChildViewById(rootView, id);
      if (tvEnergyValue == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      MaterialButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      return new BottomSheetTaskRenewalBinding((LinearLayout) rootView, tvTitle, slider, tvDuration, tvEnergyValue, btnCancel, btnConfirm);
    }
    // Reached only by a break; the message names the first view the layout lacks, checked in the
    // order above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

