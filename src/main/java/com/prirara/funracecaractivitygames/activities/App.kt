/*
 * On first start, copies the bundled "content" asset tree into internal storage, and offers a hook
 * that keeps the screen awake. onCreate checks for Manifest.json and only then calls copyAssets,
 * which walks asset folders recursively. initScreenSaver registers lifecycle callbacks once,
 * guarded by a flag.
 */
package com.prirara.funracecaractivitygames.activities

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.WindowManager
import java.io.File

class App : Application() {
    private var isScreenSaverSet = false

    override fun onCreate() {
        super.onCreate()
        // Copying runs only when Manifest.json is missing, so later starts leave files already in
        // filesDir untouched.
        if (!File(filesDir, "Manifest.json").exists()) copyAssets("content", filesDir)
    }

    private fun copyAssets(path: String, target: File) {
        val children = assets.list(path).orEmpty()
        // AssetManager.list returns no children for a file path, so an empty result is copied as a
        // single file; otherwise each child recurses, e.g. content/Module/a.json lands at
        // filesDir/Module/a.json.
        if (children.isEmpty()) {
            target.parentFile?.mkdirs()
            assets.open(path).use { input -> target.outputStream().use { input.copyTo(it) } }
        } else {
            children.forEach { copyAssets("$path/$it", File(target, it)) }
        }
    }

    // Keeps the screen on while the app's activities are in front
    fun initScreenSaver() {
        // The flag makes repeated calls register only one set of callbacks.
        if (isScreenSaverSet) return
        isScreenSaverSet = true
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            // Only resume acts: each resumed activity's window gets the keep-screen-on flag, which
            // nothing here clears.
            override fun onActivityResumed(activity: Activity) =
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
