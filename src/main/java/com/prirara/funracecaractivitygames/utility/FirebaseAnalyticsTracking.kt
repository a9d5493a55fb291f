/*
 * Keeps a process-wide list of screen names and logs screen_view events through the given
 * analytics, adding that list joined with " > " as a trail parameter when asked; a null analytics
 * logs nothing.
 */
package com.prirara.funracecaractivitygames.utility

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object FirebaseAnalyticsTracking {
    private val trail = ArrayList<String>()

    fun removeAll() = trail.clear()

    fun append(value: String) {
        trail.add(value)
    }

    fun screenTracking(key: String, value: String, withTrail: Boolean, analytics: FirebaseAnalytics?) {
        analytics?.logEvent("screen_view", Bundle().apply {
            putString(key, value)
            if (withTrail) putString("trail", trail.joinToString(" > "))
        })
    }
}
