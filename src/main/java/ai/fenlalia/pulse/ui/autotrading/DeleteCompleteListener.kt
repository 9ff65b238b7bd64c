/*
 * Dialog click listener that ignores which button was pressed and pops the fragment's navigation
 * back stack.
 */
package ai.fenlalia.pulse.ui.autotrading

import android.content.DialogInterface
import androidx.navigation.fragment.findNavController

internal class DeleteCompleteListener(private val fragment: TaskDetailFragment) :
    DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        fragment.findNavController().popBackStack()
    }
}
