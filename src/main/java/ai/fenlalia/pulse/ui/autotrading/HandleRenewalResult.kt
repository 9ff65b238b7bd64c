/*
 * Reacts to a task renewal result: success shows a confirmation toast and queries the energy cost
 * again, while failure or a null result shows an error toast.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.manager.AutoTradeRenewalResult
import android.widget.Toast

internal fun TaskDetailFragment.handleRenewalResult(result: AutoTradeRenewalResult?) {
    if (_binding == null) return
    showLoading(false)
    if (result?.success == true) {
        showFailedToast(R.string.msg_task_extends_duration_ok, Toast.LENGTH_SHORT)
        queryEnergyCost()
    } else {
        showFailedToast(R.string.err_system_error, Toast.LENGTH_SHORT)
    }
}
