/*
 * Edits one TaskParam in a bottom sheet and reports the edited value back. newInstance puts the
 * param into the arguments as JSON, and onCreate decodes it. bindParam then shows exactly one
 * editor: a spinner with a list of child params for the chosen option, a switch, or a text field
 * with an optional seek bar. Edits are written into the decoded param's inputValue as the user
 * works. submitResult reads them and posts fragment results under REQ_KEY with the adapter
 * position. Child params open nested copies of this sheet, whose results come back through the
 * listener set in onCreate.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.model.ParamSelectOption
import ai.fenlalia.pulse.model.TaskParam
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import java.util.Locale
import kotlin.math.roundToInt

class ParamInputBottomSheet : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "ParamInputBottomSheet"
        /**
         * The same request key serves both directions: results this sheet sends to its host, and
         * results it receives from nested sheets of this same class on its childFragmentManager.
         */
        const val REQ_KEY = "REQ_PARAM_INPUT"
        const val RES_KEY = "RES_KEY"
        const val RES_VALUE = "RES_VALUE"
        const val RES_ADAPTER_POSITION = "RES_ADAPTER_POSITION"

        private const val ARG_PARAM_JSON = "ARG_PARAM_JSON"
        private const val ARG_ADAPTER_POSITION = "ARG_ADAPTER_POSITION"

        /**
         * The param is sent as Gson JSON, so the sheet works on a decoded copy and never changes
         * the caller's object. Nested sheets pass -1 as adapterPosition because they have no list
         * row.
         */
        fun newInstance(param: TaskParam, adapterPosition: Int): ParamInputBottomSheet {
            val json = Gson().toJson(param)
            return ParamInputBottomSheet().apply {
                arguments = bundleOf(
                    ARG_PARAM_JSON to json,
                    ARG_ADAPTER_POSITION to adapterPosition
                )
            }
        }
    }

    private lateinit var tvParamName: TextView
    private lateinit var tvParamDesc: TextView

    private lateinit var areaSelect: View
    private lateinit var spinner: Spinner

    private lateinit var areaComplex: View
    private lateinit var rvComplex: RecyclerView
    private var complexAdapter: ComplexParamChildAdapter? = null

    private lateinit var areaSwitch: View
    private lateinit var switchValue: Switch
    private lateinit var tvSwitchLabel: TextView

    private lateinit var areaNumber: View
    internal lateinit var etNumber: EditText
    private lateinit var seekNumber: SeekBar

    private lateinit var btnConfirm: Button
    private lateinit var btnCancel: Button

    private var param: TaskParam? = null
    /**
     * This value is not used for lookups; it is only echoed back in every result bundle so the
     * host can find the row.
     */
    private var adapterPosition: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
        // The arguments must come from newInstance, because a missing JSON string throws here.
        val json = requireArguments().getString(ARG_PARAM_JSON)!!
        param = Gson().fromJson(json, TaskParam::class.java)
        adapterPosition = requireArguments().getInt(ARG_ADAPTER_POSITION, -1)
        // 监听复杂参数项的回传结果
        childFragmentManager.setFragmentResultListener(
            REQ_KEY,
            this
        ) { _, bundle ->
            val childKey = bundle.getString(RES_KEY) ?: return@setFragmentResultListener
            val childValue = bundle.getString(RES_VALUE).orEmpty()
            // 找到当前选择项的 complexParams，并更新其 inputValue
            val param = this.param ?: return@setFragmentResultListener
            // The selected option is resolved in the same order as in bindParam and submitResult:
            // inputValue, then defaultValue. The stored child value is therefore the one that
            // submitResult later sends.
            val selectedKey = param.inputValue ?: param.defaultValue ?: ""
            val options = param.optionValues.orEmpty()
            val selected = options.firstOrNull { it.key == selectedKey } ?: return@setFragmentResultListener
            // A child key not found among the selected option's params is ignored. The child is
            // changed in place, so submitResult can report it.
            val child = selected.params?.firstOrNull { it.key == childKey } ?: return@setFragmentResultListener
            child.inputValue = childValue
            // 直接更新适配器中的值，避免整表刷新
            complexAdapter?.updateValue(childKey, childValue)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_param_input_bottomsheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tvParamName = view.findViewById(R.id.tvParamName)
        tvParamDesc = view.findViewById(R.id.tvParamDesc)

        areaSelect = view.findViewById(R.id.areaSelect)
        spinner = view.findViewById(R.id.spinnerOptions)

        areaComplex = view.findViewById(R.id.areaComplex)
        rvComplex = view.findViewById(R.id.rvComplexParams)

        areaSwitch = view.findViewById(R.id.areaSwitch)
        switchValue = view.findViewById(R.id.switchValue)
        tvSwitchLabel = view.findViewById(R.id.tvSwitchLabel)

        areaNumber = view.findViewById(R.id.areaNumber)
        etNumber = view.findViewById(R.id.etNumber)
        seekNumber = view.findViewById(R.id.seekNumber)

        btnConfirm = view.findViewById(R.id.btnConfirm)
        btnCancel = view.findViewById(R.id.btnCancel)

        rvComplex.layoutManager = LinearLayoutManager(requireContext())
        // A nested sheet shown on childFragmentManager posts its result to that manager, so the
        // listener registered in onCreate receives it.
        complexAdapter = ComplexParamChildAdapter(
            onClick = { childParam, _ -> newInstance(childParam, -1).show(childFragmentManager, TAG+"_CHILD") }
        )
        rvComplex.adapter = complexAdapter

        // bindParam needs every view looked up above, so it must run after them.
        bindParam(param)

        // Cancel sends no result. Edits already written into param are simply dropped with the
        // sheet.
        btnCancel.setOnClickListener { dismissAllowingStateLoss() }
        btnConfirm.setOnClickListener { submitResult() }
    }

    private fun bindParam(p: TaskParam?) {
        if (p == null) return
        // A null or blank name falls back to the param key.
        tvParamName.text = p.name?.takeIf { it.isNotBlank() } ?: p.key
        tvParamDesc.text = p.info ?: ""

        // default hide all
        areaSelect.isVisible = false
        // All areas are hidden first so that only the branch chosen below becomes visible.
        areaComplex.isVisible = false
        areaSwitch.isVisible = false
        areaNumber.isVisible = false

        val render = (p.renderType ?: "").lowercase()
        val type = p.type.lowercase()

        // A select is used when renderType says "select", or when a string-typed param carries
        // options.
        if (render == "select" || (type == "string" && !p.optionValues.isNullOrEmpty())) {
            areaSelect.isVisible = true
            val options = p.optionValues.orEmpty()
            // When renderType is "select" but there are no options, the text field is used for
            // input instead.
            if (options.isEmpty()) {
                showAsNumberOrText(p, isDecimal = false)
                return
            }
            spinner.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, options.map { it.label })
            val currentKey = p.inputValue ?: p.defaultValue ?: ""
            // If the current key matches no option, the first option is shown. For example, key
            // "x" with options "a" and "b" selects index 0.
            val index = options.indexOfFirst { it.key == currentKey }.let { if (it < 0) 0 else it }
            // The selection is set before the listener is attached, and with no animation.
            spinner.setSelection(index, false)
            options.getOrNull(index)?.let { refreshComplexArea(this, it) }
            spinner.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: android.widget.AdapterView<*>, view: View?, position: Int, id: Long) {
                    // Storing the key in p.inputValue keeps the child-result listener and
                    // submitResult on the same option as the spinner.
                    val sel = options[position]
                    p.inputValue = sel.key
                    refreshComplexArea(this@ParamInputBottomSheet, sel)
                }

                override fun onNothingSelected(parent: android.widget.AdapterView<*>) {}
            }
            return
        }

        if (render == "switch" || type == "bool" || type == "boolean") {
            areaSwitch.isVisible = true
            // Only the exact strings "true" and "false" parse. For example, "TRUE" or "1" shows
            // the switch off.
            val curVal = (p.inputValue ?: p.defaultValue)?.toBooleanStrictOrNull() ?: false
            switchValue.isChecked = curVal
            tvSwitchLabel.text = if (curVal) "ON" else "OFF"
            switchValue.setOnCheckedChangeListener { _, isChecked ->
                tvSwitchLabel.text = if (isChecked) "ON" else "OFF"
                p.inputValue = isChecked.toString()
            }
            return
        }

        // Anything that is not a select or a switch goes to the text field. It counts as decimal
        // only for renderType "decimal" or type float or double.
        showAsNumberOrText(p, isDecimal = (render == "decimal" || type == "float" || type == "double"))
    }

    private fun refreshComplexArea(sheet: ParamInputBottomSheet, sel: ParamSelectOption) {
        val children = sel.params
        if (children.isNullOrEmpty()) {
            sheet.areaComplex.isVisible = false
            // Submitting an empty list clears the rows left from a previously selected option.
            sheet.complexAdapter?.submit(emptyList())
        } else {
            sheet.areaComplex.isVisible = true
            sheet.complexAdapter?.submit(children)
        }
    }

    private fun showAsNumberOrText(p: TaskParam, isDecimal: Boolean) {
        areaNumber.isVisible = true
        // Integers and plain strings get a text keyboard. Only the decimal case gets a numeric
        // one.
        etNumber.inputType = if (isDecimal)
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        else
            InputType.TYPE_CLASS_TEXT

        val minVal = p.minValue?.toDoubleOrNull()
        val maxVal = p.maxValue?.toDoubleOrNull()
        val stepVal = p.step?.toDoubleOrNull()

        var init = p.inputValue ?: p.defaultValue ?: ""
        val type = p.type.lowercase()
        val render = (p.renderType ?: "").lowercase()
        val initNum = init.toDoubleOrNull()

        if (type == "integer" || type == "int") {
            // Integer values are truncated, so "3.7" is shown as "3".
            if (initNum != null) init = initNum.toInt().toString()
            etNumber.setText(init)
        } else {
            if (isDecimal || type == "float" || type == "double" || render == "decimal") {
                // Locale.US keeps a dot as the separator, so 0.5 is shown as "0.500".
                if (initNum != null) init = String.format(Locale.US, "%.3f", initNum)
                etNumber.setText(init)
            } else {
                etNumber.setText(init)
            }
        }

        // The seek bar appears only for decimal or integer params with numeric min, max and step,
        // where max is greater than min and step is positive.
        if (!((isDecimal || type == "integer" || type == "int") && minVal != null && maxVal != null && stepVal != null && maxVal > minVal && stepVal > 0.0)) {
            seekNumber.isVisible = false
            return
        }

        val min = minVal
        val max = maxVal
        val step = stepVal
        seekNumber.isVisible = true
        // The step count is rounded. For example, min 0, max 10 and step 3 give 3.33, so max is 3
        // and the last position is the value 9. coerceAtLeast keeps at least two positions.
        val stepsCount = ((max - min) / step).coerceAtLeast(1.0).roundToInt()
        seekNumber.max = stepsCount
        // An unparsable initial value starts the bar at min.
        val current = initNum ?: min
        seekNumber.progress = toProgress(min, max, step, current)

        seekNumber.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // fromUser is ignored, so progress changes made in code also rewrite the text field.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val value = toValue(min, step, progress)
                if (type == "integer" || type == "int") {
                    etNumber.setText(value.toInt().toString())
                } else {
                    etNumber.setText(String.format(Locale.US, "%.3f", value))
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        // When the field loses focus, its text is clamped and snapped to the nearest step. For
        // example, with min 0, max 10 and step 0.5, typing 3.3 gives progress 7 and the text
        // "3.500". Non-numeric text becomes min.
        etNumber.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) return@setOnFocusChangeListener
            val v = etNumber.text.toString().toDoubleOrNull() ?: min
            seekNumber.progress = toProgress(min, max, step, v)
            val value = toValue(min, step, seekNumber.progress)
            if (type == "integer" || type == "int") {
                etNumber.setText(value.toInt().toString())
            } else {
                etNumber.setText(String.format(Locale.US, "%.3f", value))
            }
        }
    }

    /**
     * The value is clamped into [min, max] before rounding. For example, 12 with max 10, min 0 and
     * step 2 gives progress 5.
     */
    private fun toProgress(min: Double, max: Double, step: Double, value: Double): Int {
        val v = value.coerceIn(min, max)
        return ((v - min) / step).roundToInt()
    }

    /**
     * Inverse of toProgress: progress 5 with min 0 and step 2 gives 10.0.
     */
    private fun toValue(min: Double, step: Double, progress: Int): Double = min + step * progress

    private fun submitResult() {
        // With no decoded param nothing is sent, and the sheet stays open.
        val p = param ?: return
        val bundle = Bundle().apply {
            putString(RES_KEY, p.key)
            putInt(RES_ADAPTER_POSITION, adapterPosition)
        }
        val render = (p.renderType ?: "").lowercase()
        val type = p.type.lowercase()
        val valueStr = when {
            // A select with no options was shown as a text field, so its typed text is sent below.
            (render == "select" || type == "string") && !p.optionValues.isNullOrEmpty() -> {
                // 采用当前已选项；若存在 inputValue 使用之，否则默认值
                val selectedKey = p.inputValue ?: p.defaultValue ?: ""
                // Child values set in the selected option go out first, each as its own result
                // under the same key, so the caller holds them before the parent's value.
                p.optionValues.orEmpty().firstOrNull { it.key == selectedKey }?.params?.forEach { c ->
                    c.inputValue?.let { setFragmentResult(REQ_KEY, bundleOf(RES_KEY to c.key, RES_VALUE to it, RES_ADAPTER_POSITION to adapterPosition)) }
                }
                // The resolved key is sent even when the user never touched the spinner, so an
                // untouched select reports its defaultValue.
                selectedKey
            }
            render == "switch" || type == "bool" || type == "boolean" -> {
                // The switch state is read directly, so it does not depend on the listener having
                // updated inputValue.
                switchValue.isChecked.toString()
            }
            else -> {
                // The text is sent trimmed, exactly as typed. An integer param is not re-parsed
                // here, so any unsnapped text goes out unchanged.
                etNumber.text?.toString()?.trim().orEmpty()
            }
        }
        bundle.putString(RES_VALUE, valueStr)
        // The parent's result is posted after the child results and right before the sheet closes.
        setFragmentResult(REQ_KEY, bundle)
        dismissAllowingStateLoss()
    }
}
