/*
 * Shared helpers for the Robolectric tests: editing files under the app's files directory, running
 * the main looper, clicking dialogs, reading toasts, building zips and serving content over local
 * HTTP. waitFor keeps the looper running, so results posted from background threads, such as
 * downloads, reach the UI while a test waits for them.
 */
package com.prirara.funracecaractivitygames

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import com.prirara.funracecaractivitygames.helper.Constants
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

val files: File get() = RuntimeEnvironment.getApplication().filesDir

fun string(id: Int): String = RuntimeEnvironment.getApplication().getString(id)

/**
 * Reads, changes and rewrites one file in place, so the file must already exist.
 */
fun edit(path: String, change: (String) -> String) = File(files, path).run { writeText(change(readText())) }

/**
 * Has an effect only while Manifest.json contains exactly "isSubscribeApp": false.
 */
fun subscribe() = edit("Manifest.json") { it.replace("\"isSubscribeApp\": false", "\"isSubscribeApp\": true") }

/**
 * Runs the tasks already queued on the main looper, which is where background work posts its
 * results.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun waitFor(check: () -> Boolean) {
    // Up to 1000 rounds of idle, check and a 10 ms sleep, so the wait lasts about 10 seconds plus
    // idle time before it fails.
    repeat(1000) {
        idle()
        if (check()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

fun clickDialog(which: Int) {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
    idle()
}

fun yes() = clickDialog(DialogInterface.BUTTON_POSITIVE)

// The files under dir as a zip, each path relative to dir
fun zipOf(dir: File, change: (String, ByteArray) -> ByteArray = { _, bytes -> bytes }): ByteArray {
    val out = ByteArrayOutputStream()
    ZipOutputStream(out).use { zip ->
        dir.walk().filter { it.isFile }.forEach {
            // Entry names are relative paths such as 1.json or html/blue.html, which the change
            // function and the unpacking app both see.
            val name = it.relativeTo(dir).path
            zip.putNextEntry(ZipEntry(name))
            zip.write(change(name, it.readBytes()))
        }
    }
    return out.toByteArray()
}

// A content server on this machine; the app's setting points at it while it runs
class ContentServer(routes: Map<String, ByteArray>) : Closeable {
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            // Requests are matched on their path without the leading slash, and any path not in
            // routes gets a 404.
            override fun dispatch(request: RecordedRequest) = routes[request.path.trimStart('/')]
                ?.let { MockResponse().setBody(Buffer().write(it)) } ?: MockResponse().setResponseCode(404)
        }
        // Port 0 lets the system pick a free port.
        start(InetAddress.getByName("127.0.0.1"), 0)
    }

    init {
        // CONTENT_SERVER is a global setting that close does not restore, so each test that
        // downloads starts its own server first.
        Constants.CONTENT_SERVER = "http://127.0.0.1:${server.port}"
    }

    override fun close() = server.shutdown()
}
