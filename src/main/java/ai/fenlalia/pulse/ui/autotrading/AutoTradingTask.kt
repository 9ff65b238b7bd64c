/*
 * Turns a task JSON object into an AutoTradingTask and carries that object through Android
 * Parcels. The extension helpers convert org.json trees into plain maps, lists and primitives that
 * Parcel.writeValue can store. They also read strings leniently, treating blank values and the
 * text "null" as absent. writeToParcel and CREATOR.createFromParcel must visit the fields in
 * exactly the same order and with the same presence flags, or every later field reads garbage.
 */
package ai.fenlalia.pulse.ui.autotrading

import org.json.JSONArray
import org.json.JSONObject
import android.os.Parcel
import android.os.Parcelable

/**
 * ✅ 工具函数组
 *
 * 说明：
 * 递归转换成可安全传输的 Map/List。
 */

internal fun JSONObject.toKotlinMap(): Map<String, Any?> {
    // associateWith returns a LinkedHashMap, so the entries keep the order in which keys() yields
    // them; every value is converted recursively.
    return keys().asSequence().associateWith { key ->
        opt(key).toParcelableSafe()
    }
}

private fun JSONArray.toKotlinList(): List<Any?> {
    // Walks the indexes 0 to length-1, so an empty array gives an empty list.
    return (0 until length()).map { index ->
        opt(index).toParcelableSafe()
    }
}

/**
 * JSONObject.NULL is the org.json sentinel, and it becomes a real null here. Any type not listed,
 * such as a BigDecimal or BigInteger parsed from a very large number, is kept as its string form;
 * for example a BigDecimal 1.5 becomes "1.5".
 */
internal fun Any?.toParcelableSafe(): Any? = when (this) {
    null, JSONObject.NULL -> null
    is JSONObject -> this.toKotlinMap()
    is JSONArray -> this.toKotlinList()
    is String, is Boolean, is Int, is Long, is Double, is Float -> this
    else -> this.toString()
}

/**
 * A missing key, JSON null, "", "   " and "NULL" all give null. Non-blank text is returned
 * untrimmed, so " abc " keeps its spaces.
 */
internal fun JSONObject.optNullableString(key: String): String? {
    if (isNull(key)) return null
    val value = optString(key, null)
    if (value.isNullOrBlank()) return null
    if (value.equals("null", ignoreCase = true)) return null
    return value
}

/**
 * The positional call in createFromParcel must list all 25 constructor parameters in declaration
 * order, because taskInfo comes last and has no default.
 */
