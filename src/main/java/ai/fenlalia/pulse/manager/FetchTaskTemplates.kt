/*
 * Fetches one page of auto-trading task templates from a fixed endpoint with an empty token, and
 * maps each entry into a TaskTemplateItem. Filters are encrypted and wrapped with their plain text
 * before posting. A missing response or any parse error gives null, while a response without a
 * templates array gives an empty list.
 */
package ai.fenlalia.pulse.manager

import ai.fenlalia.pulse.ui.autotrading.TaskTemplateItem
import ai.fenlalia.pulse.utils.encrypt.CryptoPayload
import android.content.Context
import org.json.JSONObject

/**
 * 拉取自动交易的任务模板列表（POST .../pulse/template/query，token 传空字符串）。
 *
 * 返回结构：
 *  - 顶层：templates:TemplateItem[]，逐项构造 [TaskTemplateItem]
 *  - 解析失败时返回 null
 */
internal suspend fun PulseTaskManager.queryTaskTemplatesIo(
    context: Context,
    sector: String?,
    page: Int,
    sort: String?,
    order: String?
): List<TaskTemplateItem>? {
    val url = "https://api.example/pulse/template/query"

    val plain = JSONObject().apply {
        // Blank or null sector, sort and order are left out entirely rather than sent as empty
        // strings.
        if (!sector.isNullOrBlank()) put("sector", sector)
        put("limit", PAGE_SIZE)
        // The offset counts items, not pages, and page is zero-based: page 2 starts at 2 *
        // PAGE_SIZE.
        put("offset", page * PAGE_SIZE)
        if (!sort.isNullOrBlank()) put("sort", sort)
        if (!order.isNullOrBlank()) put("order", order)
    }
    val plainStr = plain.toString()
    val encryptedStr = CryptoPayload.buildEncryptedString(context, plainStr)
    val body = wrapEncryptedPayload(encryptedStr, plainStr)

    val bodyText = postEncryptedJson(url, "", body) ?: return null

    return runCatching {
        val root = JSONObject(bodyText)
        val arr = root.optJSONArray("templates") ?: return@runCatching emptyList<TaskTemplateItem>()
        val out = ArrayList<TaskTemplateItem>(arr.length())
        for (i in 0 until arr.length()) {
            // getJSONObject throws on a non-object entry, which turns the whole page into null.
            val it = arr.getJSONObject(i)
            // id and templateKey both come from template_key. Zero or negative trades and
            // versions, including absent ones read as 0, become null, and so do metrics that are
            // absent and read as NaN.
            out.add(
                TaskTemplateItem(
                    id = it.optString("template_key"),
                    templateKey = it.optString("template_key"),
                    market = it.optString("market", "US"),
                    symbol = it.optString("symbol"),
                    strategy = it.optString("strategy"),
                    timeframe = it.optString("timeframe"),
                    title = it.optString("title", null),
                    timerange = it.optString("timerange", null),
                    trades = it.optInt("trades").takeIf { v -> v > 0 },
                    profitTotalPct = it.optDouble("profit_total_pct").takeIf { v -> !v.isNaN() },
                    winrate = it.optDouble("winrate").takeIf { v -> !v.isNaN() },
                    sharpe = it.optDouble("sharpe").takeIf { v -> !v.isNaN() },
                    maxDrawdown = it.optDouble("max_drawdown").takeIf { v -> !v.isNaN() },
                    cagr = it.optDouble("cagr").takeIf { v -> !v.isNaN() },
                    gmtModify = it.optString("gmt_modify", null),
                    templateVersion = it.optInt("template_version").takeIf { v -> v > 0 },
                    status = it.optString("status", null),
                    summaryText = it.optString("summary_text", null),
                    paramsJsonRaw = it.optString("params_json", null)
                )
            )
        }
        out
    }.getOrNull()
}
