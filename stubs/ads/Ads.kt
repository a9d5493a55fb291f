// Stand-in for the ad network, which is not rebuilt here: a plain banner box with no ad in it,
// and an interstitial that shows nothing and only counts how often it was asked for.
package ads

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView

object Ads {
    const val BANNER_HEIGHT_DP = 50
    var interstitialsShown = 0

    fun banner(context: Context): View = TextView(context).apply {
        text = "Ad"
        gravity = Gravity.CENTER
        setBackgroundColor(Color.LTGRAY)
    }

    fun showInterstitial() {
        interstitialsShown++
    }
}
