/*
 * Gives typed access to the views of the fragment_template_library layout, whose top view is a
 * SwipeRefreshLayout. inflate builds the tree and hands its root to bind. bind looks up six
 * required child ids beneath that root and reuses the root itself as the swipeRefresh field. The
 * binding is returned only after every lookup succeeds, so all of its fields are non-null and
 * fixed.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentTemplateLibraryBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  /**
   * Typed as TextView. bind therefore only requires that the view under this id is a TextView or a
   * subclass of it.
   */
  @NonNull
  public final TextView btnFilterRisk;

  @NonNull
  public final TextView btnFilterSector;

  @NonNull
  public final TextView btnFilterSort;

  @NonNull
  public final LinearLayout filterBar;

  @NonNull
  public final LinearLayout riskLegendBar;

  /**
   * The same object as rootView, so getRoot and this field refer to one SwipeRefreshLayout.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final RecyclerView templateList;

  private FragmentTemplateLibraryBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull TextView btnFilterRisk, @NonNull TextView btnFilterSector,
      @NonNull TextView btnFilterSort, @NonNull LinearLayout filterBar,
      @NonNull LinearLayout riskLegendBar, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull RecyclerView templateList) {
    this.rootView = rootView;
    this.btnFilterRisk = btnFilterRisk;
    this.btnFilterSector = btnFilterSector;
    this.btnFilterSort = btnFilterSort;
    this.filterBar = filterBar;
    this.riskLegendBar = riskLegendBar;
    this.swipeRefresh = swipeRefresh;
    this.templateList = templateList;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTemplateLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTemplateLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so bind receives the inflated SwipeRefreshLayout rather than parent.
    // Passing a null parent while asking to attach throws NullPointerException on the addView
    // call.
    View root = inflater.inflate(R.layout.fragment_template_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTemplateLibraryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.btnFilterRisk;
      // If a view of an incompatible type sits under this id, assigning it here throws
      // ClassCastException instead of reporting a missing id.
      TextView btnFilterRisk = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterRisk == null) {
        break missingId;
      }

      id = R.id.btnFilterSector;
      TextView btnFilterSector = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterSector == null) {
        break missingId;
      }

      id = R.id.btnFilterSort;
      TextView btnFilterSort = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterSort == null) {
        break missingId;
      }

      id = R.id.filterBar;
      LinearLayout filterBar = ViewBindings.findChildViewById(rootView, id);
      if (filterBar == null) {
        break missingId;
      }

      id = R.id.riskLegendBar;
      LinearLayout riskLegendBar = ViewBindings.findChildViewById(rootView, id);
      if (riskLegendBar == null) {
        break missingId;
      }

      // The top view cannot be found by a search beneath it, so it is taken by a cast, which
      // throws ClassCastException if the layout's top view is of another type.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.templateList;
      RecyclerView templateList = ViewBindings.findChildViewById(rootView, id);
      if (templateList == null) {
        break missingId;
      }

      return new FragmentTemplateLibraryBinding((SwipeRefreshLayout) rootView, btnFilterRisk,
          btnFilterSector, btnFilterSort, filterBar, riskLegendBar, swipeRefresh, templateList);
    }
    // id holds the first missing lookup. For example, if the three filter ids and filterBar are
    // found but riskLegendBar is not, the message names riskLegendBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
