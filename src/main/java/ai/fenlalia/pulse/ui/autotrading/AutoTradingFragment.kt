/*
 * Hosts a two-page pager (the template library first, then the task list) under a shared account
 * header and a top app bar. The navigation icon opens the create-task screen, and the refresh menu
 * item is passed to whichever page is visible. Each page is found by a tag that the pager adapter
 * writes into that page's arguments. The view binding is created in onCreateView and released in
 * onDestroyView. The HomeViewModel is scoped to the activity, so its account state is shared with
 * other screens.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.databinding.FragmentAutoTradingBinding
import ai.fenlalia.pulse.ui.common.PulseBaseFragment
import ai.fenlalia.pulse.ui.common.bindCommonHeader
import ai.fenlalia.pulse.ui.common.showSwitchAccountSheetCommon
import ai.fenlalia.pulse.ui.home.HomeViewModel
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator

class AutoTradingFragment : PulseBaseFragment() {

    companion object {
        private const val TAG_TEMPLATES = "tab_templates"
        private const val TAG_TASKS = "tab_tasks"
        /**
         * Argument key under which each page stores its tab tag; notifyChildRefresh looks pages up
         * by this key.
         */
        private const val ARG_TAB_TAG = "_tab_tag"
    }

    private var _binding: FragmentAutoTradingBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws
     * a NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * activityViewModels returns the instance owned by the host activity, so this screen shares
     * account state with its sibling fragments.
     */
    private val homeVM: HomeViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentAutoTradingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initHeader()
        initTopAppBar()
        initTabs()
        // Runs each time the view is recreated, for example after returning from the back stack,
        // not just on first creation.
        homeVM.refreshAccount(requireContext(), false)
    }

    override fun onDestroyView() {
        // The adapter is detached before the binding is dropped so that the pager no longer keeps
        // the page adapter attached to a destroyed view hierarchy.
        binding.viewPager.adapter = null
        _binding = null
        super.onDestroyView()
    }

    private fun initHeader() {
        binding.includeHeader.bindCommonHeader(
            fragment = this,
            owner = viewLifecycleOwner,
            viewModel = homeVM
        ) {
            showSwitchAccountSheetCommon(homeVM)
        }
    }

    private fun initTopAppBar() {
        binding.topAppBar.setNavigationOnClickListener {
            findNavController().navigate(R.id.action_autoTrading_to_createTask)
        }

        binding.topAppBar.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.action_refresh) {
                // The page index follows the adapter's order: 0 is templates and 1 is tasks. Any
                // other index refreshes nothing, but the click is still reported as handled.
                when (binding.viewPager.currentItem) {
                    0 -> notifyChildRefresh(TAG_TEMPLATES)
                    1 -> notifyChildRefresh(TAG_TASKS)
                }
                true
            } else {
                false
            }
        }
    }

    private fun initTabs() {
        val adapter = AutoTradingPagerAdapter(this)
        binding.viewPager.adapter = adapter
        // With only two pages, a limit of 1 keeps the neighbouring page alive, so both page
        // fragments normally exist at once.
        binding.viewPager.offscreenPageLimit = 1

        // Position 0 is titled templates; every other position is titled tasks, which matches
        // createFragment's else branch.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = if (position == 0) getString(R.string.templates) else getString(R.string.tasks)
        }.attach()

        // Opens on the templates tab without the smooth-scroll animation.
        binding.viewPager.setCurrentItem(0, false)
    }

    private fun notifyChildRefresh(tag: String) {
        // Pages are found by the tab tag the adapter gives them as an argument. If no fragment
        // carries the tag, or it does not implement RefreshableTab, nothing happens.
        val f = childFragmentManager.fragments.firstOrNull { it.arguments?.getString(ARG_TAB_TAG) == tag }
        (f as? RefreshableTab)?.onTabRefresh()
    }

    /**
     * Builds page fragments on demand. Assigning arguments afterwards replaces any bundle that
     * newInstance set, leaving only the tab tag.
     */
    private class AutoTradingPagerAdapter(fragment: AutoTradingFragment) : FragmentStateAdapter(fragment) {
        override fun getItemCount() = 2
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> TemplateLibraryFragment.newInstance()
                else -> AutoTaskListFragment.newInstance()
            }.apply { arguments = bundleOf(ARG_TAB_TAG to if (position == 0) TAG_TEMPLATES else TAG_TASKS) }
        }
    }

}
