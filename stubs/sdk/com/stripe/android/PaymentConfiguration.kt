// Stand-in for Stripe's PaymentConfiguration (the Stripe SDK does not resolve here). It takes the
// publishable key the backend hands out; the PaymentSheet stand-in needs nothing from it.
package com.stripe.android

import android.content.Context

object PaymentConfiguration {

    fun init(@Suppress("UNUSED_PARAMETER") context: Context, @Suppress("UNUSED_PARAMETER") publishableKey: String) {
    }
}
