/*
 * Lets a fragment open a bottom sheet for picking among registered trade accounts and handles what
 * the sheet returns. Picking an account makes it the session's current one, "add" opens the
 * add-account screen, and "remove" opens a confirmation sheet that deletes the current account
 * once confirmed. Labels and account numbers go to the sheet as two parallel lists in the view
 * model's order. Each sheet replies through a fragment-result key built from this fragment's hash
 * code, and each listener is bound to the view lifecycle.
 */
package ai.fenlalia.pulse.ui.common

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.model.TradeAccount
import ai.fenlalia.pulse.ui.home.HomeViewModel
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import java.util.Locale

/** Builds the "[type] number" labels shown in the switch-account bottom sheet, marking the current account. */
private fun buildAccountDisplayList(ctx: Context, accounts: List<TradeAccount>, currentNo: String?): Array<String> {
    return Array(accounts.size) { i ->
        val account = accounts[i]
        // A null type, or any type other than "LIVE" in any case, gets the paper label; for
        // example, "live" uppercases to "LIVE".
        val typeLabel = when ((account.accountType ?: "").uppercase(Locale.ROOT)) {
            "LIVE" -> ctx.getString(R.string.account_type_live_label)
            else -> ctx.getString(R.string.account_type_paper_label)
        }
        // A null account number still gives a label, made of the type prefix followed by an empty
        // number.
        var label = "[$typeLabel] ${account.accountNumber ?: ""}"
        // An empty or null current number never marks any account, and neither does an account
        // whose number is null.
        if (!currentNo.isNullOrEmpty() && currentNo == account.accountNumber) {
            label += " ✅"
        }
        label
    }
}

fun Fragment.showSwitchAccountSheetCommon(vm: HomeViewModel) {
    val ctx = requireContext()
    val accounts = vm.loadAllRegisteredTradeAccounts(ctx)
    // With no registered accounts there is nothing to switch between, so the user goes straight to
    // adding one.
    if (accounts.isEmpty()) {
        findNavController().navigate(R.id.action_home_to_add_account)
        return
    }
    val currentNo = vm.getCurrentSessionTradeAccountNumber(ctx)
    val labelsList = buildAccountDisplayList(ctx, accounts, currentNo).toCollection(ArrayList())
    // This list stays index-aligned with labelsList, so the sheet's item i maps to accounts[i].
    // Null numbers become "" so that the two lists keep the same length.
    val accountNumbers: ArrayList<String> = ArrayList<String>(accounts.size)
    for (account in accounts) {
        accountNumbers.add(account.accountNumber ?: "")
    }

    // The key carries this fragment's hash code, which ties it to this instance. The view
    // lifecycle owner drops the listener when the fragment's view is destroyed.
    val requestKey = "switch_account_req_${this.hashCode()}"
    // register result listener
    parentFragmentManager.setFragmentResultListener(requestKey, this.viewLifecycleOwner) { _, bundle ->
        val selected = bundle.getString(SwitchAccountBottomSheet.RES_SELECTED_NO)
        val action = bundle.getString(SwitchAccountBottomSheet.RES_ACTION)
        when {
            // A selected number takes priority over any action in the same bundle.
            selected != null -> {
                // set current account
                vm.setCurrentSessionTradeAccountNumber(ctx, selected) { }
            }
            action == "add" -> {
                findNavController().navigate(R.id.action_home_to_add_account)
            }
            action == "remove" -> {
                // currentNo was captured when the sheet opened, so the account offered for removal
                // is the one that was current at that moment.
                if (currentNo != null) confirmRemoveCurrentAccountCommon(vm, currentNo)
            }
        }
    }

    // A blank current number also counts as no current account here, which differs from the
    // empty-only check used for the check mark.
    val hasCurrent = !currentNo.isNullOrBlank()
    val sheet = SwitchAccountBottomSheet.newInstance(requestKey, labelsList, accountNumbers, hasCurrent, getString(R.string.switch_trade_account_title))
    sheet.show(parentFragmentManager, SwitchAccountBottomSheet.TAG)
}

private fun Fragment.confirmRemoveCurrentAccountCommon(vm: HomeViewModel, currentNo: String) {
    val key = "remove_account_req_${this.hashCode()}"
    parentFragmentManager.setFragmentResultListener(key, this.viewLifecycleOwner) { _, result ->
        if (result.getBoolean(ConfirmActionBottomSheet.RES_CONFIRMED, false)) {
            val ctx = requireContext()
            vm.removeCurrentAccountByNumber(ctx, currentNo) { }
        }
    }

    val title = getString(R.string.alert_remove_current_account)
    val message = getString(R.string.alert_remove_current_account_msg)
    val positive = getString(R.string.alert_remove_delete)
    val negative = getString(R.string.label_cancel)
    val sheet = ConfirmActionBottomSheet.newInstance(key, title, message, positive, negative, true)
    sheet.show(parentFragmentManager, ConfirmActionBottomSheet.TAG)
}
