/*
 * Keeps typed references to the card root of the item_hyperloss layout and its three text views,
 * so callers reach them without repeated lookups. Both inflate methods build the view tree and
 * pass its root to bind, which resolves each child by id in turn. If a child is absent, bind stops
 * at the first one and throws with that view's resource name. bind can also wrap a view tree that
 * was inflated elsewhere.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemHyperlossBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvKey;

  @NonNull
  public final TextView tvTitle;

  private ItemHyperlossBinding(@NonNull CardView rootView, @NonNull TextView tvDesc,
      @NonNull TextView tvKey, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.tvDesc = tvDesc;
    this.tvKey = tvKey;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHyperlossBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root element's layout_* attributes have no parent to apply to. Use
    // the three-argument form when the view will sit inside a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHyperlossBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here still lets the parent supply layout params. Attaching is done by hand
    // below so that bind always receives the layout root; inflating with true would return the
    // parent instead.
    View root = inflater.inflate(R.layout.item_hyperloss, parent, false);
    // If attachToParent is true, parent must not be null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHyperlossBinding bind(@NonNull View rootView) {
    // On a missing child, id holds the id that failed to resolve.
    int id;
    missingId: {
      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvKey;
      TextView tvKey = ViewBindings.findChildViewById(rootView, id);
      if (tvKey == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast needs the layout's root element to be a CardView; any other root throws
      // ClassCastException.
      return new ItemHyperlossBinding((CardView) rootView, tvDesc, tvKey, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
