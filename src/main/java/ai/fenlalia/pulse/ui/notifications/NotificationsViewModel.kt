/*
 * Holds a fixed placeholder string for the notifications screen, exposed read-only as LiveData
 * while the mutable holder stays private.
 */
package ai.fenlalia.pulse.ui.notifications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class NotificationsViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is notifications Fragment"
    }
    val text: LiveData<String> = _text
}
