/*
 * Shows a bottom sheet where the user picks a renewal length in days and sends the choice back to
 * the parent fragment. The caller builds it with newInstance, which stores min, max and initial
 * days in the arguments, and onCreate reads them back. onViewCreated sets the slider range and
 * keeps the labels in step with the slider. Confirm sends the chosen days through the fragment
 * result API and closes the sheet; Cancel only closes it.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.databinding.BottomSheetTaskRenewalBinding
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class RenewalBottomSheet : BottomSheetDialogFragment() {

    private var _binding: BottomSheetTaskRenewalBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    private var minDays = 1
    private var maxDays = 30
    private var initialDays = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireArguments().let {
            minDays = it.getInt(ARG_MIN, 1)
            maxDays = it.getInt(ARG_MAX, 30)
            // Falls back to minDays, so minDays has to be read first.
            initialDays = it.getInt(ARG_INIT, minDays)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = BottomSheetTaskRenewalBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        binding.tvTitle.text = getString(R.string.title_task_renewal)

        binding.slider.valueFrom = minDays.toFloat()
        binding.slider.valueTo = maxDays.toFloat()
        binding.slider.stepSize = 1f
        // coerceIn needs minDays <= maxDays; an initial of 45 with max 30 starts the slider at 30.
        binding.slider.value = initialDays.coerceIn(minDays, maxDays).toFloat()

        fun updateLabels(days: Int) {
            binding.tvDuration.text = binding.slider.resources.getQuantityString(R.plurals.duration_days_format, days, days)
            binding.tvEnergyValue.text = days.toString()
        }

        // The change listener only fires on later changes, so the first label is set here.
        updateLabels(binding.slider.value.toInt())

        binding.slider.addOnChangeListener { _, value, fromUser ->
            // Keep user-driven values inside the allowed range
            val num = value.toInt().coerceIn(minDays, maxDays)
            if (fromUser && value != num.toFloat()) {
                // Setting the value again fires the listener with fromUser false, so this write
                // does not repeat.
                binding.slider.value = num.toFloat()
            }
            updateLabels(num)
        }

        binding.btnCancel.setOnClickListener {
            dismiss()
        }

        binding.btnConfirm.setOnClickListener {
            val selectedDays = binding.slider.value.toInt()
            val result = Bundle().apply {
                putInt(RES_DAYS, selectedDays)
                // Cost matches days one to one: 7 days costs 7.
                putInt(RES_COST, selectedDays)
            }
            // Only listeners registered for REQ_KEY on the parent's FragmentManager get this
            // bundle.
            parentFragmentManager.setFragmentResult(REQ_KEY, result)
            dismiss()
        }
    }

    override fun onDestroyView() {
        // Lets go of the view hierarchy, since the fragment can outlive its view.
        _binding = null
        super.onDestroyView()
    }

    companion object {
        const val TAG = "RenewalBottomSheet"
        const val REQ_KEY = "renewal_result"
        const val RES_DAYS = "days"
        const val RES_COST = "cost"

        private const val ARG_MIN = "min"
        private const val ARG_MAX = "max"
        private const val ARG_INIT = "init"

        fun newInstance(min: Int = 1, max: Int = 30, initial: Int = 1): RenewalBottomSheet {
            return RenewalBottomSheet().apply {
                arguments = Bundle().apply {
                    putInt(ARG_MIN, min)
                    putInt(ARG_MAX, max)
                    putInt(ARG_INIT, initial)
                }
            }
        }
    }
}
