/*
 * Shows one line of text from a view model in the inflated notifications layout. The binding is
 * created in onCreateView and cleared in onDestroyView, so it only exists while the view does. The
 * text is observed with the view lifecycle owner, which stops updates once that view is torn down.
 */
package ai.fenlalia.pulse.ui.notifications

import ai.fenlalia.pulse.databinding.FragmentNotificationsBinding
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class NotificationsFragment : Fragment() {

    private var _binding: FragmentNotificationsBinding? = null// This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val notificationsViewModel =
                ViewModelProvider(this).get(NotificationsViewModel::class.java)

        _binding = FragmentNotificationsBinding.inflate(inflater, container, false)
        val root: View = binding.root

        val textView: TextView = binding.textNotifications
        notificationsViewModel.text.observe(viewLifecycleOwner) {
            textView.text = it
        }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy after destruction; reading binding after this point throws a
        // null-pointer exception.
        _binding = null
    }
}
