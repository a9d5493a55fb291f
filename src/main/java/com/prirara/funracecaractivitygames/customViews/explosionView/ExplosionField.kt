/*
 * Plays a short grow-and-fade on a view and then notifies a listener. attach2Window lays a
 * clickable full-window overlay over the decor view, which blocks touches until explode's
 * animation ends and the overlay removes itself.
 */
package com.prirara.funracecaractivitygames.customViews.explosionView

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.prirara.funracecaractivitygames.callbacks.IExplosionAnimListener

class ExplosionField(context: Context, private val listener: IExplosionAnimListener) : View(context) {

    companion object {
        fun attach2Window(activity: Activity, listener: IExplosionAnimListener) =
            ExplosionField(activity, listener).also {
                it.isClickable = true
                (activity.window.decorView as ViewGroup).addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
    }

    fun explode(view: View) {
        // Over 400 ms the view scales to 1.4 and fades out; the end action restores scale and
        // alpha so the view can be shown again.
        view.animate().scaleX(1.4f).scaleY(1.4f).alpha(0f).setDuration(400).withEndAction {
            view.scaleX = 1f
            view.scaleY = 1f
            view.alpha = 1f
            (parent as? ViewGroup)?.removeView(this)
            listener.onAnimEnd()
        }.start()
    }
}
