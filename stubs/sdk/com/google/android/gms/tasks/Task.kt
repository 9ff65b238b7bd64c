// Stand-in for Google Play services' Task: an already finished result or failure.
package com.google.android.gms.tasks

class Task<T>(private val result: T?, private val failure: Exception?) {

    fun <X : Throwable> getResult(exceptionType: Class<X>): T? {
        failure?.let { if (exceptionType.isInstance(it)) throw it else throw RuntimeException(it) }
        return result
    }

    fun addOnCompleteListener(listener: (Task<T>) -> Unit): Task<T> {
        listener(this)
        return this
    }
}
