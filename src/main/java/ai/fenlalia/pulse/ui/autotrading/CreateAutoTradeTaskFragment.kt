/*
 * Builds and submits the form that creates an auto-trading task. onCreate reads the preset
 * arguments once into presets, taskType and hyperLossKey, and selectAlgorithm copies the chosen
 * algorithm and fills its params, optimisation ranges and AI plugin states from them.
 * onViewCreated wires the lists, picker sheets and seek bars, then renders that state. Each picker
 * returns through a fragment result on childFragmentManager, which updates a field and re-renders
 * it. On Create, the symbol is checked, then login and energy balance are checked in a coroutine,
 * and buildTaskParam gathers the adapters' values into one AutoTradeTaskParam for
 * PulseTaskManager.createAutoTradingTask; the extension functions in this package restore the
 * button and overlay on each outcome.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.databinding.FragmentCreateAutoTradeTaskBinding
import ai.fenlalia.pulse.manager.AutoTradeTaskParam
import ai.fenlalia.pulse.manager.LocalUserManager
import ai.fenlalia.pulse.manager.PulseTaskManager
import ai.fenlalia.pulse.manager.SectorManager
import ai.fenlalia.pulse.model.AiPlugin
import ai.fenlalia.pulse.model.TradeAlgorithm
import ai.fenlalia.pulse.ui.autotrading.hyper.HyperLossDefs
import ai.fenlalia.pulse.ui.autotrading.hyper.HyperLossSelectionDialogFragment
import ai.fenlalia.pulse.ui.autotrading.param.ParamAdapter
import ai.fenlalia.pulse.ui.autotrading.param.buildRows
import ai.fenlalia.pulse.ui.autotrading.param.opt.OptParamAdapter
import ai.fenlalia.pulse.ui.autotrading.param.parseAlgorithmJson
import ai.fenlalia.pulse.ui.common.PulseBaseFragment
import ai.fenlalia.pulse.ui.common.SingleChoiceBottomSheet
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Fragment result keys for the two SingleChoiceBottomSheet pickers; both answer with RES_INDEX, so
 * a separate key is what tells a task type answer from a plugin answer.
 */
private const val REQ_KEY_TASK_TYPE = "req_task_type"
private const val REQ_KEY_ADD_AI_PLUGIN = "req_add_ai_plugin"

/**
 * Form for a new task. Opened empty, or filled from the preset_* arguments (task detail's Apply,
 * a template's buttons).
 */
class CreateAutoTradeTaskFragment : PulseBaseFragment() {

    companion object {
        /**
         * Argument keys read in onCreate, onViewCreated and setupSeekBars; ARG_PRESET_PARAMS_JSON
         * holds a JSON object whose values seed presets.
         */
        const val ARG_PRESET_SYMBOL = "preset_symbol"
        const val ARG_PRESET_ALGO_KEY = "preset_algo_key"
        const val ARG_PRESET_TASK_TYPE = "preset_task_type"
        const val ARG_PRESET_PARAMS_JSON = "preset_params_json"
        const val ARG_PRESET_DURATION_DAYS = "preset_duration_days"

        /**
         * Shown in this order in the task type sheet; a preset task type outside this list is
         * ignored in onCreate.
         */
        private val TASK_TYPES = listOf("BACKTEST", "DAILY_RUN", "HYPEROPT")

        // Seek bars count from 1: value = progress + 1.
        private const val MAX_DAYS = 30
        /**
         * Each MAX is the largest value its bar can give, e.g. MAX_EPOCHS 500 sets the bar's max
         * to 499.
         */
        private const val MAX_EPOCHS = 500
        private const val MAX_TRADES = 100
        private const val MAX_WORKERS = 8

        /** Every value as a string; text that is no JSON object gives an empty map. */
        private fun jsonToMap(json: String?): MutableMap<String, String> {
            val out = linkedMapOf<String, String>()
            // A null argument or any parse failure is caught by runCatching and returns the
            // still-empty map.
            val o = runCatching { JSONObject(json.orEmpty()) }.getOrNull() ?: return out
            // Nested values come through as their JSON text, e.g. {"a":1,"b":{"c":2}} gives a to
            // "1" and b to "{"c":2}", which is how a plugin's stored values are reparsed later in
            // selectAlgorithm.
            o.keys().forEach { k -> out[k] = o.opt(k).toString() }
            return out
        }
    }

