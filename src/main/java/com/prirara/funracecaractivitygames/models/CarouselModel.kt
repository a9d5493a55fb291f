/*
 * One card in the module list; GeneralModuleAdapter reads its images, name, lockedGroupId,
 * moduleId and isModuleDeletable.
 */
package com.prirara.funracecaractivitygames.models

data class CarouselModel(
    val moduleName: String?,
    val itemType: String?,
    val moduleId: String?,
    val itemText: String?,
    val headerImage: String,
    val bgImage: String,
    val lockedGroupId: String?,
    val moduleQuizCategory: ModuleQuizCategory?,
    val moduleCategory: ModuleCategory?,
    val moduleVersion: Int? = null,
    val isModuleDeletable: Boolean = false
)
