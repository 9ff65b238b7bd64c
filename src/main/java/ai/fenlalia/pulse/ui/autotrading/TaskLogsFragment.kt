/*
 * Shows a task's logs in one of two ways: a hyperopt task gets an HTML report in a WebView, and
 * any other task gets a list of log entries in a RecyclerView. onCreate reads the arguments, and
 * onViewCreated uses them to choose the path. A finished hyperopt task can carry its report inside
 * the passed task object. Otherwise the report is fetched through PulseTaskManager, while
 * non-hyperopt tasks go through loadLogs. The binding is valid only between onCreateView and
 * onDestroyView.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.databinding.FragmentTaskLogsBinding
import ai.fenlalia.pulse.manager.PulseTaskManager
import ai.fenlalia.pulse.ui.common.PulseBaseFragment
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.launch

class TaskLogsFragment : PulseBaseFragment() {

    /**
     * Cleared in onDestroyView so the fragment keeps no views after they are destroyed; reading
     * binding outside that window throws.
     */
    private var _binding: FragmentTaskLogsBinding? = null
    private val binding get() = _binding!!

    private lateinit var adapter: LogAdapter
    /**
     * These three come from the fragment arguments in onCreate and stay null when an argument is
     * absent.
     */
    private var taskId: String? = null
    private var task: AutoTradingTask? = null
    private var taskType: String? = null

    companion object {
        const val ARG_TASK_ID = "taskId"
        const val ARG_TASK_TYPE = "taskType"
        const val ARG_TASK = "task"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            taskId = it.getString(ARG_TASK_ID)
            taskType = it.getString(ARG_TASK_TYPE)
            task = it.getParcelable(ARG_TASK)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentTaskLogsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.topAppBar.setNavigationOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
        // Show notice only for DAILY_RUN tasks
        binding.notice.isGone = !taskType.equals("DAILY_RUN", ignoreCase = true)
        adapter = LogAdapter()
        binding.rvLogs.layoutManager = LinearLayoutManager(requireContext())
        binding.rvLogs.adapter = adapter
        binding.rvLogs.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))

        // For hyperopt, show the stored HTML report if finished, otherwise query the progress and display the report if present
        if (task?.taskType.equals("HYPEROPT", ignoreCase = true)) {
            // The hyperopt check uses the type on the parcelable task, not the taskType argument.
            // Only a FINISHED task whose result is a map with a non-blank string under result_log
            // skips the network query; any other shape falls through to it.
            if (task?.status.equals("FINISHED", true)) {
                val html = (task?.result as? Map<*, *>)?.get("result_log") as? String
                if (!html.isNullOrBlank()) {
                    showHyperoptHtml(html)
                    return
                }
            }
            // Runs in the view's lifecycle scope, so it is cancelled when the view is destroyed. A
            // null progress shows the system-error message, and a progress without a log shows the
            // report-generating message.
            viewLifecycleOwner.lifecycleScope.launch {
                PulseTaskManager.queryHyperOptTaskProgress(requireContext(), taskId.orEmpty())?.let { progress ->
                    val html = progress.result_log
                    if (!html.isNullOrBlank()) {
                        showHyperoptHtml(html)
                    }else{
                        showFailedToast(R.string.generating_hyperopt_report)
                    }
                }?:showFailedToast(R.string.err_system_error)
            }
            // This return keeps hyperopt tasks out of loadLogs, whether or not a report was found.
            return
        }

        loadLogs()
    }

    /**
     * The template is read once, on first use. If the raw resource cannot be opened or read, a
     * minimal page that wraps the text in pre is used instead; it still holds the placeholder that
     * buildHyperoptHtml replaces.
     */
    private val hyperoptHtmlTemplate: String by lazy {
        runCatching {
            resources.openRawResource(R.raw.hyperopt_log_template).use { input ->
                input.bufferedReader(Charsets.UTF_8).readText()
            }
        }.getOrElse {
            // 兜底：极简模板
            "<html><head><meta charset='utf-8'></head><body><pre>{{RAW_TEXT}}</pre></body></html>"
        }
    }

    /** 将原始文本转义后注入模板 */
    fun buildHyperoptHtml(rawText: String): String =
        hyperoptHtmlTemplate.replace("{{RAW_TEXT}}", htmlEscape(rawText))

    /** 转义 HTML 特殊字符 */
    private fun htmlEscape(s: String): String {
        // "&" must be replaced first. Otherwise the entities added next would be escaped again,
        // e.g. "<" -> "&lt;" -> "&amp;lt;".
        return s
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
    }


    /**
     * 显示hyperopt的HTML内容
     */
    private fun showHyperoptHtml(resultLog: String) {
        // Enhance WebView settings for better rendering
        binding.webLog.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            builtInZoomControls = true
            displayZoomControls = false
            allowFileAccess = false
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            // Support for dark mode if needed
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                isAlgorithmicDarkeningAllowed = true
            }
        }
        // Leaves the WebView as the only visible content by hiding the list, empty view, progress
        // and notice.
        binding.webLog.isVisible = true
        binding.rvLogs.isGone = true
        binding.emptyView.isGone = true
        binding.progress.isGone = true
        binding.notice.isGone = true

        val html = buildHyperoptHtml(resultLog)
        // The HTML is passed inline, and relative URLs in the template resolve against the app's
        // resource base URL.
        binding.webLog.loadDataWithBaseURL(
            "file:///android_res/",
            html,
            "text/html",
            "utf-8",
            null
        )
    }

    /**
     * Does nothing when taskId is null. Otherwise it asks for up to limit entries, 100 by default,
     * passing the symbol argument and task type as empty strings when they are missing. A null
     * result counts as an empty list, and the empty view shows for no entries or, with the
     * exception message, on failure.
     */
    private fun loadLogs(limit: Int = 100) {
        val id = taskId ?: return
        showLoading(true)
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val logs = PulseTaskManager.queryTaskLogs(requireContext(), id, arguments?.getString("symbol").orEmpty(), taskType.orEmpty(), limit) ?: emptyList()
                adapter.submit(logs)
                binding.emptyView.isGone = logs.isNotEmpty()
            } catch (t: Throwable) {
                binding.emptyView.isGone = false
                binding.emptyView.text = t.message ?: getString(R.string.err_system_error)
            } finally {
                // Placing this in finally means the loading state is cleared on success and on
                // failure alike.
                showLoading(false)
            }
        }
    }

    /**
     * Toggles only the progress indicator and the list, which are never both visible; the empty
     * view is left to the caller.
     */
    private fun showLoading(show: Boolean) {
        binding.progress.isGone = !show
        binding.rvLogs.isGone = show
    }

    override fun onDestroyView() {
        // The adapter is detached from the RecyclerView while the binding is still reachable, then
        // the binding is dropped.
        _binding?.rvLogs?.adapter = null
        _binding = null
        super.onDestroyView()
    }
}
