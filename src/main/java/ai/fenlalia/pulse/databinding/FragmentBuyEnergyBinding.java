/*
 * Holds typed references to the fragment_buy_energy layout, whose CoordinatorLayout root contains
 * a toolbar, two TextViews, a RecyclerView and a SwipeRefreshLayout. bind looks up these five
 * views in field order and throws a NullPointerException naming the first missing id; inflate
 * builds the tree and then calls bind.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

public final class FragmentBuyEnergyBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView pointsValue;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final MaterialToolbar topAppBar;

  @NonNull
  public final TextView tvHint;

  /**
   * Private, so instances come only from bind, which has already ensured that no argument is null.
   */
  private FragmentBuyEnergyBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView pointsValue, @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull MaterialToolbar topAppBar,
      @NonNull TextView tvHint) {
    this.rootView = rootView;
    this.pointsValue = pointsValue;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
    this.topAppBar = topAppBar;
    this.tvHint = tvHint;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBuyEnergyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBuyEnergyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the layout root and not parent comes back for bind; parent
    // only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_buy_energy, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBuyEnergyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.pointsValue;
      TextView pointsValue = ViewBindings.findChildViewById(rootView, id);
      if (pointsValue == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      // Unlike the auto-task-list layout, the SwipeRefreshLayout here is not the root, so it is
      // found by id like the other views.
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a CoordinatorLayout; any other root type throws
      // a ClassCastException.
      return new FragmentBuyEnergyBinding((CoordinatorLayout) rootView, pointsValue, recyclerView,
          swipeRefresh, topAppBar, tvHint);
    }
    // With tvHint absent but the other four present, every earlier check passes, id ends as
    // R.id.tvHint, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
