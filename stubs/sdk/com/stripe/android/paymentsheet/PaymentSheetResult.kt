// Stand-in for Stripe's PaymentSheetResult (the Stripe SDK does not resolve here): the three
// outcomes a PaymentSheet reports.
package com.stripe.android.paymentsheet

sealed class PaymentSheetResult {
    object Completed : PaymentSheetResult()
    object Canceled : PaymentSheetResult()
    class Failed(val error: Throwable) : PaymentSheetResult()
}
