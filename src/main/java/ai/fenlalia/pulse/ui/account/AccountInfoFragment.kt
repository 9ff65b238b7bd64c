/*
 * Shows the account screen: a shared header with account switching, the current energy balance,
 * and buttons to buy energy, log out or delete the account. The view binding exists only from
 * onCreateView to onDestroyView, so late callbacks read the nullable backing field rather than the
 * throwing accessor. Logout and delete each register a fragment result listener on the parent
 * fragment manager, then show a confirmation sheet with the same request key. A confirmed result
 * runs the matching action, which clears local user data and navigates to login.
 */
package ai.fenlalia.pulse.ui.account

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.databinding.FragmentAccountInfoBinding
import ai.fenlalia.pulse.manager.LocalEntityManager
import ai.fenlalia.pulse.manager.LocalUserManager
import ai.fenlalia.pulse.ui.common.ConfirmActionBottomSheet
import ai.fenlalia.pulse.ui.common.PulseBaseFragment
import ai.fenlalia.pulse.ui.common.bindCommonHeader
import ai.fenlalia.pulse.ui.common.showSwitchAccountSheetCommon
import ai.fenlalia.pulse.ui.home.HomeViewModel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.addCallback
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AccountInfoFragment : PulseBaseFragment() {

    private var _binding: FragmentAccountInfoBinding? = null
    /**
     * Throws once onDestroyView has nulled the field, so use it only while the view exists.
     */
    private val binding get() = _binding!!
    /**
     * Scoped to the activity, so the header sees the same HomeViewModel instance as other
     * fragments of that activity.
     */
    private val homeVM: HomeViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAccountInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        
        // Common header binding
        binding.includeHeader.bindCommonHeader(
            fragment = this,
            owner = viewLifecycleOwner,
            viewModel = homeVM
        ) {
            showSwitchAccountSheetCommon(homeVM)
        }

        binding.btnLogout.text = getString(R.string.text_logout_button)
        binding.btnDelete.text = getString(R.string.text_delete_account_button)

        // Tap blank area to clear focus
        binding.root.setOnClickListener {
            requireActivity().currentFocus?.clearFocus()
        }

        binding.includeEnergy.btnBuyEnergy.setOnClickListener {
            findNavController().navigate(R.id.action_accountInfo_to_buyEnergy)
        }

        binding.btnLogout.setOnClickListener {
            showLogoutConfirmSheet()
        }

        binding.btnDelete.setOnClickListener {
            showDeleteConfirmSheet()
        }

        // Intercept system back gesture
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            true
        ) {
            // Disabling this callback before forwarding lets the dispatcher pass the back press to
            // the next handler; while still enabled, onBackPressed would dispatch straight back
            // into this block.
            isEnabled = false
            requireActivity().onBackPressed()
        }

        // Fetch current available points
        fetchCurrentPoints()
    }

    private fun fetchCurrentPoints() {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // The balance comes through a callback, so the text update is posted to the view;
                // if the view is already gone, view is null and nothing is posted.
                LocalUserManager.asyncGetUserAvailableBalance { balance ->
                    view?.post {
                        // Guard against view destruction and null bindings
                        _binding?.includeEnergy?.tvEnergyValue?.text = "${balance}"
                    }
                }
            }
        }
    }

    private fun showLogoutConfirmSheet() {
        // Registered before the sheet is shown so its result has a receiver, and bound to
        // viewLifecycleOwner so it is removed with the view; a repeat tap replaces the listener
        // for the same key.
        parentFragmentManager.setFragmentResultListener(
            "confirm_logout",
            viewLifecycleOwner
        ) { _, bundle ->
            if (bundle.getBoolean(ConfirmActionBottomSheet.RES_CONFIRMED, false)) {
                performLogout()
            }
        }
        ConfirmActionBottomSheet.newInstance(
            requestKey = "confirm_logout",
            title = getString(R.string.logout_confirm),
            message = getString(R.string.logout_confirm_msg),
            positive = getString(R.string.text_logout_button),
            negative = getString(R.string.label_cancel),
            danger = false
        ).show(parentFragmentManager, ConfirmActionBottomSheet.TAG)
    }

    private fun performLogout() {
        // Clears the local user state before leaving, so the login screen starts without a
        // signed-in user.
        LocalUserManager.clear()
        findNavController().navigate(R.id.action_global_loginFragment)
    }

    private fun showDeleteConfirmSheet() {
        parentFragmentManager.setFragmentResultListener(
            "confirm_delete_account",
            viewLifecycleOwner
        ) { _, bundle ->
            if (bundle.getBoolean(ConfirmActionBottomSheet.RES_CONFIRMED, false)) {
                performDeleteAccount()
            }
        }
        ConfirmActionBottomSheet.newInstance(
            requestKey = "confirm_delete_account",
            title = getString(R.string.label_confirm_delete_account),
            message = getString(R.string.label_confirm_delete_account_msc),
            positive = getString(R.string.label_delete),
            negative = getString(R.string.label_cancel),
            danger = true
        ).show(parentFragmentManager, ConfirmActionBottomSheet.TAG)
    }

    /**
     * Clears local user and trade account data, then shows a success sheet
     * leading to login, or a failure toast.
     */
    private fun performDeleteAccount() {
        lifecycleScope.launch {
            val ok = withContext(Dispatchers.IO) {
                // Any Throwable from these steps yields false, and steps that ran before it are
                // not undone.
                try {
                    // Clear local user and trade account data
                    LocalUserManager.clear()
                    // requireContext throws if the fragment is detached meanwhile; the catch turns
                    // that into false as well.
                    LocalEntityManager.saveRegisteredTradeAccounts(requireContext(), emptyList())
                    LocalEntityManager.clearCurrentSessionTradeAccountNumber(requireContext())
                    LocalEntityManager.clearRegisteredCache()
                    true
                } catch (_: Throwable) {
                    false
                }
            }

            // After the IO block the coroutine resumes here, and if the fragment is no longer
            // added the getString and navigation calls below would fail, so it stops.
            if (!isAdded) return@launch

            if (ok) {
                // Navigation to login waits for the success sheet's callback rather than happening
                // right away.
                showSuccessSheet(
                    getString(R.string.label_confirm_account_deleted),
                    getString(R.string.label_confirm_account_deleted_msg)
                ) {
                    findNavController().navigate(R.id.action_global_loginFragment)
                }
            } else {
                showFailedToast(R.string.err_network_failed)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Nulling the field here is what the null-safe binding access in fetchCurrentPoints guards
        // against.
        _binding = null
    }
}
