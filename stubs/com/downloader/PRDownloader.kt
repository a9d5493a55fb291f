// Stand-in for PRDownloader, which the registry does not serve: downloads a URL into a file on a
// background thread, with progress and cancel by id; the listener is called on the main thread.
package com.downloader

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/**
 * Downloads need no setup here, unlike the real PRDownloader, which must be initialized with a
 * context before any download.
 */
object PRDownloader {
    interface Listener {
        fun onProgress(bytes: Long, total: Long)
        fun onComplete()
        fun onError(responseCode: Int?, message: String)
    }

    private val lastId = AtomicInteger()
    private val cancelled = ConcurrentHashMap.newKeySet<Int>()

    fun download(url: String, dirPath: String, fileName: String, listener: Listener): Int {
        val id = lastId.incrementAndGet()
        val main = Handler(Looper.getMainLooper())
        fun post(call: () -> Unit) = main.post { if (id !in cancelled) call() }
        thread {
            val file = File(dirPath, fileName)
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                val code = connection.responseCode
                if (code !in 200..299) {
                    post { listener.onError(code, "HTTP $code ${connection.responseMessage}") }
                    return@thread
                }
                file.parentFile?.mkdirs()
                val total = connection.contentLengthLong
                var done = 0L
                connection.inputStream.use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(16384)
                        while (id !in cancelled) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            val bytes = done
                            post { listener.onProgress(bytes, total) }
                        }
                    }
                }
                if (id in cancelled) file.delete() else post { listener.onComplete() }
            } catch (e: IOException) {
                post { listener.onError(null, e.toString()) }
            }
        }
        return id
    }

    fun cancel(downloadId: Int) {
        cancelled.add(downloadId)
    }
}
