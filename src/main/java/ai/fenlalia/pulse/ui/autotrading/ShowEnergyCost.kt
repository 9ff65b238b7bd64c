/*
 * Shows the total energy cost as text, falling back to 0 when there is no result.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.manager.TaskEnergyCostResult

internal fun TaskDetailFragment.showEnergyCost(result: TaskEnergyCostResult?) {
    val total = result?.total ?: 0
    _binding?.tvEnergyCostValue?.text = total.toString()
}
