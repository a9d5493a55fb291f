/*
 * Server list of module versions; versionOf returns the first matching moduleId entry, or null.
 */
package com.prirara.funracecaractivitygames.models

data class ModuleVersions(val moduleVersions: ArrayList<ModuleVersion>?) {
    fun versionOf(moduleId: String?) = moduleVersions?.find { it.moduleId == moduleId }
}

data class ModuleVersion(val moduleId: String?, val moduleVersion: Int?)
