/*
 * Applies a positions query result, marking positions loaded and submitting the records to the
 * adapter on success, or toasting an error.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.manager.TaskPositionQueryResult
import android.widget.Toast

internal fun TaskDetailFragment.handlePositionsResult(result: TaskPositionQueryResult?) {
    if (_binding == null) return
    showLoading(false)
    if (result?.success == true) {
        positionsLoaded = true
        // Null records submit an empty list.
        positionAdapter.submit(result.records ?: emptyList())
    } else {
        showFailedToast(R.string.err_system_error, Toast.LENGTH_SHORT)
    }
}
