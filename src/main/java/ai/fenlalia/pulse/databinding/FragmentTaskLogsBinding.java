/*
 * Gives typed access to the views of the fragment_task_logs layout through the same
 * inflate-then-bind path. inflate creates the tree with a CoordinatorLayout at its top, and bind
 * resolves six child ids beneath it. bind then exposes the top view twice, as the private rootView
 * behind getRoot and as the public root field. The binding is built only after all lookups
 * succeed, and its fields never change.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

public final class FragmentTaskLogsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final TextView notice;

  @NonNull
  public final ProgressBar progress;

  /**
   * The same object as rootView. It is available both here and through getRoot.
   */
  @NonNull
  public final CoordinatorLayout root;

  @NonNull
  public final RecyclerView rvLogs;

  @NonNull
  public final MaterialToolbar topAppBar;

  @NonNull
  public final WebView webLog;

  private FragmentTaskLogsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView emptyView, @NonNull TextView notice, @NonNull ProgressBar progress,
      @NonNull CoordinatorLayout root, @NonNull RecyclerView rvLogs,
      @NonNull MaterialToolbar topAppBar, @NonNull WebView webLog) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.notice = notice;
    this.progress = progress;
    this.root = root;
    this.rvLogs = rvLogs;
    this.topAppBar = topAppBar;
    this.webLog = webLog;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTaskLogsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTaskLogsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the call returns the inflated CoordinatorLayout rather than parent.
    // Any attaching happens on the next lines and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_task_logs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTaskLogsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.emptyView;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.notice;
      TextView notice = ViewBindings.findChildViewById(rootView, id);
      if (notice == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The top view needs no lookup, since findChildViewById searches only below it and could not
      // find it. The cast throws ClassCastException if the tree's top view is not a
      // CoordinatorLayout.
      CoordinatorLayout root = (CoordinatorLayout) rootView;

      id = R.id.rvLogs;
      RecyclerView rvLogs = ViewBindings.findChildViewById(rootView, id);
      if (rvLogs == null) {
        break missingId;
      }

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      id = R.id.webLog;
      WebView webLog = ViewBindings.findChildViewById(rootView, id);
      if (webLog == null) {
        break missingId;
      }

      return new FragmentTaskLogsBinding((CoordinatorLayout) rootView, emptyView, notice, progress,
          root, rvLogs, topAppBar, webLog);
    }
    // id names the first lookup that failed. For example, if emptyView is found but notice is not,
    // the message names the notice id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
