/*
 * Holds typed references to the views of the fragment_auto_task_list layout, whose root is a
 * SwipeRefreshLayout. inflate builds the tree and passes it to bind, which finds the list, the two
 * buttons and the toggle group by id and throws a NullPointerException naming the first one that
 * is missing. The root is exposed twice, through getRoot() and through the swipeRefresh field, and
 * both point at the same object.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

public final class FragmentAutoTaskListBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final RecyclerView autoTaskList;

  @NonNull
  public final MaterialButton btnFinished;

  @NonNull
  public final MaterialButton btnRunning;

  @NonNull
  public final MaterialButtonToggleGroup filterToggle;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Private; only bind calls it, after every lookup has succeeded, so no argument is null.
   */
  private FragmentAutoTaskListBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull RecyclerView autoTaskList, @NonNull MaterialButton btnFinished,
      @NonNull MaterialButton btnRunning, @NonNull MaterialButtonToggleGroup filterToggle,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.autoTaskList = autoTaskList;
    this.btnFinished = btnFinished;
    this.btnRunning = btnRunning;
    this.filterToggle = filterToggle;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAutoTaskListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAutoTaskListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the returned view is the layout root that bind needs, not
    // parent; parent, if given, only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_auto_task_list, parent, false);
    if (attachToParent) {
      // Throws a NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAutoTaskListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.autoTaskList;
      RecyclerView autoTaskList = ViewBindings.findChildViewById(rootView, id);
      if (autoTaskList == null) {
        break missingId;
      }

      id = R.id.btnFinished;
      MaterialButton btnFinished = ViewBindings.findChildViewById(rootView, id);
      if (btnFinished == null) {
        break missingId;
      }

      id = R.id.btnRunning;
      MaterialButton btnRunning = ViewBindings.findChildViewById(rootView, id);
      if (btnRunning == null) {
        break missingId;
      }

      id = R.id.filterToggle;
      MaterialButtonToggleGroup filterToggle = ViewBindings.findChildViewById(rootView, id);
      if (filterToggle == null) {
        break missingId;
      }

      // swipeRefresh is the root itself, and findChildViewById only looks below the root, so it is
      // obtained by casting rather than by a lookup that could never find it; a root of another
      // type fails here with a ClassCastException.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      return new FragmentAutoTaskListBinding((SwipeRefreshLayout) rootView, autoTaskList,
          btnFinished, btnRunning, filterToggle, swipeRefresh);
    }
    // id still holds the lookup that failed, for example R.id.btnRunning when the finished button
    // exists but the running one does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
