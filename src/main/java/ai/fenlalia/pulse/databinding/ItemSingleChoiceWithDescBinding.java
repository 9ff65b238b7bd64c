/*
 * Binds item_single_choice_with_desc, a LinearLayout root holding a CheckedTextView and a
 * description TextView. inflate builds the tree and passes its root to bind. bind resolves text1
 * and then tvDesc, creating the binding only when both exist. Otherwise it throws with the first
 * missing id's resource name.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemSingleChoiceWithDescBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckedTextView text1;

  @NonNull
  public final TextView tvDesc;

  private ItemSingleChoiceWithDescBinding(@NonNull LinearLayout rootView,
      @NonNull CheckedTextView text1, @NonNull TextView tvDesc) {
    this.rootView = rootView;
    this.text1 = text1;
    this.tvDesc = tvDesc;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSingleChoiceWithDescBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_* attributes are not applied at inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSingleChoiceWithDescBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed so that the layout root, not the parent, reaches bind.
    View root = inflater.inflate(R.layout.item_single_choice_with_desc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSingleChoiceWithDescBinding bind(@NonNull View rootView) {
    // On a missing child, id holds the id that failed to resolve.
    int id;
    missingId: {
      // text1 uses the platform id android.R.id.text1 rather than an app id, so the layout must
      // declare it through the android namespace. If it is missing, the message shows
      // android:id/text1.
      id = android.R.id.text1;
      CheckedTextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout.
      return new ItemSingleChoiceWithDescBinding((LinearLayout) rootView, text1, tvDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
