/*
 * Ad formats; showAds returns the same answer for both.
 */
package com.prirara.funracecaractivitygames.enums

enum class AdType { BANNER, INTERSTITIAL }
