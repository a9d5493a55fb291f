/*
 * Ad placements passed to BaseActivity.showAds, whose result does not depend on them.
 */
package com.prirara.funracecaractivitygames.enums

enum class AdSubType { ACTIVITY_BANNER, ACTIVITY_INTER, HTML, QUIZ_NEXT, MATCHING_NEXT, BLANKS_NEXT }
