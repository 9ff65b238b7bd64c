/*
 * Reads sector definitions from the JSON files in the assets "sectors" folder, picks each label
 * and description for the device locale through a fallback chain, and stores the results in a
 * process-wide cache keyed by sector key. loadAllSectors does the parsing and fills the cache.
 * findSectorsForSymbol and getSectorByKey call it first, so callers need no separate setup step.
 * Once loaded is set and the cache has entries, later calls return the cached values sorted by
 * order instead of reading the assets again.
 */
package ai.fenlalia.pulse.manager

import ai.fenlalia.pulse.model.SectorDef
import android.content.Context
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * 行业管理器，负责从 assets/sectors/ 加载行业定义
 */
object SectorManager {
    private val cache = ConcurrentHashMap<String, SectorDef>()
    /**
     * Set after every full pass even if no file parsed; with an empty cache the next call scans
     * the assets again.
     */
    @Volatile private var loaded = false

    // 根据设备语言构造语言回退链
    private fun resolveLocaleKeys(locale: Locale): List<String> {
        val lang = locale.language.lowercase(Locale.ROOT)
        val country = locale.country.uppercase(Locale.ROOT)
        val script = locale.script

        // Chinese picks Simplified or Traditional by script first, then by region: zh-HK with no
        // script gives zh-Hant, zh-TW, zh. Other languages give for example fr-CA, fr, en.
        return when (lang) {
            "zh" -> {
                when {
                    script.equals("Hans", ignoreCase = true) -> listOf("zh-Hans", "zh-CN", "zh")
                    script.equals("Hant", ignoreCase = true) -> listOf("zh-Hant", "zh-TW", "zh")
                    else -> when (country) {
                        "TW", "HK", "MO" -> listOf("zh-Hant", "zh-TW", "zh")
                        else -> listOf("zh-Hans", "zh-CN", "zh")
                    }
                }
            }
            else -> {
                val langWithCountry = if (country.isNotBlank()) "$lang-$country" else lang
                listOf(langWithCountry, lang, "en")
            }
        }
    }

    /**
     * 加载全部行业定义，并根据设备语言进行本地化，返回已排序列表
     */
    fun loadAllSectors(context: Context): List<SectorDef> {
        // Because the cache is keyed by sector key, two files with the same key give two entries
        // on the first load but only the last one here.
        if (loaded && cache.isNotEmpty()) {
            return cache.values.sortedBy { it.order }
        }

        val sectors = mutableListOf<SectorDef>()
        val assetManager = context.assets
        // A listing failure gives an empty result, yet loaded is still set to true.
        val files = runCatching { assetManager.list("sectors") ?: emptyArray<String>() }.getOrElse { emptyArray() }

        val locale = context.resources.configuration.locales[0]
        val localeKeys = resolveLocaleKeys(locale)

        for (fileName in files) {
            if (!fileName.endsWith(".json", ignoreCase = true)) continue
            try {
                val jsonStr = assetManager.open("sectors/$fileName").bufferedReader().use { it.readText() }
                val json = JSONObject(jsonStr)
                // With no "sector" field, tech.json gives the key "tech"; removeSuffix is
                // case-sensitive, so TECH.JSON keeps its full name.
                val key = json.optString("sector", fileName.removeSuffix(".json"))
                // A missing order of 999 sorts the sector after those that set an order.
                val order = json.optInt("order", 999)

                // 本地化 label：按回退链取值
                val labels = json.optJSONObject("labels")
                val fallbackLabel = json.optString("label", key)
                val localizedLabel = labels?.let { obj ->
                    var found: String? = null
                    for (k in localeKeys) {
                        val v = obj.optString(k, null)
                        // Blank values are skipped so the next locale key in the chain is tried.
                        if (!v.isNullOrBlank()) { found = v; break }
                    }
                    found ?: fallbackLabel
                } ?: fallbackLabel

                // 本地化 description：按回退链取值（可为空）
                val descs = json.optJSONObject("descriptions")
                // The description stays null when neither a localized nor a top-level value
                // exists.
                val fallbackDesc = json.optString("description", null)
                val localizedDesc = descs?.let { obj ->
                    var found: String? = null
                    for (k in localeKeys) {
                        val v = obj.optString(k, null)
                        if (!v.isNullOrBlank()) { found = v; break }
                    }
                    found ?: fallbackDesc
                } ?: fallbackDesc

                // symbols 列表
                val symbolsJson = json.optJSONArray("symbols")
                val symbols = mutableListOf<String>()
                if (symbolsJson != null) {
                    for (i in 0 until symbolsJson.length()) {
                        val s = symbolsJson.optString(i, "")?.trim()
                        // Symbols are trimmed and uppercased, and blank entries are dropped;
                        // findSectorsForSymbol uppercases its query, so matching ignores case.
                        if (!s.isNullOrEmpty()) symbols.add(s.uppercase())
                    }
                }

                val def = SectorDef(
                    sector = key,
                    label = localizedLabel,
                    description = localizedDesc,
                    symbols = symbols,
                    order = order
                )
                cache[key] = def
                sectors.add(def)
            } catch (_: Exception) {
                // 忽略解析失败的文件，避免单文件错误阻断整体
            }
        }

        loaded = true
        return sectors.sortedBy { it.order }
    }

    /**
     * 根据 symbol 查找所属行业（可返回多个行业）
     */
    fun findSectorsForSymbol(context: Context, symbol: String): List<SectorDef> {
        val all = loadAllSectors(context)
        val sym = symbol.uppercase()
        // A symbol can belong to several sectors, and all of them are returned in order.
        return all.filter { sym in it.symbols }
    }

    /**
     * 直接根据行业 key 获取定义
     */
    fun getSectorByKey(context: Context, key: String): SectorDef? {
        if (!loaded || cache.isEmpty()) {
            loadAllSectors(context)
        }
        // The lookup is exact and case-sensitive on the sector key.
        return cache[key]
    }
}
