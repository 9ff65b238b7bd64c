/*
 * Holds a chosen plugin with its parameter values in insertion order.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.model.AiPlugin

data class SelectedAiPluginState(
    val plugin: AiPlugin,
    val paramValues: MutableMap<String, String> = linkedMapOf(),
)
