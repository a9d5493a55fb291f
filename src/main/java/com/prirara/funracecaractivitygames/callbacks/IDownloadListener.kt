/*
 * Receives download progress, the finished file path, or an error with optional code.
 */
package com.prirara.funracecaractivitygames.callbacks

interface IDownloadListener {
    fun onProgress(progressPercent: Int, progressSize: String)
    fun onFinish(filePath: String)
    fun onError(responseCode: Int?, errorMsg: String)
}
