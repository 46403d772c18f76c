// Stand-in for Google Play services' tasks (not served on Maven Central): a finished result.
package com.google.android.gms.tasks

class Task<T> private constructor(val result: T?, val exception: Exception?) {
    val isSuccessful: Boolean get() = exception == null

    fun <X : Throwable> getResult(type: Class<X>): T? {
        if (exception != null && type.isInstance(exception)) throw type.cast(exception)!!
        return result
    }

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> = also { listener.onComplete(this) }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> = also { exception?.let(listener::onFailure) }

    companion object {
        fun <T> failed(exception: Exception): Task<T> = Task(null, exception)
    }
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

fun interface OnFailureListener {
    fun onFailure(exception: Exception)
}
