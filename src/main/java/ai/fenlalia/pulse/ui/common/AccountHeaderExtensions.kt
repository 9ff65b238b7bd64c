/*
 * Wires the shared account header into a fragment. The switch button passes the fragment's context
 * to a caller-supplied callback, account updates refill the labels, and a no-account event shows a
 * blocking dialog that leads to the add-account screen. Both observers follow the given owner's
 * lifecycle.
 */
package ai.fenlalia.pulse.ui.common

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.databinding.IncludeAccountHeaderBinding
import ai.fenlalia.pulse.manager.LocalUserManager
import ai.fenlalia.pulse.model.TradeAccount
import ai.fenlalia.pulse.ui.home.HomeViewModel
import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController

fun IncludeAccountHeaderBinding.bindCommonHeader(
    fragment: Fragment,
    owner: LifecycleOwner,
    viewModel: HomeViewModel,
    onSwitchAccountClicked: (ctx: Context) -> Unit
) {
    // 按钮
    switchAccountButton.setOnClickListener {
        onSwitchAccountClicked(fragment.requireContext())
    }

    // 账户信息
    viewModel.account.observe(owner) { acc ->
        if (acc != null) {
            fillAccountUI(fragment, acc)
        }
    }
    viewModel.noAccountEvent.observe(owner) { empty ->
        if (empty == true) {
            AlertDialog.Builder(fragment.requireContext())
                .setTitle(fragment.getString(R.string.no_account_found_title))
                .setMessage(fragment.getString(R.string.no_account_found_content))
                .setPositiveButton(fragment.getString(R.string.ok)) { _, _ ->
                    fragment.findNavController()
                        .navigate(R.id.action_home_to_add_account)
                }
                .setCancelable(false)
                .show()
            // The event is consumed as soon as the dialog is shown, not when OK is tapped; since
            // the dialog cannot be cancelled, OK and its navigation are the only way out.
            viewModel.consumeNoAccount()
        }
    }
}

private fun IncludeAccountHeaderBinding.fillAccountUI(
    fragment: Fragment,
    acc: TradeAccount
) {
    val ctx = fragment.requireContext()
    // Without a logged-in user that has a non-null account, the labels keep their previous text.
    val user = LocalUserManager.currentLoginData?.user ?: return
    val account = user.account ?: return

    // User account "u1" and account number "123" give "u1(123)", and a null number gives "u1()".
    accountNumberLabel.text = "${account}(${acc.accountNumber ?: ""})"
    accountSummaryLabel.text = buildString {
        // The summary reads "<type> | <status>"; accountType matches "LIVE" in any case, and every
        // other value shows the paper label.
        append(
            if (acc.accountType.equals(
                    "LIVE",
                    true
                )
            ) ctx.getString(R.string.account_type_live_label) else ctx.getString(R.string.account_type_paper_label)
        )
        append(" | ")
        append(
            if (acc.accountBlocked) ctx.getString(R.string.account_status_blocked) else ctx.getString(
                R.string.account_status_active
            )
        )
    }
}
