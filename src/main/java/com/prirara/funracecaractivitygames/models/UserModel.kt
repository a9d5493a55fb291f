/*
 * Parsed from User.json: groups of locked module ids, each with a group id.
 */
package com.prirara.funracecaractivitygames.models

data class UserModel(val lockedItems: ArrayList<LockedItem>)

data class LockedItem(val moduleId: ArrayList<String>, val isMainItemLocked: Boolean, val groupId: String)