    /**
     * Internal so the extension functions in this package can reach the views and check for null
     * after the view is destroyed.
     */
    internal var _binding: FragmentCreateAutoTradeTaskBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; coroutine and dialog callbacks use
     * _binding instead.
     */
    private val binding get() = _binding!!

    private var taskType = "BACKTEST"
    /**
     * The list the task type sheet was last built from; the result index is looked up in this
     * list, so the two must match.
     */
    private var shownTaskTypes = TASK_TYPES
    /**
     * Set when the session check in onViewCreated finishes; until then it is false and DAILY_RUN
     * is offered.
     */
    private var anonymous = false
    private var selectedAlgo: TradeAlgorithm? = null
    private var hyperLossKey = HyperLossDefs.ALL.first().key
    /**
     * Preset values as strings keyed by param key, plus "<key>_min"/"<key>_max", "<plugin>_enable"
     * and "<plugin>" entries read by selectAlgorithm.
     */
    private var presets: MutableMap<String, String> = linkedMapOf()
    /**
     * Range rows built in selectAlgorithm, kept so renderAlgorithm can submit them once the view
     * exists.
     */
    private var optItems: List<OptParamAdapter.OptItem> = emptyList()
    /**
     * Chosen AI plugins in the order added; changed in place and handed to aiPluginAdapter on each
     * render.
     */
    private val aiPlugins = mutableListOf<SelectedAiPluginState>()
    /**
     * The plugins the add sheet last offered; REQ_KEY_ADD_AI_PLUGIN results index into this list.
     */
    private var addablePlugins = emptyList<AiPlugin>()

    /**
     * Created in setupLists for each new view; the render methods submit to it, so setupLists must
     * run first.
     */
    private lateinit var paramAdapter: ParamAdapter
    private val optAdapter = OptParamAdapter()
    private lateinit var aiPluginAdapter: AiPluginAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Presets are read once; the view keeps its own state when it comes back from the stack.
        presets = jsonToMap(arguments?.getString(ARG_PRESET_PARAMS_JSON))
        // A missing or unknown preset type keeps BACKTEST.
        taskType = arguments?.getString(ARG_PRESET_TASK_TYPE)?.takeIf { it in TASK_TYPES } ?: taskType
        // A preset loss key is taken as is even when HyperLossDefs has no entry for it;
        // renderHyperLoss then shows the raw key.
        presets["hyperopt_loss"]?.let { hyperLossKey = it }
        // Runs before any view exists, so only the data is set and onViewCreated renders it.
        // Without a preset key the default algorithm is used; if neither yields one, selectedAlgo
        // stays null and Create does nothing.
        selectAlgorithm(arguments?.getString(ARG_PRESET_ALGO_KEY)
            ?: PulseTaskManager.getDefaultAlgorithm(requireContext())?.algorithm)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCreateAutoTradeTaskBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.topAppBar.setNavigationOnClickListener { findNavController().popBackStack() }
        // A missing preset leaves the field empty.
        binding.etSymbol.setText(arguments?.getString(ARG_PRESET_SYMBOL).orEmpty())

        // Must come before the render calls below, which submit to the adapters created here.
        setupLists()
        setupPickers()
        setupSeekBars()
        binding.btnAddAiPlugin.setOnClickListener { onClickAddAiPlugin() }
        binding.includeEnergy.btnBuyEnergy.setOnClickListener {
            findNavController().navigate(R.id.action_accountInfo_to_buyEnergy)
        }
        binding.btnCreate.setOnClickListener { onClickCreate() }

        // The views are new each time, so the state from onCreate or earlier picker results is
        // drawn again.
        renderTaskType()
        renderHyperLoss()
        renderAlgorithm()

