/*
 * Parses a task query response: fromJson reads the "records" array and converts each element with
 * AutoTradingTask.fromJson.
 */
package ai.fenlalia.pulse.ui.autotrading

import org.json.JSONArray
import org.json.JSONObject

/**
 * 任务查询返回结果
 */
data class TaskQueryResult(
    /** 返回的任务记录列表 */
    val records: MutableList<AutoTradingTask>
) {
    companion object {
        /**
         * 从 JSON 字符串解析任务查询结果
         */
        fun fromJson(json: String): TaskQueryResult {
            val obj = JSONObject(json)
            // A missing or non-array "records" key yields an empty list; an element that is not an
            // object makes getJSONObject throw.
            val arr = obj.optJSONArray("records") ?: JSONArray()
            val list = ArrayList<AutoTradingTask>()
            (0 until arr.length()).forEach { i ->
                val o = arr.getJSONObject(i)
                list.add(AutoTradingTask.fromJson(o))
            }
            return TaskQueryResult(records = list.toMutableList())
        }
    }
}
