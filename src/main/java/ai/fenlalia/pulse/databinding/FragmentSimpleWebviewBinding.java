/*
 * Binds the simple web view layout: a toolbar, a progress bar and a WebView under a
 * ConstraintLayout root. inflate builds R.layout.fragment_simple_webview and hands its root to
 * bind. bind checks the three views in order and builds the binding only when all of them exist.
 * The fields point into the same tree that getRoot returns.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

public final class FragmentSimpleWebviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialToolbar topBar;

  @NonNull
  public final WebView webView;

  /**
   * Private, so only bind constructs an instance, after each view has been found.
   */
  private FragmentSimpleWebviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull MaterialToolbar topBar,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.topBar = topBar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSimpleWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment; adding getRoot to a container is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSimpleWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used for the root's layout parameters only; attaching is done on the next step.
    View root = inflater.inflate(R.layout.fragment_simple_webview, parent, false);
    // Requires a non-null parent when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSimpleWebviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.topBar;
      MaterialToolbar topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException after all
      // lookups have passed.
      return new FragmentSimpleWebviewBinding((ConstraintLayout) rootView, progressBar, topBar,
          webView);
    }
    // Gives the package:id/name form of the missing ID, for example ending in id/webView when the
    // WebView is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
