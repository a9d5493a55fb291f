/*
 * Gson targets for per-module JSON under filesDir/Module. The category, content and quiz types are
 * Serializable because activities pass them as intent extras.
 */
package com.prirara.funracecaractivitygames.models

import java.io.Serializable

data class ModuleManifest(
    val moduleName: String?,
    val moduleType: String?,
    val moduleId: String,
    val moduleDesc: String?,
    val moduleIcon: String?,
    val cellImage: String?,
    val moduleVersion: Int?,
    val isDeletable: Boolean?
)

data class ModuleCategory(
    val moduleId: String,
    val categories: ArrayList<Category>,
    val isScreenShotEnabled: Boolean,
    var rootPath: String?
) : Serializable

data class Category(val categoryName: String?, val filePath: String) : Serializable

data class ModuleContent(val contents: ArrayList<Content>) : Serializable

data class Content(val name: String?, val htmlFile: String) : Serializable

data class ModuleQuizCategory(val categoryName: String?, val questions: ArrayList<String>) : Serializable
