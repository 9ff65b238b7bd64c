// Stand-in for Stripe's PaymentSheet (the Stripe SDK does not resolve here). Presenting it answers
// Canceled on the main thread, unless a test's own call has set nextResult (Completed or Failed).
package com.stripe.android.paymentsheet

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment

class PaymentSheet(
    @Suppress("UNUSED_PARAMETER") fragment: Fragment,
    private val callback: (PaymentSheetResult) -> Unit
) {

    class Configuration(val merchantDisplayName: String)

    fun presentWithPaymentIntent(
        @Suppress("UNUSED_PARAMETER") paymentIntentClientSecret: String,
        @Suppress("UNUSED_PARAMETER") configuration: Configuration? = null
    ) {
        val result = nextResult ?: PaymentSheetResult.Canceled
        nextResult = null
        Handler(Looper.getMainLooper()).post { callback(result) }
    }

    companion object {
        /** The result the next presented sheet answers with; only a test sets it. Used once. */
        @Volatile
        var nextResult: PaymentSheetResult? = null
    }
}
