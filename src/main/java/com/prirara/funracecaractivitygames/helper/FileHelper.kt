/*
 * File helpers for downloaded module packages. download wraps PRDownloader and turns byte counts
 * into a percent and KB text. extract runs unzip on a background thread, can delete the archive,
 * and reports success on the UI thread.
 */
package com.prirara.funracecaractivitygames.helper

import android.content.Context
import android.util.Log
import com.downloader.PRDownloader
import com.prirara.funracecaractivitygames.callbacks.IDownloadListener
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

class FileHelper(private val context: Context) {

    fun deleteDir(dir: File) = dir.deleteRecursively()

    fun deleteFile(path: String) = File(path).delete()

    fun download(
        url: String,
        dirPath: String = context.filesDir.absolutePath + "/",
        fileName: String,
        downloadListener: IDownloadListener
    ): Int = PRDownloader.download(url, dirPath, fileName, object : PRDownloader.Listener {
        override fun onProgress(bytes: Long, total: Long) = downloadListener.onProgress(
            if (total > 0) (bytes * 100 / total).toInt() else 0, "${bytes / 1024} KB / ${total / 1024} KB"
        )

        override fun onComplete() = downloadListener.onFinish(File(dirPath, fileName).path)

        override fun onError(responseCode: Int?, message: String) = downloadListener.onError(responseCode, message)
    })

    fun unzip(zipPath: String, dirPath: String): Boolean = try {
        ZipFile(zipPath).use { zip ->
            for (entry in zip.entries()) {
                // Entry names are joined to dirPath as given, e.g. Module/m1/a.html lands at
                // dirPath/Module/m1/a.html.
                val target = File(dirPath, entry.name)
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    // Parent folders are created for files too, since an archive need not list
                    // directory entries first.
                    target.parentFile?.mkdirs()
                    zip.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
                }
            }
        }
        true
    } catch (e: IOException) {
        Log.e("FileTAG", "unzip() Exception: --> $e")
        false
    }

    fun extract(filePath: String, deleteZip: Boolean, dirExtractPath: String, onDone: (Boolean) -> Unit) {
        doAsync {
            val extracted = unzip(filePath, dirExtractPath)
            // The archive is deleted after the attempt whether or not extraction succeeded.
            if (deleteZip) deleteFile(filePath)
            uiThread { onDone(extracted) }
        }
    }
}
