package com.prirara.funracecaractivitygames.models

data class ModuleVersions(val moduleVersions: ArrayList<ModuleVersion>?)

data class ModuleVersion(val moduleId: String?, val moduleVersion: Int?)
