/*
 * Gives typed access to the views of the fragment_history_orders layout: four MaterialButtons and
 * their toggle group, the orders RecyclerView, the SwipeRefreshLayout and a nested binding for an
 * included header. As in FragmentFullTradeBinding, both inflate overloads end in bind. bind checks
 * each id under the ConstraintLayout root and throws NullPointerException naming the first one
 * missing; the private constructor only stores the results.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

public final class FragmentHistoryOrdersBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btn3Months;

  @NonNull
  public final MaterialButton btnCustom;

  @NonNull
  public final MaterialButton btnMonth;

  @NonNull
  public final MaterialButton btnWeek;

  @NonNull
  public final MaterialButtonToggleGroup filterToggle;

  @NonNull
  public final RecyclerView historyOrdersList;

  /**
   * Holds a binding object rather than a view; it is built from the view found under
   * R.id.includeHeader, and that view itself is not kept in a field.
   */
  @NonNull
  public final IncludeAccountHeaderBinding includeHeader;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private FragmentHistoryOrdersBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btn3Months, @NonNull MaterialButton btnCustom,
      @NonNull MaterialButton btnMonth, @NonNull MaterialButton btnWeek,
      @NonNull MaterialButtonToggleGroup filterToggle, @NonNull RecyclerView historyOrdersList,
      @NonNull IncludeAccountHeaderBinding includeHeader,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.btn3Months = btn3Months;
    this.btnCustom = btnCustom;
    this.btnMonth = btnMonth;
    this.btnWeek = btnWeek;
    this.filterToggle = filterToggle;
    this.historyOrdersList = historyOrdersList;
    this.includeHeader = includeHeader;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHistoryOrdersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHistoryOrdersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, then adds the view by hand, so layout params come
    // from parent while bind always receives the inflated root.
    View root = inflater.inflate(R.layout.fragment_history_orders, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHistoryOrdersBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup breaks to the throw below with id still holding the missing id. For example,
    // an absent swipeRefresh is reported as "ai.fenlalia.pulse:id/swipeRefresh".
    missingId: {
      id = R.id.btn3Months;
      MaterialButton btn3Months = ViewBindings.findChildViewById(rootView, id);
      if (btn3Months == null) {
        break missingId;
      }

      id = R.id.btnCustom;
      MaterialButton btnCustom = ViewBindings.findChildViewById(rootView, id);
      if (btnCustom == null) {
        break missingId;
      }

      id = R.id.btnMonth;
      MaterialButton btnMonth = ViewBindings.findChildViewById(rootView, id);
      if (btnMonth == null) {
        break missingId;
      }

      id = R.id.btnWeek;
      MaterialButton btnWeek = ViewBindings.findChildViewById(rootView, id);
      if (btnWeek == null) {
        break missingId;
      }

      id = R.id.filterToggle;
      MaterialButtonToggleGroup filterToggle = ViewBindings.findChildViewById(rootView, id);
      if (filterToggle == null) {
        break missingId;
      }

      id = R.id.historyOrdersList;
      RecyclerView historyOrdersList = ViewBindings.findChildViewById(rootView, id);
      if (historyOrdersList == null) {
        break missingId;
      }

      id = R.id.includeHeader;
      // Found as a plain View because only the binding built from it is stored.
      View includeHeader = ViewBindings.findChildViewById(rootView, id);
      if (includeHeader == null) {
        break missingId;
      }
      // The header's own bind runs before swipeRefresh is checked; if that call throws, its error
      // surfaces instead of this method's message.
      IncludeAccountHeaderBinding binding_includeHeader = IncludeAccountHeaderBinding.bind(includeHeader);

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other view passed to bind
      // throws ClassCastException here, after every lookup has passed.
      return new FragmentHistoryOrdersBinding((ConstraintLayout) rootView, btn3Months, btnCustom,
          btnMonth, btnWeek, filterToggle, historyOrdersList, binding_includeHeader, swipeRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // id still holds whichever lookup broke, so the message names exactly one view even when
    // several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
