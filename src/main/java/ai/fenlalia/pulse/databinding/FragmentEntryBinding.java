/*
 * Binds the fragment_entry layout, whose root FrameLayout is itself exposed as entryRoot, along
 * with a logo ImageView and a ProgressBar found beneath it. inflate always ends in bind, which
 * throws a NullPointerException naming the first absent ID.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentEntryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout entryRoot;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ProgressBar progress;

  private FragmentEntryBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout entryRoot,
      @NonNull ImageView logo, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.entryRoot = entryRoot;
    this.logo = logo;
    this.progress = progress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the new root, not the parent, is returned; a parent, if
    // given, only supplies LayoutParams.
    View root = inflater.inflate(R.layout.fragment_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEntryBinding bind(@NonNull View rootView) {
    // The root itself serves as entryRoot, so it is cast before any lookup; a root that is not a
    // FrameLayout throws ClassCastException before the missing-view check, and entryRoot and
    // getRoot return the same object.
    FrameLayout entryRoot = (FrameLayout) rootView;

    int id;
    missingId: {
      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      return new FragmentEntryBinding((FrameLayout) rootView, entryRoot, logo, progress);
    }
    // Reached only via a break, with id holding whichever of logo or progress was looked up and
    // found absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
