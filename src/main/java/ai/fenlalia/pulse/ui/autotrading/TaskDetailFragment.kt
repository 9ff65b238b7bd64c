/*
 * Shows one auto-trading task, passed in as the "task" argument, in three switchable sections:
 * parameters, positions and pulses. onViewCreated creates the adapters and result listeners,
 * renders parameters from the task's algorithm definition, defers an energy-cost query and
 * requests a fresh copy of the task. Each network call runs inside launchWhenStarted and hands UI
 * work back through the view lifecycle scope. The shared isLoading flag, together with the task's
 * type and status, decides which bottom buttons are enabled. Choices made in bottom sheets come
 * back through fragment result listeners and lead to an update, a renewal, navigation with preset
 * arguments, or a delete.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.databinding.FragmentTaskDetailBinding
import ai.fenlalia.pulse.manager.AutoTradeTaskParam
import ai.fenlalia.pulse.manager.LocalUserManager
import ai.fenlalia.pulse.manager.PulseTaskManager
import ai.fenlalia.pulse.model.AiPlugin
import ai.fenlalia.pulse.model.TradeAlgorithm
import ai.fenlalia.pulse.ui.autotrading.param.ParamAdapter
import ai.fenlalia.pulse.ui.autotrading.param.ParamRow
import ai.fenlalia.pulse.ui.common.ConfirmActionBottomSheet
import ai.fenlalia.pulse.ui.common.PulseBaseFragment
import ai.fenlalia.pulse.ui.common.SimpleActionBottomSheet
import ai.fenlalia.pulse.utils.launchWhenStarted

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Most view-touching helpers begin with `_binding ?: return` and an isAdded check. This makes them
 * no-ops when a coroutine callback arrives after the view or the fragment is gone.
 */
class TaskDetailFragment : PulseBaseFragment() {

