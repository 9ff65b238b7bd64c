package ai.fenlalia.pulse.ui.common

/** Unified model for selectable items in pickers, carries original data index and display text. */
data class PickerItem(val originalIndex: Int, val text: String)
