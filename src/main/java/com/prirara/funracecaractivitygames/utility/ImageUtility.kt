/*
 * Helpers that load images from the app's files directory into views, style text, and make a view
 * pulse. The mute button ties these helpers to the stored mute flag and to the shared background
 * music player.
 */
package com.prirara.funracecaractivitygames.utility

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView
import com.prirara.funracecaractivitygames.helper.Constants
import com.prirara.funracecaractivitygames.models.Audio
import com.prirara.funracecaractivitygames.models.TextStyle

object ImageUtility {
    fun heartbeatAnimationOfView(view: View) {
        // Scales the view from 100% to 110% around its centre over 600 ms and back again,
        // repeating until its animation is cleared.
        view.startAnimation(ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 600
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        })
    }
}

// A missing or unreadable file leaves the view as it was
fun ImageView.setImageFromFile(path: String, adjustBounds: Boolean = true) {
    adjustViewBounds = adjustBounds
    BitmapFactory.decodeFile(path)?.let { setImageBitmap(it) }
}

fun View.setBackgroundFromFile(name: String?) {
    // Names resolve under filesDir/Assets/, and a file that does not decode leaves the current
    // background in place.
    BitmapFactory.decodeFile(context.filesDir.absolutePath + "/Assets/" + name)?.let {
        background = BitmapDrawable(resources, it)
    }
}

fun TextView.setStyle(text: String, style: TextStyle, isBold: Boolean) {
    this.text = text
    // A null color or size keeps the view's current value, while Color.parseColor throws
    // IllegalArgumentException on a string it cannot parse.
    style.color?.let { setTextColor(Color.parseColor(it)) }
    style.size?.let { textSize = it }
    // Passing the current typeface keeps its family and only switches bold on or off.
    setTypeface(typeface, if (isBold) Typeface.BOLD else Typeface.NORMAL)
}

fun ImageView.setForMuteImage(context: Context, audio: Audio?) {
    val prefs = SharedPrefManager.getInstance(context)
    val muted = prefs.getBooleanByKey(Constants.IS_MUTED)
    // Shows the mute image while the flag is set and the unmute image otherwise.
    setImageFromFile(context.filesDir.absolutePath + "/Assets/" + if (muted) audio?.muteImage else audio?.unmuteImage)
    // The click flips the flag as it was read when this listener was set, lets playBackground
    // release or start the shared player to match, then calls this method again so the image and
    // the captured flag follow the new state.
    setOnClickListener {
        prefs.setBooleanForKey(!muted, Constants.IS_MUTED)
        MusicUtility(context).playBackground(audio)
        setForMuteImage(context, audio)
    }
}
