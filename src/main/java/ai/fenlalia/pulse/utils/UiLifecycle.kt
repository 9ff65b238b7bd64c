package ai.fenlalia.pulse.utils

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withStarted
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// 仅在 STARTED 时收集

fun Fragment.launchWhenStarted(block: suspend CoroutineScope.() -> Unit) {
    // viewLifecycleOwner throws if there is no view, so call this only between onCreateView and
    // onDestroyView. The block is cancelled below STARTED and rerun from the start on each return
    // to STARTED.
    viewLifecycleOwner.lifecycleScope.launch {
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            this.block()
        }
    }
}

/**
 * Runs the block once, as soon as the fragment's view is STARTED, and never again on a later
 * return to STARTED, so one-off requests (update, renewal, delete) are sent once. It is cancelled
 * with the view.
 */
@JvmName("launchOnceWhenStarted")
fun launchWhenStarted(fragment: Fragment, block: suspend CoroutineScope.() -> Unit) {
    val owner = fragment.viewLifecycleOwner
    owner.lifecycleScope.launch {
        owner.lifecycle.withStarted { }
        block()
    }
}

/** 安全的 UI 更新：访问 binding 前确保 view 已创建 */
inline fun <B : Any> Fragment.safeUi(
    crossinline bindingProvider: () -> B?,
    crossinline update: (B) -> Unit
) {
    // The update runs later on the main thread and is skipped if the binding is null by then.
    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
        bindingProvider()?.let { update(it) }
    }
}
