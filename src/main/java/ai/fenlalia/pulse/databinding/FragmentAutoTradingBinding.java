/*
 * Holds typed references to the fragment_auto_trading layout: a toolbar, a tab layout, a
 * ViewPager2 and an included header that gets its own IncludeAccountHeaderBinding. bind finds each
 * view by id under the ConstraintLayout root, hands the header view to
 * IncludeAccountHeaderBinding.bind, and throws a NullPointerException naming the first id it
 * cannot find. inflate builds the tree from the layout first and then calls bind.
 */
package ai.fenlalia.pulse.databinding;

import ai.fenlalia.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

public final class FragmentAutoTradingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding rather than a plain view, so the header's own child views are reached through
   * this field.
   */
  @NonNull
  public final IncludeAccountHeaderBinding includeHeader;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final MaterialToolbar topAppBar;

  @NonNull
  public final ViewPager2 viewPager;

  private FragmentAutoTradingBinding(@NonNull ConstraintLayout rootView,
      @NonNull IncludeAccountHeaderBinding includeHeader, @NonNull TabLayout tabLayout,
      @NonNull MaterialToolbar topAppBar, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.includeHeader = includeHeader;
    this.tabLayout = tabLayout;
    this.topAppBar = topAppBar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAutoTradingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAutoTradingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the layout's root as the return value; attaching, if requested, happens
    // next and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_auto_trading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAutoTradingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The view found under this id is passed whole to the header binding below instead of being
      // stored as a plain view.
      id = R.id.includeHeader;
      View includeHeader = ViewBindings.findChildViewById(rootView, id);
      if (includeHeader == null) {
        break missingId;
      }
      // Only reached once the header view exists; any exception thrown inside
      // IncludeAccountHeaderBinding.bind propagates out of this bind instead of going through
      // missingId, and it happens before tabLayout is looked up.
      IncludeAccountHeaderBinding binding_includeHeader = IncludeAccountHeaderBinding.bind(includeHeader);

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new FragmentAutoTradingBinding((ConstraintLayout) rootView, binding_includeHeader,
          tabLayout, topAppBar, viewPager);
    }
    // id holds whichever lookup broke out; for a missing header it is R.id.includeHeader.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
