package com.prirara.funracecaractivitygames.helper

import android.content.Context

object Constants {
    var IS_MEMBERSHIP_APP = false
    const val IS_MUTED = "is_muted"

    // The content server; a run points it at another one with -Dcontent.server=http://127.0.0.1:PORT
    var CONTENT_SERVER: String = System.getProperty("content.server") ?: "http://203.0.113.10:89"

    // Apps of this build that ship with everything unlocked
    private val PURCHASE_NOT_INCLUDED_APPS = setOf<String>()

    /**
     * Sideloaded installs report no installer, so this returns false for them.
     */
    fun isSamsungStoreApp(context: Context) =
        context.packageManager.getInstallerPackageName(context.packageName) == "com.sec.android.app.samsungapps"

    /**
     * While the set is empty, this returns false for every package.
     */
    fun isPurchaseNotIncluded(packageName: String) = packageName in PURCHASE_NOT_INCLUDED_APPS

    /**
     * "x.y.game" gives "game/".
     */
    fun getAppFolderName(packageName: String) = packageName.substringAfterLast('.') + "/"
}
