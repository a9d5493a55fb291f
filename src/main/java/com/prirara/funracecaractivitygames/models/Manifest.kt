/*
 * Gson targets for Manifest.json in filesDir: audio, orientation, subscribe mode, start screen
 * buttons, title, style and an optional parent section. Image fields hold file names, which
 * setParentSectionImage prefixes with filesDir/Assets/.
 */
package com.prirara.funracecaractivitygames.models

data class Manifest(
    val audio: Audio?,
    val appOrientation: String?,
    val isAllAppMembershipAvailable: Boolean?,
    val isSubscribeApp: Boolean,
    val startScreen: StartScreen,
    val sequence: ArrayList<String>,
    val moduleTitle: ModuleTitle,
    val defaultBackContentImage: String?,
    val bgImage: String?,
    val style: Style,
    val parentSection: ParentSection?
)

data class Audio(val bgMusic: String?, val clickSound: String?, val muteImage: String?, val unmuteImage: String?)

data class ImageButton(val image: String)

data class StartScreen(
    val bgImage: String,
    val startButton: ImageButton,
    val moreAppsButton: ImageButton,
    val premiumButton: ImageButton,
    val shareButton: ImageButton,
    val restoreButton: ImageButton,
    val rateButton: ImageButton,
    val headerPremiumButton: ImageButton
)

data class ModuleTitle(val name: String)

data class Style(val titleStyle: TextStyle)

data class TextStyle(val color: String?, val size: Float?)

data class ParentSection(val image: String, val url: String)
