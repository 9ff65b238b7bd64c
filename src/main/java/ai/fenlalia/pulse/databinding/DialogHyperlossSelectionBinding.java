/*
 * Binds the hyperloss selection dialog, whose root is a CoordinatorLayout holding a search field,
 * a RecyclerView and a MaterialToolbar. The inflate overloads inflate the layout and delegate to
 * bind. bind finds each child by id, stopping at the first one that is absent. A successful call
 * returns an instance whose fields never change afterwards; a failed one throws with the resource
 * name of the missing view.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;

/**
 * A view binding class for the layout {@code res/layout/dialog_hyperloss_selection.xml}
 * Has built-in null safety for view access.
 */
public final class DialogHyperlossSelectionBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextInputEditText etSearch;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final MaterialToolbar topAppBar;

  /**
   * Only bind calls this, so each argument has passed its null check.
   */
  private DialogHyperlossSelectionBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextInputEditText etSearch, @NonNull RecyclerView recyclerView,
      @NonNull MaterialToolbar topAppBar) {
    this.rootView = rootView;
    this.etSearch = etSearch;
    this.recyclerView = recyclerView;
    this.topAppBar = topAppBar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument inflate with no parent and no attachment.
   */
  @NonNull
  public static DialogHyperlossSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is only dereferenced when attachToParent is true, so a null parent is accepted as
   * long as attaching is not requested.
   */
  @NonNull
  public static DialogHyperlossSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here even when attaching is requested; the addView below does the
    // attaching, so the root is not added twice.
    View root = inflater.inflate(R.layout.dialog_hyperloss_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHyperlossSelectionBinding bind(@NonNull View rootView) {
    int id;
    // The id variable is updated before each lookup, which is what lets the code after this block
    // report which view was missing.
    missingId: {
      id = R.id.etSearch;
      TextInputEditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so passing a view of another type fails here with
      // ClassCastException, after the three children were found.
      return new DialogHyperlossSelectionBinding((CoordinatorLayout) rootView, etSearch,
          recyclerView, topAppBar);
    }
    // For example, if topAppBar is absent, id still holds R.id.topAppBar and the message ends with
    // ":id/topAppBar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