data class AutoTradingTask(
    val taskId: String?,
    val taskType: String?,
    val account: String?,
    val tradeAccount: String?,
    val platform: String?,
    val symbol: String?,
    val strategy: String?,
    val accountType: String?,
    val status: String?,
    val createdAt: String?,
    val updatedAt: String?,
    val expirationAt: String?,
    val duration: Int,
    val result: Any?,
    val profitPct: Double?,
    val profitAbs: Double?,
    val winrate: Double?,
    val maxDrawdownPct: Double? = null,
    val maxDrawdownAbs: Double? = null,
    val positionQty: Double? = null,
    val avgEntryPrice: Double? = null,
    val lastPrice: Double? = null,
    val profitSnapshotAbs: Double? = null,
    val profitSnapshotPct: Double? = null,
    val taskInfo: Map<String, Any?>?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(taskId)
        dest.writeString(taskType)
        dest.writeString(account)
        dest.writeString(tradeAccount)
        dest.writeString(platform)
        dest.writeString(symbol)
        dest.writeString(strategy)
        dest.writeString(accountType)
        dest.writeString(status)
        dest.writeString(createdAt)
        dest.writeString(updatedAt)
        dest.writeString(expirationAt)
        // duration cannot be null, so it is written as a plain int without a presence flag.
        dest.writeInt(duration)

        // writeValue writes a type tag before the value, so readValue can rebuild the strings,
        // numbers, booleans, maps and lists that toParcelableSafe produces when the task comes
        // from fromJson.
        dest.writeValue(result)

        // nullable doubles: presence flag followed by the value
        if (profitPct == null) dest.writeInt(0) else { dest.writeInt(1); dest.writeDouble(profitPct) }
        // For example, profitAbs = 12.5 writes the int 1 and then the double 12.5, while null
        // writes only 0. The reader checks each flag first, so the stream stays aligned.
        if (profitAbs == null) dest.writeInt(0) else { dest.writeInt(1); dest.writeDouble(profitAbs) }
        if (winrate == null) dest.writeInt(0) else { dest.writeInt(1); dest.writeDouble(winrate) }
        if (maxDrawdownPct == null) dest.writeInt(0) else { dest.writeInt(1); dest.writeDouble(maxDrawdownPct) }
        if (maxDrawdownAbs == null) dest.writeInt(0) else { dest.writeInt(1); dest.writeDouble(maxDrawdownAbs) }
        if (positionQty == null) dest.writeInt(0) else { dest.writeInt(1); dest.writeDouble(positionQty) }
        if (avgEntryPrice == null) dest.writeInt(0) else { dest.writeInt(1); dest.writeDouble(avgEntryPrice) }
        if (lastPrice == null) dest.writeInt(0) else { dest.writeInt(1); dest.writeDouble(lastPrice) }
        if (profitSnapshotAbs == null) dest.writeInt(0) else { dest.writeInt(1); dest.writeDouble(profitSnapshotAbs) }
        if (profitSnapshotPct == null) dest.writeInt(0) else { dest.writeInt(1); dest.writeDouble(profitSnapshotPct) }

        // taskInfo: presence flag, size, then key/value pairs
        if (taskInfo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The size tells the reader how many pairs follow; a map with two entries writes 1, 2,
            // k1, v1, k2, v2.
            dest.writeInt(taskInfo.size)
            for ((k, v) in taskInfo) {
                dest.writeString(k)
                dest.writeValue(v)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AutoTradingTask> {
            override fun createFromParcel(parcel: Parcel): AutoTradingTask {
                val taskId = parcel.readString()
                val taskType = parcel.readString()
                val account = parcel.readString()
                val tradeAccount = parcel.readString()
                val platform = parcel.readString()
                val symbol = parcel.readString()
                val strategy = parcel.readString()
                val accountType = parcel.readString()
                val status = parcel.readString()
                val createdAt = parcel.readString()
                val updatedAt = parcel.readString()
                val expirationAt = parcel.readString()
                val duration = parcel.readInt()
                // The class's own loader is passed so that readValue can resolve any class-typed
                // values it meets.
                val result = parcel.readValue(AutoTradingTask::class.java.classLoader)

                // Each read consumes a flag and then, only when the flag is non-zero, a double,
                // mirroring writeToParcel exactly.
                val profitPct = if (parcel.readInt() == 0) null else parcel.readDouble()
                val profitAbs = if (parcel.readInt() == 0) null else parcel.readDouble()
                val winrate = if (parcel.readInt() == 0) null else parcel.readDouble()
                val maxDrawdownPct = if (parcel.readInt() == 0) null else parcel.readDouble()
                val maxDrawdownAbs = if (parcel.readInt() == 0) null else parcel.readDouble()
                val positionQty = if (parcel.readInt() == 0) null else parcel.readDouble()
                val avgEntryPrice = if (parcel.readInt() == 0) null else parcel.readDouble()
                val lastPrice = if (parcel.readInt() == 0) null else parcel.readDouble()
                val profitSnapshotAbs = if (parcel.readInt() == 0) null else parcel.readDouble()
                val profitSnapshotPct = if (parcel.readInt() == 0) null else parcel.readDouble()

                val taskInfo = if (parcel.readInt() == 0) {
                    null
                } else {
                    val n = parcel.readInt()
                    // LinkedHashMap rebuilds the pairs in the order they were written. Keys are
                    // typed nullable because readString can return null.
                    val m = LinkedHashMap<String?, Any?>(n)
                    repeat(n) {
                        val key = parcel.readString()
                        val value = parcel.readValue(AutoTradingTask::class.java.classLoader)
                        m[key] = value
                    }
                    @Suppress("UNCHECKED_CAST")
                    (m as Map<String, Any?>)
                }
                return AutoTradingTask(
                    taskId, taskType, account, tradeAccount, platform, symbol, strategy,
                    accountType, status, createdAt, updatedAt, expirationAt, duration,
                    result, profitPct, profitAbs, winrate,
                    maxDrawdownPct, maxDrawdownAbs, positionQty, avgEntryPrice,
                    lastPrice, profitSnapshotAbs, profitSnapshotPct, taskInfo
                )
            }
            override fun newArray(size: Int): Array<AutoTradingTask?> = arrayOfNulls(size)
        }

        // ---- JSON helpers ----
        // Accepts numbers or numeric strings, optionally with a trailing "%".
        private fun optNullableDouble(json: JSONObject, key: String): Double? {
            // A missing key and an explicit JSON null both give null before any type check runs.
            if (!json.has(key) || json.isNull(key)) return null
            return try {
                // 12 gives 12.0 and " 12.5% " gives 12.5. A single trailing % is dropped, so "5%%"
                // gives null. "abc", "", "null" and booleans also give null, as does any
                // exception.
                when (val value = json.opt(key)) {
                    is Number -> value.toDouble()
                    is String -> value.trim()
                        .takeIf { it.isNotEmpty() && !it.equals("null", ignoreCase = true) }
                        ?.removeSuffix("%")
                        ?.toDoubleOrNull()
                    else -> null
                }
            } catch (e: Exception) { null }
        }

        /**
         * duration falls back to 0 when it is missing or cannot be read as an int. taskInfo is set
         * only when the value is a JSON object; an array or a string gives null.
         */
        fun fromJson(o: JSONObject): AutoTradingTask {
            return AutoTradingTask(
                taskId = o.optNullableString("taskId"),
                taskType = o.optNullableString("taskType"),
                account = o.optNullableString("account"),
                tradeAccount = o.optNullableString("tradeAccount"),
                platform = o.optNullableString("platform"),
                symbol = o.optNullableString("symbol"),
                strategy = o.optNullableString("strategy"),
                accountType = o.optNullableString("accountType"),
                status = o.optNullableString("status"),
                createdAt = o.optNullableString("createdAt"),
                updatedAt = o.optNullableString("updatedAt"),
                expirationAt = o.optNullableString("expirationAt"),
                duration = o.optInt("duration", 0),
                result = o.opt("result")?.toParcelableSafe(),
                profitPct = optNullableDouble(o, "profitPct"),
                profitAbs = optNullableDouble(o, "profitAbs"),
                winrate = optNullableDouble(o, "winrate"),
                maxDrawdownPct = optNullableDouble(o, "maxDrawdownPct"),
                maxDrawdownAbs = optNullableDouble(o, "maxDrawdownAbs"),
                positionQty = optNullableDouble(o, "positionQty"),
                avgEntryPrice = optNullableDouble(o, "avgEntryPrice"),
                lastPrice = optNullableDouble(o, "lastPrice"),
                profitSnapshotAbs = optNullableDouble(o, "profitSnapshotAbs"),
                profitSnapshotPct = optNullableDouble(o, "profitSnapshotPct"),
                taskInfo = o.optJSONObject("taskInfo")?.toKotlinMap()
            )
        }
    }
}