        // Tied to the view's lifecycle, so it stops when the view is destroyed; the balance shows
        // "---" until it loads.
        viewLifecycleOwner.lifecycleScope.launch {
            // setupPickers reads anonymous when the task type sheet opens, so it only takes effect
            // after this returns.
            anonymous = LocalUserManager.isCurrentSessionAnonymous(requireContext())
            resetEnergyValue()
            showEnergyBalance(loadAvailableBalance())
        }
    }

    override fun onDestroyView() {
        // Later callbacks find null here and skip view work; the render methods and extensions all
        // check _binding.
        _binding = null
        super.onDestroyView()
    }

    fun showLoading(show: Boolean) {
        // Does nothing once the view is gone.
        _binding?.loadingOverlay?.isVisible = show
    }

    private fun setupLists() {
        // The sheet gets a copy of the param, so the list changes only through the
        // ParamInputBottomSheet result, which updates by key.
        paramAdapter = ParamAdapter { param, position ->
            ParamInputBottomSheet.newInstance(param.copy(), position).show(childFragmentManager, ParamInputBottomSheet.TAG)
        }
        binding.rvParams.layoutManager = LinearLayoutManager(requireContext())
        binding.rvParams.adapter = paramAdapter
        binding.rvOptParams.layoutManager = LinearLayoutManager(requireContext())
        binding.rvOptParams.adapter = optAdapter
        // Removing a plugin drops its state and values; re-rendering turns the add button back on.
        aiPluginAdapter = AiPluginAdapter(onEdit = { editAiPlugin(it) }, onRemove = {
            aiPlugins.remove(it)
            renderAiPlugins()
        })
        binding.rvAiPlugins.layoutManager = LinearLayoutManager(requireContext())
        binding.rvAiPlugins.adapter = aiPluginAdapter
    }

    /** Each picker is shown on childFragmentManager, where its result is listened for. */
    private fun setupPickers() {
        val fm = childFragmentManager
        val openTaskTypes = View.OnClickListener {
            // An anonymous session has no broker account to run a daily task on.
            shownTaskTypes = if (anonymous) TASK_TYPES - "DAILY_RUN" else TASK_TYPES
            // The preselection is the current type's index in shownTaskTypes; for a DAILY_RUN task
            // in an anonymous session indexOf gives -1, the value onClickAddAiPlugin passes for no
            // preselection.
            SingleChoiceBottomSheet.newInstance(REQ_KEY_TASK_TYPE, getString(R.string.label_task_type),
                ArrayList(shownTaskTypes.map { taskTypeLabel(it) }), shownTaskTypes.indexOf(taskType))
                .show(fm, SingleChoiceBottomSheet.TAG)
        }
        binding.etTaskType.setOnClickListener(openTaskTypes)
        binding.btnPickTaskType.setOnClickListener(openTaskTypes)
        // An out-of-range index keeps the current type but still re-renders. Listeners bound to
        // viewLifecycleOwner are registered again for each new view.
        fm.setFragmentResultListener(REQ_KEY_TASK_TYPE, viewLifecycleOwner) { _, b ->
            shownTaskTypes.getOrNull(b.getInt(SingleChoiceBottomSheet.RES_INDEX))?.let { taskType = it }
            renderTaskType()
        }

        val openAlgorithms = View.OnClickListener {
            // Loaded when the dialog opens, so it lists the algorithms stored at that moment.
            val keys = PulseTaskManager.loadAllTradeAlgorithms(requireContext()).map { it.algorithm }
            AlgorithmSelectionDialogFragment.newInstance(keys).show(fm, AlgorithmSelectionDialogFragment.TAG)
        }
        binding.etAlgorithm.setOnClickListener(openAlgorithms)
        binding.btnPickAlgorithm.setOnClickListener(openAlgorithms)
        // selectAlgorithm rebuilds the plugin list from presets, so plugins added by hand are
        // cleared; if the key finds no algorithm, the previous selection stays and is rendered
        // again.
        fm.setFragmentResultListener(AlgorithmSelectionDialogFragment.REQ_KEY_SELECT_ALGO, viewLifecycleOwner) { _, b ->
            selectAlgorithm(b.getString(AlgorithmSelectionDialogFragment.RES_ALGO_KEY))
            renderAlgorithm()
        }

        val openHyperLoss = View.OnClickListener {
            HyperLossSelectionDialogFragment.newInstance(hyperLossKey).show(fm, HyperLossSelectionDialogFragment.TAG)
        }
        binding.etHyperLoss.setOnClickListener(openHyperLoss)
        binding.btnPickHyperLoss.setOnClickListener(openHyperLoss)
        fm.setFragmentResultListener(HyperLossSelectionDialogFragment.REQ_KEY_SELECT_HYPERLOSS, viewLifecycleOwner) { _, b ->
            b.getString(HyperLossSelectionDialogFragment.RES_HYPERLOSS_KEY)?.let { hyperLossKey = it }
            renderHyperLoss()
        }

        fm.setFragmentResultListener(ParamInputBottomSheet.REQ_KEY, viewLifecycleOwner) { _, b ->
            val key = b.getString(ParamInputBottomSheet.RES_KEY) ?: return@setFragmentResultListener
            // Edits come back by param key, not position; a null value is stored as an empty
            // string.
            paramAdapter.updateParamValue(key, b.getString(ParamInputBottomSheet.RES_VALUE).orEmpty())
        }

        fm.setFragmentResultListener(REQ_KEY_ADD_AI_PLUGIN, viewLifecycleOwner) { _, b ->
            val plugin = addablePlugins.getOrNull(b.getInt(SingleChoiceBottomSheet.RES_INDEX)) ?: return@setFragmentResultListener
            val state = SelectedAiPluginState(plugin)
            // Params without a default get no entry, and editAiPlugin then shows them empty.
            plugin.params.forEach { p -> p.defaultValue?.let { state.paramValues[p.key] = it } }
            aiPlugins.add(state)
            renderAiPlugins()
            editAiPlugin(state)
        }
    }

    private fun setupSeekBars() {
        // Maps a bar to 1..max: progress runs 0..max-1 and the callback gets progress + 1. The
        // initial value is clamped first, e.g. initial 0 with max 8 gives progress 0 and value 1,
        // initial 40 with max 30 gives progress 29 and value 30.
        fun SeekBar.bind(max: Int, initial: Int, onValue: (Int) -> Unit) {
            this.max = max - 1
            progress = initial.coerceIn(1, max) - 1
            // Called by hand so the labels show the starting value, since the listener is attached
            // only afterwards.
            onValue(progress + 1)
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, p: Int, fromUser: Boolean) = onValue(p + 1)
                override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })
        }
        // With no arguments or no duration preset, the bar starts at the 30-day maximum.
        val days = arguments?.getInt(ARG_PRESET_DURATION_DAYS, MAX_DAYS) ?: MAX_DAYS
        binding.seekDuration.bind(MAX_DAYS, days) {
            binding.tvDurationDesc.text = getString(R.string.create_duration_days, it)
            // The estimate follows the days one to one, as the cost does in onClickCreate.
            binding.tvEnergyEst.text = getString(R.string.create_energy_estimate, it)
        }
        binding.seekEpochs.bind(MAX_EPOCHS, presetInt("epochs", 100)) {
            binding.tvEpochsDesc.text = getString(R.string.create_epochs_format, it)
        }
        binding.seekTrades.bind(MAX_TRADES, presetInt("minTrades", 10)) {
            binding.tvTradesDesc.text = getString(R.string.create_min_trades_format, it)
        }
        binding.seekWorkers.bind(MAX_WORKERS, presetInt("workers", 1)) {
            binding.tvWorkersDesc.text = getString(R.string.create_workers_format, it)
        }
    }

    /**
     * Parsed as Double and truncated, so decimal text works: "100.0" gives 100, "7.9" gives 7;
     * text that is no number gives the default.
     */
    private fun presetInt(key: String, default: Int) = presets[key]?.toDoubleOrNull()?.toInt() ?: default

    /**
     * Any type other than the two named shows the backtest label.
     */
    private fun taskTypeLabel(type: String) = getString(when (type) {
        "DAILY_RUN" -> R.string.task_type_daily_run
        "HYPEROPT" -> R.string.task_type_hyper_opt
        else -> R.string.task_type_backtest
    })

    private fun renderTaskType() {
        val b = _binding ?: return
        b.etTaskType.setText(taskTypeLabel(taskType))
        // Hyperopt settings show only for HYPEROPT; for other types buildTaskParam leaves them
        // out.
        b.groupHyperOpt.isVisible = taskType == "HYPEROPT"
    }

    private fun renderHyperLoss() {
        val def = HyperLossDefs.ALL.firstOrNull { it.key == hyperLossKey }
        // Falls back to the raw key when no definition matches.
        _binding?.etHyperLoss?.setText(def?.let { getString(it.nameRes) } ?: hyperLossKey)
    }

    /**
     * Takes a copy of the algorithm, so values typed here never reach the cached one other screens
     * read, and fills it from the presets: params, option children, ranges and AI plugins.
     */
    private fun selectAlgorithm(key: String?) {
        // The copy is made by turning the cached algorithm into JSON with Gson and reading it back
        // through parseAlgorithmJson. When no algorithm is found, this returns before any state
        // changes, so the previous selection and plugins remain.
        val algo = PulseTaskManager.getAlgorithmWithName(requireContext(), key.orEmpty())
            ?.let { parseAlgorithmJson(Gson().toJson(it)) } ?: return
        // Presets match by param key across all groups, and option children are filled too, so a
        // child key shared by two options gets the same value in both.
        val params = algo.paramGroups.flatMap { it.params }
        params.forEach { p ->
            presets[p.key]?.let { p.inputValue = it }
            p.optionValues?.forEach { o -> o.params?.forEach { c -> presets[c.key]?.let { c.inputValue = it } } }
        }
        // Only params marked enableOpt whose min and max both parse as numbers get a range row;
        // the rest are left out.
        optItems = params.filter { it.enableOpt }.mapNotNull { p ->
            val from = p.minValue?.toFloatOrNull() ?: return@mapNotNull null
            val to = p.maxValue?.toFloatOrNull() ?: return@mapNotNull null
            // Each end falls back from the "<key>_min"/"<key>_max" preset to otp_init_min/max and
            // then to the full bound, e.g. no preset, no initial min and minValue "5" give selMin
            // 5. A missing step becomes 0f, and "int" or "integer" in any case marks an integer.
            OptParamAdapter.OptItem(
                param = p, valueFrom = from, valueTo = to, step = p.step?.toFloatOrNull() ?: 0f,
                selMin = presets["${p.key}_min"]?.toFloatOrNull() ?: p.otp_init_min?.toFloatOrNull() ?: from,
                selMax = presets["${p.key}_max"]?.toFloatOrNull() ?: p.otp_init_max?.toFloatOrNull() ?: to,
                isInteger = p.type.lowercase() in listOf("int", "integer")
            )
        }
        aiPlugins.clear()
        // A plugin is restored only when "<name>_enable" reads "true" in any case; its values come
        // from the JSON text under "<name>".
        algo.aiPlugins.filter { presets["${it.name}_enable"].toBoolean() }
            .forEach { aiPlugins.add(SelectedAiPluginState(it, jsonToMap(presets[it.name]))) }
        // Set last, so a failed lookup above never leaves a half-updated selection.
        selectedAlgo = algo
    }

    private fun renderAlgorithm() {
        val b = _binding ?: return
        val algo = selectedAlgo
        b.etAlgorithm.setText(algo?.algorithmLabel.orEmpty())
        // Before any algorithm is selected, the list is empty and the range header hidden.
        paramAdapter.submit(algo?.let { buildRows(it.paramGroups) }.orEmpty())
        optAdapter.submit(optItems)
        b.tvOptParamHeader.isVisible = optItems.isNotEmpty()
        renderAiPlugins()
    }

    private fun renderAiPlugins() {
        val b = _binding ?: return
        val offered = selectedAlgo?.aiPlugins.orEmpty()
        // The card hides when the algorithm offers no plugins.
        b.cardAiPlugins.isVisible = offered.isNotEmpty()
        aiPluginAdapter.submit(aiPlugins)
        b.tvAiPluginEmpty.isVisible = aiPlugins.isEmpty()
        // Add stays on while fewer are chosen than offered: 1 of 3 leaves it on, 3 of 3 turns it
        // off.
        b.btnAddAiPlugin.isEnabled = aiPlugins.size < offered.size
    }

    private fun onClickAddAiPlugin() {
        // Offers only plugins not yet chosen, matched by name, and keeps them for the result
        // listener.
        addablePlugins = selectedAlgo?.aiPlugins.orEmpty().filter { p -> aiPlugins.none { it.plugin.name == p.name } }
        if (addablePlugins.isEmpty()) return
        // -1 means no preselection; descriptions go as a second list parallel to the labels.
        SingleChoiceBottomSheet.newInstance(REQ_KEY_ADD_AI_PLUGIN, getString(R.string.title_add_ai_plugin),
            ArrayList(addablePlugins.map { it.label }), -1, ArrayList(addablePlugins.map { it.description.orEmpty() }))
            .show(childFragmentManager, SingleChoiceBottomSheet.TAG)
    }

    /** One field per plugin param, and the sector when the plugin works on one. */
    private fun editAiPlugin(state: SelectedAiPluginState) {
        val ctx = requireContext()
        // setPadding takes pixels, so these are not scaled to screen density.
        val box = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 16, 48, 0) }
        // associateWith pairs each param with its EditText in param order, for reading back on OK.
        val fields = state.plugin.params.associateWith { p ->
            box.addView(TextView(ctx).apply { text = p.name })
            EditText(ctx).apply {
                // Shows the stored value, else the default, else nothing.
                setText(state.paramValues[p.key] ?: p.defaultValue.orEmpty())
                box.addView(this)
            }
        }
        // The spinner appears only if the plugin enables sectors and at least one sector loads.
        val sectors = if (state.plugin.enableSector) SectorManager.loadAllSectors(ctx) else emptyList()
        val spinner = if (sectors.isEmpty()) null else Spinner(ctx).apply {
            box.addView(TextView(ctx).apply { text = getString(R.string.label_sector) })
            adapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item, sectors.map { it.label })
            // With no stored key or no match, indexOfFirst gives -1, which is raised to 0, the
            // first sector.
            setSelection(sectors.indexOfFirst { it.sector == state.paramValues["ai_sector_key"] }.coerceAtLeast(0))
            box.addView(this)
        }
        // Nothing is written until OK; Cancel leaves the state as it was.
        MaterialAlertDialogBuilder(ctx)
            .setTitle(state.plugin.label)
            .setView(box)
            .setNegativeButton(R.string.label_cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                fields.forEach { (p, et) -> state.paramValues[p.key] = et.text.toString().trim() }
                // Sector key and label go into the plugin's values, so buildTaskParam sends them
                // inside the plugin's JSON.
                spinner?.let { sectors[it.selectedItemPosition] }?.let {
                    state.paramValues["ai_sector_key"] = it.sector
                    state.paramValues["ai_sector_label"] = it.label
                }
                renderAiPlugins()
            }
            .show()
    }

    private fun onClickCreate() {
        // Without an algorithm the tap does nothing.
        val algo = selectedAlgo ?: return
        // Trimmed and uppercased, e.g. " btcusdt " becomes "BTCUSDT".
        val symbol = binding.etSymbol.text.toString().trim().uppercase()
        if (symbol.isEmpty()) {
            setFieldError(binding.etSymbol, R.string.err_symbol_required)
            return
        }
        // Read from the bar, not the label: progress 6 means 7 days.
        val days = binding.seekDuration.progress + 1
        // Energy is one per day, as for a renewal.
        val cost = days
        // Stays disabled until an extension function or resetCreateButton turns it back on; each
        // path below ends in one of them.
        binding.btnCreate.isEnabled = false
        showLoading(true)
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // Without stored login data the user is sent to log in before any balance check.
                if (LocalUserManager.loadLoginDataFromPrefs() == null) {
                    navigateToLoginAfterCreate()
                    return@launch
                }
                // The balance is reloaded here so the check uses a fresh value, with "---" shown
                // meanwhile.
                resetEnergyValue()
                val balance = loadAvailableBalance()
                showEnergyBalance(balance)
                // E.g. 7 days cost 7; a balance of 5 opens the not-enough dialog and nothing is
                // created.
                if (balance < cost) {
                    showEnergyNotEnoughDialog()
                    return@launch
                }
                // A null result counts as a failure in showCreateTaskResult.
                showCreateTaskResult(PulseTaskManager.createAutoTradingTask(requireContext(), buildTaskParam(algo, symbol, days, cost)))
            } catch (e: CancellationException) {
                // Rethrown so leaving the screen stops the coroutine without showing a failure.
                throw e
            } catch (_: Exception) {
                // Any other error turns the button back on and shows a toast.
                resetCreateButton()
                showFailedToast(R.string.task_create_failed)
            }
        }
    }

    /**
     * Params as the task detail reads them back: the algorithm's values, for HYPEROPT the ranges
     * ("<key>_min"/"<key>_max"), and per chosen AI plugin "<name>_enable" and "<name>" (its values
     * as a JSON object).
     */
    private fun buildTaskParam(algo: TradeAlgorithm, symbol: String, days: Int, cost: Int): AutoTradeTaskParam {
        val hyper = taskType == "HYPEROPT"
        // The param list's values are the base; range and plugin entries overwrite them where keys
        // collide.
        val params = paramAdapter.collectParams().toMutableMap()
        // Ranges are sent only for HYPEROPT.
        if (hyper) params.putAll(optAdapter.collectRangeMap())
        aiPlugins.forEach { s ->
            params["${s.plugin.name}_enable"] = "true"
            // Every value is written as a JSON string, including the sector key and label.
            params[s.plugin.name] = JSONObject(s.paramValues).toString()
        }
        return AutoTradeTaskParam(
            energyCost = cost,
            taskType = taskType,
            duration = days,
            symbol = symbol,
            strategy = algo.algorithm,
            workers = if (hyper) binding.seekWorkers.progress + 1 else null,
            hyper_loss = if (hyper) hyperLossKey else null,
            epochs = if (hyper) binding.seekEpochs.progress + 1 else null,
            minTrades = if (hyper) binding.seekTrades.progress + 1 else null,
            params = params,
            anonymous = anonymous,
        )
    }
}
