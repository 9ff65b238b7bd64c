// Stand-in for Alipay's PayTask (the Alipay cashier is not run here). payV2 answers cancelled
// (resultStatus 6001) unless a test's own call has set nextResult.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(@Suppress("UNUSED_PARAMETER") activity: Activity) {

    /** Blocks like the real cashier would; returns resultStatus, memo and result. */
    fun payV2(@Suppress("UNUSED_PARAMETER") orderInfo: String, @Suppress("UNUSED_PARAMETER") isShowPayLoading: Boolean): Map<String, String> {
        val answer = nextResult ?: mapOf("resultStatus" to "6001", "memo" to "", "result" to "")
        nextResult = null
        return answer
    }

    companion object {
        /** The answer the next payV2 gives; only a test sets it. Used once. */
        @Volatile
        var nextResult: Map<String, String>? = null
    }
}
