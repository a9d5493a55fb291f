// Stand-in for Anko's async helpers, which the registry does not serve:
// doAsync runs the task on a background thread, uiThread hands back to the main thread.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import kotlin.concurrent.thread

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

/**
 * Unlike Anko's, returns no Future.
 */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit) {
    val context = AnkoAsyncContext(WeakReference(this))
    thread { context.task() }
}

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    Handler(Looper.getMainLooper()).post { f(ref) }
    return true
}
