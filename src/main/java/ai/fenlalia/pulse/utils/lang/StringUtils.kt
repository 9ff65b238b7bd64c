/*
 * Looks up an Android string resource by name in the app's own package, returning its text if one
 * exists and the given text unchanged otherwise.
 */
package ai.fenlalia.pulse.utils.lang

import android.content.Context

object StringUtils {
    fun getStringResNameSafe(context: Context, nameOrText: String): String {
        // 获取资源 ID，找不到时原样返回传入的文本
        val resId = context.resources.getIdentifier(
            nameOrText,          // 资源名称
            "string",             // 资源类型
            context.packageName   // 应用包名
        )
        if (resId != 0) {
            return context.getString(resId)
        }
        return nameOrText
    }
}
