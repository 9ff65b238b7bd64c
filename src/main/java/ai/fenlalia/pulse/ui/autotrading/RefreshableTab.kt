/*
 * Implemented by a tab that reloads its content in onTabRefresh.
 */
package ai.fenlalia.pulse.ui.autotrading

interface RefreshableTab { fun onTabRefresh() }
