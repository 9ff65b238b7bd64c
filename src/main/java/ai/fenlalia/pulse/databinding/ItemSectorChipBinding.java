/*
 * Wraps item_sector_chip, whose whole layout is one MaterialButton. bind casts the root and stores
 * it twice, as the root and as btnSector, so both getters return the same button.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

public final class ItemSectorChipBinding implements ViewBinding {
  @NonNull
  private final MaterialButton rootView;

  @NonNull
  public final MaterialButton btnSector;

  private ItemSectorChipBinding(@NonNull MaterialButton rootView,
      @NonNull MaterialButton btnSector) {
    this.rootView = rootView;
    this.btnSector = btnSector;
  }

  @Override
  @NonNull
  public MaterialButton getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSectorChipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSectorChipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The button is created unattached so bind receives the button itself; adding it to the parent
    // happens only on request.
    View root = inflater.inflate(R.layout.item_sector_chip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSectorChipBinding bind(@NonNull View rootView) {
    // The annotation does not stop a null at runtime, so it is rejected here with the parameter's
    // name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a MaterialButton throws ClassCastException here.
    MaterialButton btnSector = (MaterialButton) rootView;

    return new ItemSectorChipBinding((MaterialButton) rootView, btnSector);
  }
}