    // ===== 固定 key =====
    companion object {
        /**
         * The same key is passed to SimpleActionBottomSheet in onClickApplyParams and registered
         * in setupApplyParamsResultListener. The two must match, or the chosen index never
         * arrives.
         */
        private const val REQ_KEY_APPLY_PARAMS = "req_apply_params"

        /**
         * These are bundle keys for the screen reached through
         * action_taskDetail_to_createAutoTradeTask. That screen receives the preset values under
         * exactly these strings.
         */
        private const val ARG_PRESET_SYMBOL = "preset_symbol"
        private const val ARG_PRESET_ALGO_KEY = "preset_algo_key"
        private const val ARG_PRESET_TASK_TYPE = "preset_task_type"
        private const val ARG_PRESET_PARAMS_JSON = "preset_params_json"
        private const val ARG_PRESET_DURATION_DAYS = "preset_duration_days"

        /**
         * This is declared as an extension inside the companion so it can call requireContext. It
         * therefore must only run while the fragment is attached, which is why updateActionButtons
         * checks isAdded first. Enabled buttons get blue text on a light-blue tint; disabled
         * buttons get white text on a light-gray tint.
         */
        private fun TaskDetailFragment.styleActionButton(btn: MaterialButton, enabled: Boolean) {
            btn.isEnabled = enabled
            if (enabled) {
                btn.setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_blue))
                btn.backgroundTintList = ContextCompat.getColorStateList(
                    requireContext(),
                    R.color.light_blue
                )
            } else {
                btn.setTextColor(Color.WHITE)
                btn.backgroundTintList = ContextCompat.getColorStateList(
                    requireContext(),
                    R.color.light_gray
                )
            }
        }
    }

    /**
     * Entries are collected into applyActions in the same order as the sheet's labels. The index
     * returned by the sheet maps straight back to one of these values.
     */
    private enum class ApplyAction {
        UPDATE_PARAMS,      // 当前 DAILY_RUN 运行中：更新持仓 DAILY_RUN 参数
        APPLY_BACKTEST,     // 创建/更新回测任务（复制参数）
        APPLY_DAILY,        // 创建/更新持仓任务（复制参数，走跳转）
        APPLY_HYPEROPT      // 创建/更新 HyperOpt 任务（复制参数，走跳转）
    }

    /**
     * Non-null only between onCreateView and onDestroyView. Async callbacks read this nullable
     * field so they can bail out when the view has been destroyed.
     */
    internal var _binding: FragmentTaskDetailBinding? = null
    /**
     * Throws if read outside the view's lifetime. Of the code here, only onCreateView reads it;
     * every other method goes through _binding.
     */
    private val binding get() = _binding!!

    /**
     * Assigned in onCreate from the arguments before any view setup runs. Every render, visibility
     * and button rule below reads its taskType, status, taskInfo and result.
     */
    lateinit var task: AutoTradingTask

    /**
     * Set by initSelectedAlgorithmAndRender. It stays null when neither the strategy lookup nor
     * the default algorithm yields one; onClickUpdate and extractCurrentTaskParamsForDaily then
     * stop early.
     */
    private var selectedAlgo: TradeAlgorithm? = null
    /**
     * Written by showLoading. While true, updateActionButtons disables every bottom button and
     * makes the parameter list non-interactive.
     */
    private var isLoading: Boolean = false

    private lateinit var paramAdapter: ParamAdapter
    private lateinit var aiPluginAdapter: AiPluginAdapter
    /**
     * Its itemCount tells showPositions whether there is anything shown yet; zero means fetch
     * again.
     */
    lateinit var positionAdapter: TaskPositionAdapter

    lateinit var pulseAdapter: TaskPulseAdapter

    // ===== 已加载标记（用于 resume 的“仅一次”加载，但允许空数据时重试）=====
    var positionsLoaded = false
    /**
     * Once true, both the scroll listener and loadPulsePage stop requesting pages.
     * resetPulsePaging clears it.
     */
    var pulseAllLoaded = false

    // ===== 分页状态（只用于 Pulse）=====
    var pulsePage = 0
    var pulseLoading = false

    /**
     * Rebuilt on every tap of the apply button, so the result listener always indexes the list
     * that matches the sheet currently shown.
     */
    private var applyActions: List<ApplyAction> = emptyList()

    /**
     * requireArguments throws when the fragment has no arguments at all, and a missing "task"
     * throws IllegalStateException. Either way, task is set before onViewCreated can read it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        task = requireArguments().getParcelable("task")
            ?: throw IllegalStateException("TaskDetailFragment requires 'task' argument")

        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passing false for attachToParent leaves adding the root view to the fragment machinery.
        _binding = FragmentTaskDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Adapters are created before initSelectedAlgorithmAndRender submits rows to them.
     * setupApplyParamsUi decides visibility before the type tweaks may disable the apply button.
     * updateActionButtons then sets isEnabled on a visible apply button again, so its rules must
     * stay in line with those tweaks.
     */
    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        setupTopBarAndHeader()
        setupParamList()
        setupAiPluginList()
        setupFragmentResultListeners()
        setupApplyParamsUi()

        setupTaskTypeUiTweaks()

        initSelectedAlgorithmAndRender()
        setupPositionsList()
        setupPulsesList()
        setupBottomButtons()
        setupSegmentSwitcher()
        setupDividers()

        updateActionButtons()
        // The energy query is posted to the root view, so it runs on a later main-loop turn rather
        // than inside onViewCreated.
        deferQueryEnergyCost()

        // 拉取一次最新 Task 信息
        refreshTaskInfo()
    }

    /**
     * A null or blank task id skips the request entirely and shows no loading overlay. On any
     * exception, only the refresh loading state is cleared and the current task stays on screen.
     */
    internal fun refreshTaskInfo() {
        val taskId = task.taskId?.trim().orEmpty()
        if (taskId.isEmpty()) return

        showLoading(true)

        launchWhenStarted(this) {
            try {
                val latestTask = PulseTaskManager.queryTaskInfo(requireContext(), taskId)

                // Ui work moves to the main thread. A null reply keeps the current task.
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    applyRefreshedTask(latestTask)
                }
            } catch (_: Throwable) {
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    hideRefreshLoading()
                }
            }
        }
    }

    internal fun setupTopBarAndHeader() {
        // Can be called at any time after view creation; it re-reads every header field from the
        // current task.
        val binding = _binding ?: return
        if (!isAdded) return

        binding.topAppBar.setNavigationOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        binding.tvSymbolValue.text = task.symbol.orEmpty()
        // The strategy label falls back in order: the algorithm's label, then the raw strategy
        // string, then "-". For example, an unknown strategy is shown exactly as stored.
        binding.tvStrategyValue.text =
            PulseTaskManager.getAlgorithmWithName(requireContext(), task.strategy.orEmpty())
                ?.algorithmLabel
                ?: task.strategy
                ?: "-"
        // The type label uses exact-case matching in mapTaskType. A value such as "daily_run" is
        // therefore shown raw, and null is shown as an empty string.
        binding.tvTaskTypeValue.text = mapTaskType(task.taskType)
        binding.tvTaskStatusValue.text = task.status.orEmpty()

        // Only a status equal to "RUNNING" (any case) is green. Every other status, including
        // null, is shown in red.
        binding.tvTaskStatusValue.setTextColor(
            requireContext().getColor(
                if (task.status.equals("RUNNING", ignoreCase = true)) {
                    android.R.color.holo_green_dark
                } else {
                    android.R.color.holo_red_dark
                }
            )
        )

        // Copied to a local val so the null check smart-casts it for getString.
        val updatedAt = task.updatedAt
        binding.tvLastUpdate.text =
            if (updatedAt != null) {
                getString(R.string.task_last_updated, updatedAt)
            } else {
                getString(R.string.task_last_updated_unknown)
            }
    }

    /**
     * Unlike the ignoreCase checks elsewhere, these branches need an exact match; anything else
     * falls through to the raw string.
     */
    private fun mapTaskType(type: String?): String {
        return when (type) {
            "DAILY_RUN" -> getString(R.string.task_type_daily_run)
            "HYPEROPT" -> getString(R.string.task_type_hyper_opt)
            "BACKTEST" -> getString(R.string.task_type_backtest)
            else -> type.orEmpty()
        }
    }

    private fun setupParamList() {
        // The sheet receives a copy of the row and its position. The edited value comes back
        // through setupParamInputResultListener, not through the row object. The adapter is
        // created before the binding guard, so later submit calls never hit an uninitialized
        // lateinit.
        paramAdapter = ParamAdapter { row, position ->
            val sheet = ParamInputBottomSheet.newInstance(row.copy(), position)
            sheet.show(parentFragmentManager, ParamInputBottomSheet.TAG)
        }

        val binding = _binding ?: return
        if (!isAdded) return

        binding.rvParams.layoutManager = LinearLayoutManager(requireContext())
        binding.rvParams.adapter = paramAdapter
    }

    private fun setupAiPluginList() {
        // Created before the binding guard, so renderAiPlugins can always submit to it.
        aiPluginAdapter = AiPluginAdapter(null, null, false)

        val binding = _binding ?: return
        if (!isAdded) return

        binding.rvAiPlugins.layoutManager = LinearLayoutManager(requireContext())
        binding.rvAiPlugins.adapter = aiPluginAdapter
    }

    private fun setupFragmentResultListeners() {
        setupParamInputResultListener()
        setupRenewalResultListener()
        setupApplyParamsResultListener()
    }

    private fun setupParamInputResultListener() {
        // Registered on parentFragmentManager but tied to viewLifecycleOwner, so it is dropped
        // when the view is destroyed. A result without a key is ignored; a missing value becomes
        // an empty string.
        parentFragmentManager.setFragmentResultListener(
            ParamInputBottomSheet.REQ_KEY,
            viewLifecycleOwner
        ) { _, bundle ->
            val key = bundle.getString(ParamInputBottomSheet.RES_KEY) ?: return@setFragmentResultListener
            val value = bundle.getString(ParamInputBottomSheet.RES_VALUE).orEmpty()
            paramAdapter.updateParamValue(key, value)
        }
    }

    private fun setupRenewalResultListener() {
        parentFragmentManager.setFragmentResultListener(
            RenewalBottomSheet.REQ_KEY,
            viewLifecycleOwner
        ) { _, result ->
            val days = result.getInt(RenewalBottomSheet.RES_DAYS, 1)
            val cost = result.getInt(RenewalBottomSheet.RES_COST, days)
            doRenewal(days, cost)
        }
    }

    private fun setupApplyParamsResultListener() {
        parentFragmentManager.setFragmentResultListener(
            REQ_KEY_APPLY_PARAMS,
            viewLifecycleOwner
        ) { _, result ->
            val idx = result.getInt(SimpleActionBottomSheet.RES_INDEX, -1)
            val action = applyActions.getOrNull(idx) ?: return@setFragmentResultListener

            when (action) {
                ApplyAction.UPDATE_PARAMS -> onClickUpdate()
                ApplyAction.APPLY_BACKTEST -> applyBestParamsAndCreate("BACKTEST")
                ApplyAction.APPLY_DAILY -> applyBestParamsAndCreate("DAILY_RUN")
                ApplyAction.APPLY_HYPEROPT -> applyBestParamsAndCreate("HYPEROPT")
            }
        }
    }

    internal fun setupApplyParamsUi() {
        val binding = _binding ?: return
        if (!isAdded) return

        // The apply button is visible for a FINISHED HYPEROPT, a FINISHED BACKTEST, or any
        // DAILY_RUN whatever its status. The click listener is only attached when the button is
        // visible.
        val canShow = isHyperoptDone() || isBacktestFinished() || isDailyAutoTask()
        binding.btnApplyParams.visibility = if (canShow) View.VISIBLE else View.GONE

        if (canShow) {
            binding.btnApplyParams.setOnClickListener { onClickApplyParams() }
        }
    }

    internal fun setupTaskTypeUiTweaks() {
        val binding = _binding ?: return
        if (!isAdded) return

        // The loss row starts hidden and only the HYPEROPT branch shows it. Renewal is first reset
        // to visible, so the outcome depends only on the current type.
        binding.rowHyperoptLoss.visibility = View.GONE

        // 默认都显示续费（后面会按类型隐藏）
        binding.btnRenewal.visibility = View.VISIBLE

        // 回测任务规则
        if (task.taskType.equals("BACKTEST", ignoreCase = true)) {
            setupBacktestUiTweaks()
        }

        // HyperOpt 任务规则
        if (task.taskType.equals("HYPEROPT", ignoreCase = true)) {
            setupHyperoptUiTweaks()
        }
    }

    /**
     * For an unfinished backtest the apply button is already GONE from setupApplyParamsUi;
     * disabling it only matters if it becomes visible later.
     */
    private fun setupBacktestUiTweaks() {
        val binding = _binding ?: return
        if (!isAdded) return

        // 1) 续费：回测任务不显示继续续费按钮（隐藏即可）
        binding.btnRenewal.visibility = View.GONE

        // 2) Create Backtest：只有 BACKTEST 且 FINISHED 才可点击
        //    setupApplyParamsUi() 已经决定按钮是否可见；这里只针对 BACKTEST 做可点性控制
        if (!task.status.equals("FINISHED", ignoreCase = true)) {
            // 未完成：禁用
            binding.btnApplyParams.isEnabled = false
        }
    }

    /**
     * setupHyperoptLossRow runs before this method's own guard, but it applies the same binding
     * and isAdded checks itself.
     */
    private fun setupHyperoptUiTweaks() {
        setupHyperoptLossRow()

        val binding = _binding ?: return
        if (!isAdded) return

        binding.btnRenewal.visibility = View.GONE
        binding.segParams.text = getString(R.string.label_best_params)

        // The apply button stays enabled only when the run finished and result reports find_best
        // as true. Both a missing flag and an unreadable flag disable it.
        if (!isHyperoptBestFound()) {
            binding.btnApplyParams.isEnabled = false
        }
    }

    /**
     * HYPEROPT：展示 taskInfo 里的 hyperopt_loss；为空则显示 "--"
     */
    private fun setupHyperoptLossRow() {
        val binding = _binding ?: return
        if (!isAdded) return

        binding.rowHyperoptLoss.visibility = View.VISIBLE

        val info: Map<String, Any?> = task.taskInfo ?: emptyMap()

        // Any non-blank string form is shown; for example, a stored 0.123 displays as "0.123". A
        // missing or blank value displays as "--".
        val valueText = info["hyperopt_loss"]?.toString()?.takeIf { it.isNotBlank() } ?: "--"

        binding.tvHyperoptLossValue.text = valueText
    }

    /**
     * 兼容 result 可能是 Map/JSON 字符串/其它对象，取不到就返回 null（不崩溃）
     */
    private fun extractFindBestFromResult(): Boolean? {
        // The result is tri-state. true or false come only from a readable find_best or findBest
        // flag; everything else, including malformed JSON (the exception is caught), yields null.
        // In the Map branch numbers count as true when non-zero. The JSON branches go through
        // optBoolean, which gives true only for a boolean true or the string "true".
        val result = task.result ?: return null

        return try {
            when (result) {
                is Map<*, *> -> {
                    val v = result["find_best"] ?: result["findBest"]
                    when (v) {
                        is Boolean -> v
                        is Number -> v.toInt() != 0
                        is String -> v.equals("true", true) || v == "1" || v.equals("yes", true)
                        else -> null
                    }
                }

                is String -> {
                    // 可能是 JSON 字符串
                    val obj = JSONObject(result)
                    when {
                        obj.has("find_best") -> obj.optBoolean("find_best")
                        obj.has("findBest") -> obj.optBoolean("findBest")
                        else -> null
                    }
                }

                is JSONObject -> {
                    when {
                        result.has("find_best") -> result.optBoolean("find_best")
                        result.has("findBest") -> result.optBoolean("findBest")
                        else -> null
                    }
                }


                else -> null
            }
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * HYPEROPT 已完成（FINISHED）
     */
    private fun isHyperoptDone(): Boolean {
        // Type and status both ignore case. This is the gate for every other HYPEROPT check below.
        return task.taskType.equals("HYPEROPT", ignoreCase = true) &&
                task.status.equals("FINISHED", ignoreCase = true)
    }

    /**
     * HYPEROPT 已完成，并且找到了最优参数（find_best=true）
     */
    private fun isHyperoptBestFound(): Boolean {
        // Needs an explicit true. A result with no readable flag is neither "best found" nor "no
        // best found".
        return isHyperoptDone() && (extractFindBestFromResult() == true)
    }

    /**
     * HYPEROPT 已完成，但没找到最优参数（find_best=false）
     */
    private fun isHyperoptNoBestFound(): Boolean {
        // Needs an explicit false. With a null flag the parameters are still rendered, but the
        // apply button stays disabled.
        return isHyperoptDone() && (extractFindBestFromResult() == false)
    }

    /**
     * Resolves the algorithm from the task's strategy, falling back to the default. If both are
     * null, nothing is rendered and the parameter list stays as it was. For HYPEROPT tasks that
     * are unfinished or have no best result, the lists are emptied instead. Otherwise values are
     * written onto the algorithm's params before rendering, so the rows carry them.
     */
    internal fun initSelectedAlgorithmAndRender() {
        // 1) 从任务上解析算法，找不到则用默认算法
        val algo = PulseTaskManager.getAlgorithmWithName(requireContext(), task.strategy.orEmpty())
            ?: PulseTaskManager.getDefaultAlgorithm(requireContext())

        selectedAlgo = algo

        if (algo == null) {
            return
        }

        // 2) HYPEROPT：未完成/无最优 -> 不展示参数与 AI 插件
        if (isHyperoptNotFinished()) {
            renderEmptyWhenHyperoptNotFinished()
            return
        }

        if (isHyperoptNoBestFound()) {
            renderEmptyWhenHyperoptNoBestFound()
            return
        }

        // 3) 填充参数值（会从 taskInfo/result 里取）
        fillParamInputValues(algo, task)

        // 4) 渲染分组参数
        renderParams(algo)

        // 5) 统一渲染 AI 插件（动态）
        val info = extractTaskInfoMapForDisplay()
        renderAiPlugins(algo, info)
    }

    /**
     * Submitting an empty list clears any rows from an earlier render. The AI card is hidden;
     * showParams shows the waiting hint.
     */
    private fun renderEmptyWhenHyperoptNotFinished() {
        // 参数区：空
        paramAdapter.submit(emptyList())

        // AI 插件：隐藏
        val binding = _binding ?: return
        if (!isAdded) return
        binding.cardAiPlugins.visibility = View.GONE
    }

    /**
     * Same clearing as the unfinished case. showParams picks the "no best found" hint for this
     * state.
     */
    private fun renderEmptyWhenHyperoptNoBestFound() {
        // 没找到最优：不展示参数
        paramAdapter.submit(emptyList())

        // 不展示 AI 插件
        val binding = _binding ?: return
        if (!isAdded) return
        binding.cardAiPlugins.visibility = View.GONE
    }

    // -------------------- 版块 2：持仓 + 脉冲 --------------------

    private fun setupPositionsList() {
        // Created before the binding guard, so showPositions can always read its itemCount.
        positionAdapter = TaskPositionAdapter()

        val binding = _binding ?: return
        if (!isAdded) return

        binding.rvPositions.layoutManager = LinearLayoutManager(requireContext())
        binding.rvPositions.adapter = positionAdapter
    }

    private fun setupPulsesList() {
        pulseAdapter = TaskPulseAdapter()

        val binding = _binding ?: return
        if (!isAdded) return

        binding.rvPulses.layoutManager = LinearLayoutManager(requireContext())
        binding.rvPulses.adapter = pulseAdapter

        // 性能建议：滚动列表禁用默认动画
        binding.rvPulses.itemAnimator = null

        // 只为懒加载插一个 ScrollListener
        binding.rvPulses.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Scrolling up or not moving at all never triggers a load.
                if (dy <= 0) return

                // The cast matches the LinearLayoutManager set on this list just above.
                val lm = rv.layoutManager as LinearLayoutManager
                val lastVisible = lm.findLastVisibleItemPosition()
                if (pulseLoading || pulseAllLoaded) return

                // 只看“最后一条”，不关心中间
                if (lastVisible >= pulseAdapter.itemCount - 2) {
                    loadPulsePage(pulsePage + 1)
                }
            }
        })
    }

    private fun setupBottomButtons() {
        val binding = _binding ?: return
        if (!isAdded) return

        binding.btnRenewal.setOnClickListener { onClickRenewal() }
        binding.btnLogs.setOnClickListener { onClickLogs() }
        binding.btnDelete.setOnClickListener { onClickDelete() }
    }

    private fun setupSegmentSwitcher() {
        val binding = _binding ?: return
        if (!isAdded) return

        val segment = binding.segment
        // Single and required selection keeps exactly one section visible. showParams runs first
        // so the initial state is drawn even if checking segParams below fires no change.
        segment.isSingleSelection = true
        segment.isSelectionRequired = true

        showParams()

        segment.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (!isChecked) return@addOnButtonCheckedListener

            when (checkedId) {
                R.id.segParams -> showParams()
                R.id.segPositions -> showPositions()
                R.id.segPulses -> showPulses()
            }
        }

        // 默认选中参数
        segment.check(R.id.segParams)

        // The same relabel happens in setupHyperoptUiTweaks.
        if (task.taskType.equals("HYPEROPT", true)) {
            binding.segParams.text = getString(R.string.label_best_params)
        }
    }

    private fun setupDividers() {
        // The divider goes on the parameter list only. If R.drawable.divider cannot be loaded,
        // DividerItemDecoration keeps its default drawable.
        if (_binding == null || !isAdded) return

        val decoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        val d = ContextCompat.getDrawable(requireContext(), R.drawable.divider)
        if (d != null) {
            decoration.setDrawable(d)
        }
        _binding?.rvParams?.addItemDecoration(decoration)
    }

    private fun deferQueryEnergyCost() {
        val binding = _binding ?: return
        if (!isAdded) return

        // Deferring the query keeps the network call and its overlay out of the view-creation
        // pass.
        binding.root.post {
            queryEnergyCost()
        }
    }

    private fun extractTaskInfoMapForDisplay(): Map<String, Any?> {
        // Uses an exact "HYPEROPT" match. The casts only check the outer Map type, so keys and
        // values are used as they come; a result that is not a Map yields an empty map.
        return if (task.taskType == "HYPEROPT") {
            // HyperOpt：取 result.result_params
            val resultMap = task.result as? Map<String, Any?>

            // 防 null：没有 params 就返回空
            (resultMap?.get("result_params") as? Map<String, Any?>) ?: emptyMap()
        } else {
            task.taskInfo ?: emptyMap()
        }
    }

    /**
     * 统一 toBoolean：兼容 "true"/"1"/"yes"/1/true
     */
    private fun isTruthy(v: Any?): Boolean = when (v) {
        is Boolean -> v
        is Number -> v.toInt() != 0
        is String -> v.equals("true", true) || v == "1" || v.equals("yes", true)
        else -> false
    }

    /**
     * 统一把输入转成 Map（兼容 Map/String JSON）
     */
    @Suppress("UNCHECKED_CAST")
    private fun anyToMap(v: Any?): Map<String, Any?> {
        // Map entries with non-String keys are dropped. A JSON string is read one level deep
        // through opt, so nested objects stay as JSONObject or JSONArray, and JSON nulls stay as
        // JSONObject.NULL. Unparseable strings and any other type give an empty map.
        return when (v) {
            is Map<*, *> -> v.entries
                .mapNotNull { (k, vv) ->
                    val kk = k as? String ?: return@mapNotNull null
                    kk to vv
                }
                .toMap()

            is String -> {
                try {
                    val obj = JSONObject(v)
                    val out = linkedMapOf<String, Any?>()
                    // JSONObject.keys() 是可遍历的
                    val it = obj.keys()
                    while (it.hasNext()) {
                        val k = it.next()
                        out[k] = obj.opt(k)
                    }
                    out
                } catch (_: Throwable) {
                    emptyMap()
                }
            }

            is JSONObject -> {
                val out = linkedMapOf<String, Any?>()
                val it = v.keys()
                while (it.hasNext()) {
                    val k = it.next()
                    out[k] = v.opt(k)
                }
                out
            }

            else -> emptyMap()
        }
    }

    /**
     * 运行中 AI 插件：
     * - 只展示 enable=true 的插件
     * - param value / sectorKey / sectorLabel 等都从 info 里取（key=pluginName）
     */
    private fun buildSelectedAiPluginStates(
        algo: TradeAlgorithm,
        info: Map<String, Any?>
    ): List<SelectedAiPluginState> {
        // A plugin is listed only when info["<name>_enable"] is truthy. Its settings come from
        // info["<name>"] as a Map or a JSON string, and each param falls back to the top-level
        // key. For example, a plugin X with X_enable = "1" and X = {"k": " 5 "} stores k = "5";
        // blank values are skipped.
        val plugins: List<AiPlugin> = algo.aiPlugins.orEmpty()
        return plugins.mapNotNull { plugin ->
            val enableKey = "${plugin.name}_enable"
            val isSelected = isTruthy(info[enableKey])
            if (!isSelected) return@mapNotNull null

            // Values are written into this state's paramValues map, which the AI plugin adapter
            // receives.
            val state = SelectedAiPluginState(plugin = plugin)

            // ✅ 插件 params（从 info[pluginName] 取 Map/JSON）
            val pluginParamMap = anyToMap(info[plugin.name])

            plugin.params.forEach { p ->
                // 先从 pluginParamMap 取，如果没有再从 info 顶层取（兜底）
                val raw = pluginParamMap[p.key] ?: info[p.key]
                val v = raw?.toString()?.trim().orEmpty()
                if (v.isNotEmpty()) {
                    state.paramValues[p.key] = v
                }
            }

            // ✅ 扇区：从 pluginParamMap 或 info 顶层兜底
            val sectorKey =
                (pluginParamMap["ai_sector_key"] ?: info["ai_sector_key"])?.toString()?.trim()
                    .orEmpty()
            // Sector key and label follow the same lookup order: nested map first, then top level.
            // They are stored only when non-empty after trimming.
            val sectorLabel =
                (pluginParamMap["ai_sector_label"] ?: info["ai_sector_label"])?.toString()?.trim()
                    .orEmpty()

            if (sectorKey.isNotEmpty()) state.paramValues["ai_sector_key"] = sectorKey
            if (sectorLabel.isNotEmpty()) state.paramValues["ai_sector_label"] = sectorLabel

            state
        }
    }

    /**
     * 统一渲染逻辑：
     * - HyperOpt：从 result.result_params 拿值
     * - 一般任务：从 taskInfo 拿值
     */
    private fun renderAiPlugins(algo: TradeAlgorithm, info: Map<String, Any?>) {
        // The states are built before the binding guard; with no view, nothing is submitted.
        val selectedStates = buildSelectedAiPluginStates(algo, info)

        val binding = _binding ?: return
        if (!isAdded) return

        // 如果算法没有插件定义：直接隐藏整个卡片
        val hasPlugins = algo.aiPlugins?.isNotEmpty() == true
        // The card is hidden when the algorithm defines no plugins. When plugins exist but none
        // are enabled, the card stays visible and shows the empty-state text.
        binding.cardAiPlugins.visibility = if (hasPlugins) View.VISIBLE else View.GONE

        if (!hasPlugins) return

        // 每次都 submit：保证 running/done 之间切换不会残留旧数据
        aiPluginAdapter.submit(selectedStates)

        // 空态提示
        binding.tvAiPluginEmpty.visibility = if (selectedStates.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Runs in the view lifecycle scope, so it is cancelled if the view is destroyed before the
     * sheet appears. As an example, a signed-in session on a RUNNING DAILY_RUN gets four options
     * (indices 0–3: update, backtest, daily, hyperopt). An anonymous session on a finished
     * backtest gets two, where index 1 means hyperopt.
     */
    private fun onClickApplyParams() {
        viewLifecycleOwner.lifecycleScope.launch {
            val isAnonymous = LocalUserManager.isCurrentSessionAnonymous(requireContext())
            val options = mutableListOf<String>()
            val actions = mutableListOf<ApplyAction>()

            // 1) Update（只有持仓 DAILY_RUN 运行中才显示）
            if (isDailyAutoTaskRunning()) {
                options.add(getString(R.string.option_update_params))
                actions.add(ApplyAction.UPDATE_PARAMS)
            }

            // 2) Create Backtest
            options.add(getString(R.string.option_apply_to_backtest))
            actions.add(ApplyAction.APPLY_BACKTEST)

            // 3) Create Daily（匿名会话不显示）
            if (!isAnonymous) {
                options.add(getString(R.string.option_apply_to_daily))
                actions.add(ApplyAction.APPLY_DAILY)
            }

            // 4) Create HyperOpt
            options.add(getString(R.string.option_apply_hyper_opt))
            actions.add(ApplyAction.APPLY_HYPEROPT)

            // Must be assigned before the sheet is shown, so the listener resolves the returned
            // index against these same actions.
            applyActions = actions

            val sheet = SimpleActionBottomSheet.newInstance(
                reqKey = REQ_KEY_APPLY_PARAMS,
                title = getString(R.string.title_apply_params),
                items = options
            )
            sheet.show(
                parentFragmentManager,
                "SimpleActionBottomSheet"
            )
        }
    }

    private fun isBacktestFinished(): Boolean {
        return task.taskType.equals(
            "BACKTEST",
            ignoreCase = true
        ) && task.status.equals("FINISHED", ignoreCase = true)
    }

    private fun isDailyAutoTask(): Boolean {
        return task.taskType.equals("DAILY_RUN", ignoreCase = true)
    }

    private fun isDailyAutoTaskRunning(): Boolean {
        return isDailyAutoTask() && task.status.equals("RUNNING", ignoreCase = true)
    }

    /**
     * 组装“创建新任务”的参数：
     * - 取当前任务 taskInfo（普通参数是扁平 k-v）
     * - 如果是 HYPEROPT：用 result.result_params.* 覆盖（最优参数更准）
     * - AI 插件：直接依赖 taskInfo 里已有的 plugin_enable / plugin_params
     */
    private fun buildParamsMapForApply(): Map<String, String> {
        // Every taskInfo value is normalized to a string. For HYPEROPT, result_params entries
        // overwrite matching keys, and entries with non-String keys are skipped. For example,
        // taskInfo {a: 14.0, b: "x"} with result_params {a: 20} gives {a: "20", b: "x"}.
        val info = task.taskInfo ?: emptyMap()
        val base = info.mapValues { normalizeParamValue(it.value) }.toMutableMap()

        if (task.taskType.equals("HYPEROPT", ignoreCase = true)) {
            val bestParams =
                (task.result as? Map<*, *>)?.get("result_params") as? Map<*, *>
                    ?: emptyMap<Any?, Any?>()
            bestParams.forEach { (k, v) ->
                val key = k as? String ?: return@forEach
                base[key] = normalizeParamValue(v)
            }
        }
        return base
    }

    /**
     * Both symbol and strategy are required; without either, only an error toast appears. The raw
     * strategy string is sent as the preset algorithm key.
     */
    private fun applyBestParamsAndCreate(taskType: String) {
        val symbol = task.symbol?.trim().orEmpty()
        val algo = task.strategy?.trim().orEmpty()

        if (symbol.isEmpty() || algo.isEmpty()) {
            showFailedToast(R.string.err_system_error, Toast.LENGTH_SHORT)
            return
        }

        val paramsMap = buildParamsMapForApply()
        val paramsJson = JSONObject(paramsMap).toString()

        // 默认值：BACKTEST 按 30 天，DAILY_RUN 默认 1 天
        val durationDays = when (taskType.uppercase()) {
            "BACKTEST" -> 30
            "DAILY_RUN" -> 1
            else -> 30
        }

        val args = Bundle().apply {
            putString(ARG_PRESET_SYMBOL, symbol)
            putString(ARG_PRESET_ALGO_KEY, algo)
            putString(ARG_PRESET_TASK_TYPE, taskType)          // BACKTEST / DAILY_RUN / HYPEROPT
            putString(ARG_PRESET_PARAMS_JSON, paramsJson)
            putInt(ARG_PRESET_DURATION_DAYS, durationDays)
        }

        // The create screen receives only this bundle; the new task's parameters travel as the
        // JSON string built above.
        findNavController().navigate(
            R.id.action_taskDetail_to_createAutoTradeTask,
            args
        )
    }

    // -------------------- 版块切换 --------------------
    /**
     * 版块1：参数
     */
    fun showParams() {
        // Parameters are hidden and a hint is shown only for a HYPEROPT task that is unfinished,
        // or finished with find_best explicitly false. Every other task shows the parameter group.
        val binding = _binding ?: return
        if (!isAdded) return

        val hideParams = isHyperoptNotFinished() || isHyperoptNoBestFound()
        binding.groupParams.visibility = if (hideParams) View.GONE else View.VISIBLE
        binding.groupPositions.visibility = View.GONE
        binding.groupPulses.visibility = View.GONE

        binding.emptyHint.visibility = if (hideParams) View.VISIBLE else View.GONE

        if (hideParams) {
            binding.emptyHint.text = when {
                isHyperoptNotFinished() -> getString(R.string.hint_hyperopt_waiting)
                isHyperoptNoBestFound() -> getString(R.string.hint_hyperopt_no_best_found)
                else -> getString(R.string.label_coming_soon)
            }
        }
    }

    /**
     * 版块2：持仓（首次切换拉取，刷新后重新拉取）
     */
    fun showPositions() {
        // View changes are skipped without a view, but the load decision below still runs.
        // HYPEROPT and BACKTEST (exact case) never load positions.
        val binding = _binding
        if (binding != null && isAdded) {
            binding.groupParams.visibility = View.GONE
            binding.groupPositions.visibility = View.VISIBLE
            binding.groupPulses.visibility = View.GONE
            binding.emptyHint.visibility = View.GONE
        }

        if (task.taskType == "HYPEROPT") return
        if (task.taskType == "BACKTEST") return

        val isEmpty = positionAdapter.itemCount == 0

        // 首次切到持仓：如果还没有任何 rows，就拉取一次
        if (!positionsLoaded || isEmpty) {
            loadPositions()
        }
    }

    /**
     * 从其它页面返回：根据当前 tab 选中状态确保懒加载触发
     */
    override fun onResume() {
        // Re-running the handler for the checked segment re-applies the lazy-load rules after
        // returning from another screen, such as the logs page.
        super.onResume()
        val binding = _binding ?: return
        if (!isAdded) return

        when (binding.segment.checkedButtonId) {
            R.id.segPositions -> showPositions()
            R.id.segPulses -> showPulses()
            else -> showParams()
        }
    }

    /**
     * 版块3：脉冲（首次切换拉取，刷新后重新拉取）
     */
    fun showPulses() {
        // Does nothing to the data once a later page has been requested, because pulsePage is no
        // longer 0.
        val binding = _binding
        if (binding != null && isAdded) {
            binding.groupParams.visibility = View.GONE
            binding.groupPositions.visibility = View.GONE
            binding.groupPulses.visibility = View.VISIBLE
            binding.emptyHint.visibility = View.GONE
        }

        if (pulsePage != 0) return

        // 只有还没加载过（列表还空）才触发第一页
        if (pulseAdapter.dataSizeWithoutHeader() == 0) {
            resetPulsePaging()
            loadPulsePage(0)
        }
    }

    // -------------------- API 1：queryEnergyCost --------------------

    /**
     * 首屏进来就拉取：预计总耗能 + 底部状态
     */
    fun queryEnergyCost() {
        // Failures are swallowed: the energy display and the buttons are left as they were and no
        // message is shown. stopLoading runs in finally on both paths.
        showLoading(true)

        launchWhenStarted(this) {
            try {
                val energyCost = PulseTaskManager.queryTaskTotalEnergyConsumed(
                    requireContext(),
                    task.taskId.orEmpty()
                )

                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    showEnergyCost(energyCost)
                    updateActionButtons()
                }
            } catch (_: Throwable) {

            } finally {
                stopLoading()
            }
        }
    }

    /**
     * 切第二版时：拉取持仓列表
     */
    private fun loadPositions() {
        // With no stored login data, the user is sent to login and no positions request is made.
        // Otherwise the rows go to handlePositionsResult on the main dispatcher.
        showLoading(true)

        launchWhenStarted(this) {
            try {
                if (LocalUserManager.loadLoginDataFromPrefs() == null) {
                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                        navigateToLogin()
                    }
                    return@launchWhenStarted
                }

                val rows = PulseTaskManager.queryTaskPositions(
                    requireContext(),
                    task.taskId.orEmpty()
                )

                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    handlePositionsResult(rows)
                }
            } catch (e: Throwable) {
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    hideLoadPositionsLoading()
                }

                showFailedToast(R.string.err_system_error, Toast.LENGTH_SHORT)
            }
        }
    }

    /**
     * The reset=true submit clears existing rows, so a fresh page 0 does not append to an old
     * list.
     */
    private fun resetPulsePaging() {
        pulsePage = 0
        pulseAllLoaded = false
        pulseLoading = false

        // 重置列表
        pulseAdapter.submit(emptyList(), reset = true)
    }

    /**
     * 加载脉冲分页
     */
    private fun loadPulsePage(page: Int) {
        // pulseLoading is set before the coroutine starts. While it stays true, neither scroll
        // events nor this method start another page.
        if (pulseLoading || pulseAllLoaded) return

        pulseLoading = true
        showLoading(true)

        launchWhenStarted(this) {
            try {
                if (LocalUserManager.loadLoginDataFromPrefs() == null) {
                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                        navigateToLoginFromPulsePage()
                    }
                    return@launchWhenStarted
                }

                // The requested page number is passed through to showPulsePage so it can tell
                // which page the rows belong to.
                val rows = PulseTaskManager.queryTaskPulses(
                    requireContext(),
                    task.taskId.orEmpty(),
                    page
                )

                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    showPulsePage(rows, page)
                }
            } catch (e: Throwable) {
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    hidePulsePageLoading()
                }

                showFailedToast(R.string.err_system_error, Toast.LENGTH_SHORT)
            }
        }
    }

    // -------------------- Update：获取参数差异 → 更新任务 --------------------

    private data class ParamDiff(
        val key: String,
        val oldValue: String,
        val newValue: String,
    )

    /**
     * Null becomes "", maps and lists (nested AI plugin settings) become JSON, the form the server
     * and the create screen read, and other values use toString() with trimming, e.g. 14.0 ->
     * "14.0".
     */
    private fun normalizeParamValue(v: Any?): String =
        (if (v is Map<*, *> || v is List<*>) Gson().toJson(v) else v?.toString()).orEmpty().trim()

    /**
     * 获取当前任务参数（用于 diff 对比）。
     *
     *
     * 说明：
     * - 这里把“本算法定义里的所有参数 key”全部取出来，取不到就当空字符串，降低口径差异导致的误判
     */
    private fun extractCurrentTaskParamsForDaily(): Map<String, String> {
        /**
         * Values are normalized the same way as in the apply path. Comparison is by plain string,
         * so a stored 14.0 ("14.0") and an input of "14" count as a change. Plugin keys are not
         * part of this map.
         */
        val info = task.taskInfo ?: emptyMap()
        val algo = selectedAlgo ?: return emptyMap()

        val keys = algo.paramGroups
            .flatMap { it.params }
            .map { it.key }
            .toSet()

        return keys.associateWith { key -> normalizeParamValue(info[key]) }
    }

    private fun buildParamDiffs(
        oldParams: Map<String, String>,
        newParams: Map<String, String>,
    ): List<ParamDiff> {
        // The LinkedHashSet keeps old keys first, then any keys found only in the new map. For
        // example, old {a: "1", b: ""} and new {a: "2", c: "x"} give diffs a 1→2 and c ""→x; b is
        // equal and dropped.
        val keys = (oldParams.keys + newParams.keys).toCollection(LinkedHashSet())
        return keys.mapNotNull { key ->
            val o = oldParams[key].orEmpty().trim()
            val n = newParams[key].orEmpty().trim()
            if (o == n) null else ParamDiff(key, o, n)
        }.filter { it.oldValue.isNotEmpty() || it.newValue.isNotEmpty() }
    }

    private fun fillParamInputValues(algo: TradeAlgorithm, task: AutoTradingTask) {
        // Uses the same source choice as extractTaskInfoMapForDisplay: result_params for HYPEROPT,
        // taskInfo otherwise. Keys absent from the source set inputValue to null, clearing any
        // earlier value on that param object.
        val info = if (task.taskType == "HYPEROPT") {
            (task.result as? Map<String, Any?>)?.get("result_params") as? Map<String, Any?>
                ?: emptyMap()
        } else {
            task.taskInfo ?: emptyMap()
        }
        algo.paramGroups.forEach { group ->
            group.params.forEach { p ->
                p.inputValue = info[p.key]?.toString()
            }
        }
    }

    /**
     * 渲染分组参数
     */
    private fun renderParams(algo: TradeAlgorithm) {
        // Each group adds a header row followed by its params. A group with no params still
        // produces a header.
        val rows = ArrayList<ParamRow>()
        algo.paramGroups.forEach { group ->
            rows.add(ParamRow.Header(group.groupName))
            group.params.forEach { p -> rows.add(ParamRow.Item(p)) }
        }
        paramAdapter.submit(rows)
    }

    // -------------------- AI 插件参数补齐 --------------------

    private fun mergeAiPluginParams(baseParams: MutableMap<String, String>, algo: TradeAlgorithm): Map<String, String> {
        // Mutates and returns baseParams. A plugin's enable flag is copied only when it is
        // non-empty after normalization. Its nested settings are copied as JSON when they are a
        // Map or List, or as the trimmed string otherwise, replacing any entry with the same key.
        val info = task.taskInfo ?: emptyMap()
        val plugins: List<AiPlugin> = algo.aiPlugins.orEmpty()

        plugins.forEach { plugin ->
            val enableKey = "${plugin.name}_enable"
            info[enableKey]?.let {
                val enableValue = normalizeParamValue(it)
                if (enableValue.isNotEmpty()) {
                    baseParams[enableKey] = enableValue
                }
            }

            val pluginParamMap = info[plugin.name]
            if (pluginParamMap != null) {
                // pluginParamMap 可能是 Map 或者 JSON 字符串
                baseParams[plugin.name] = normalizeParamValue(pluginParamMap)
            }
        }
        return baseParams
    }

    /**
     * Allowed only for a RUNNING DAILY_RUN. Only algorithm parameters are diffed. Plugin flags and
     * settings from taskInfo are merged into the payload only after the user confirms.
     */
    private fun onClickUpdate() {
        if (!canOperate()) return

        val algo = selectedAlgo ?: run {
            showFailedToast(R.string.err_system_error, Toast.LENGTH_SHORT)
            return
        }

        val newParams = paramAdapter.collectParams().mapValues { it.value.trim() }
        val oldParams = extractCurrentTaskParamsForDaily()
        val diffs = buildParamDiffs(oldParams, newParams)

        if (diffs.isEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.msg_params_no_change), Toast.LENGTH_SHORT).show()
            return
        }

        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.title_confirm_update_params))
            .setMessage(getString(R.string.msg_update_params_intro))
            .setNegativeButton(R.string.label_cancel, null)
            .setPositiveButton(R.string.label_confirm) { _, _ ->
                    doUpdateTask(
                        params = mergeAiPluginParams(newParams.toMutableMap(), algo),
                        algo = algo
                    )
            }
            .show()
    }

    private fun doUpdateTask(
        params: Map<String, String>,
        algo: TradeAlgorithm
    ) {
        showLoading(true)

        launchWhenStarted(this) {
            try {
                if (LocalUserManager.loadLoginDataFromPrefs() == null) {
                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                        navigateToLogin()
                    }

                    return@launchWhenStarted
                }

                // Filled from task.taskId, task.taskType, task.symbol and algo.algorithm plus the
                // merged params; the other positional arguments get 0 or null.
                val updateParams = AutoTradeTaskParam(
                    task.taskId,
                    0,
                    null,
                    null,
                    task.taskType ?: "",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    0,
                    task.symbol ?: "",
                    algo.algorithm,
                    params = params.toMutableMap(),
                )
                // The outcome is handled by handleUpdateResult on the main dispatcher. A thrown
                // error hides the overlay and shows a generic toast.
                val result = PulseTaskManager.updateAutoTradingTask(requireContext(), updateParams)
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    handleUpdateResult(result)
                }
            } catch (e: Throwable) {
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    showLoading(false)
                }

                showFailedToast(R.string.err_system_error, Toast.LENGTH_SHORT)
            }
        }
    }

    // -------------------- 续费 --------------------

    private fun onClickRenewal() {
        // The sheet offers 1 to 30 days, starting at 1. The choice returns through
        // setupRenewalResultListener, and doRenewal checks canOperate again before sending.
        if (!canOperate()) return
        val sheet = RenewalBottomSheet.newInstance(
            min = 1,
            max = 30,
            initial = 1
        )
        sheet.show(
            parentFragmentManager,
            RenewalBottomSheet.TAG
        )
    }

    /**
     * The renewal request sends the chosen days and the cost the sheet reported;
     * handleRenewalResult processes the reply.
     */
    private fun doRenewal(extendDays: Int, cost: Int) {
        if (!canOperate()) return
        showLoading(true)

        launchWhenStarted(this) {
            try {
                val result = PulseTaskManager.renewalAutoTradeTask(
                    requireContext(),
                    taskId = task.taskId.orEmpty(),
                    extendDuration = extendDays,
                    energyCost = cost
                )

                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    handleRenewalResult(result)
                }
            } catch (e: Throwable) {
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    showLoading(false)
                }

                showFailedToast(R.string.err_system_error, Toast.LENGTH_SHORT)
            }
        }
    }

    // -------------------- 其它按钮 --------------------

    private fun onClickLogs() {
        // 1) 重置持仓加载标记
        positionsLoaded = false

        // 2) 跳转到 TaskLogs 页面
        val args = Bundle().apply {
            // The bundle carries the task id, the task type, a plain "symbol" key, and the whole
            // task as a parcelable.
            putString(TaskLogsFragment.ARG_TASK_ID, task.taskId.orEmpty())
            putString(TaskLogsFragment.ARG_TASK_TYPE, task.taskType.orEmpty())
            putString("symbol", task.symbol.orEmpty())

            putParcelable(TaskLogsFragment.ARG_TASK, task)
        }

        findNavController().navigate(
            R.id.action_taskDetail_to_taskLogs,
            args
        )
    }

    private fun onClickDelete() {
        // Registering again under the same key replaces the earlier listener, so repeated taps do
        // not stack listeners. A result without the flag counts as not confirmed.
        val reqKey = "confirm_delete_task"

        // 监听确认结果
        parentFragmentManager.setFragmentResultListener(reqKey, viewLifecycleOwner) { _, result ->
            val confirmed = result.getBoolean(ConfirmActionBottomSheet.RES_CONFIRMED, false)
            if (confirmed) {
                doDelete()
            }
        }

        val sheet = ConfirmActionBottomSheet.newInstance(
            requestKey = reqKey,
            title = getString(R.string.alert_delete_task_title),
            message = getString(R.string.alert_delete_task_content),
            positive = getString(R.string.alert_remove_delete),
            negative = getString(R.string.label_cancel),
            danger = true
        )

        sheet.show(
            parentFragmentManager,
            ConfirmActionBottomSheet.TAG
        )
    }

    /**
     * Unlike renewal and update, this path does not check canOperate. The delete button is enabled
     * for any status except DELETED while nothing is loading.
     */
    private fun doDelete() {
        showLoading(true)

        launchWhenStarted(this) {
            try {
                val result = PulseTaskManager.deleteAutoTradingTask(
                    requireContext(),
                    taskId = task.taskId.orEmpty(),
                    taskType = task.taskType.orEmpty()
                )

                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    handleDeleteResult(result)
                }
            } catch (e: Throwable) {
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    showLoading(false)
                }

                showFailedToast(R.string.err_system_error, Toast.LENGTH_SHORT)
            }
        }
    }

    // -------------------- Loading / 底部按钮 --------------------

    internal fun showLoading(show: Boolean) {
        // The flag is updated even without a view. updateActionButtons then runs on every call, so
        // buttons lock as loading starts and unlock as it ends.
        isLoading = show
        val binding = _binding
        if (binding != null && isAdded) {
            binding.loadingOverlay.visibility = if (show) View.VISIBLE else View.GONE
        }
        updateActionButtons()
    }

    /**
     * Both checks ignore case. This single rule gates renewal, parameter updates and whether
     * parameter rows can be edited.
     */
    private fun canOperate(): Boolean {
        return task.taskType.equals(
            "DAILY_RUN",
            ignoreCase = true
        ) && task.status.equals("RUNNING", ignoreCase = true)
    }

    /**
     * 根据任务状态与加载状态刷新底部按钮（加载中锁定）
     */
    internal fun updateActionButtons() {
        // For example, a RUNNING DAILY_RUN that is not loading gets renewal, delete and apply
        // enabled and editable rows. A FINISHED HYPEROPT with find_best false gets apply disabled
        // and read-only rows.
        val binding = _binding ?: return

        val canAct = !isLoading && canOperate()
        val canDelete =
            !isLoading && !task.status.equals("DELETED", true)

        val canApplyParams = !isLoading && when {
            isHyperoptDone() -> isHyperoptBestFound()
            isBacktestFinished() -> true
            isDailyAutoTask() -> true
            else -> false
        }

        if (isAdded) {
            styleActionButton(binding.btnRenewal, canAct)
            styleActionButton(binding.btnDelete, canDelete)
            binding.btnLogs.isEnabled = !isLoading
            if (binding.btnApplyParams.visibility == View.VISIBLE) {
                styleActionButton(binding.btnApplyParams, canApplyParams)
            }
        }

        // 参数输入：仅在可操作时可交互
        if (::paramAdapter.isInitialized) {
            paramAdapter.isInteractive = canAct
        }
    }

    /**
     * Any status other than FINISHED (ignoring case), including null, counts as not finished for a
     * HYPEROPT task.
     */
    private fun isHyperoptNotFinished(): Boolean {
        return task.taskType.equals("HYPEROPT", true) &&
                !task.status.equals("FINISHED", true)
    }

    override fun onDestroyView() {
        // Cleared before super, so callbacks that arrive later find a null binding and return
        // early.
        _binding = null
        super.onDestroyView()
    }
}
