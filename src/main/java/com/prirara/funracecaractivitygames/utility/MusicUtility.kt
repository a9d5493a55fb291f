/*
 * Plays sounds from the app's Assets folder with MediaPlayer, and checks the stored mute flag
 * before each one. A click sound gets its own player, which is released when the sound finishes.
 * Background music uses one looping player held in the companion, so it outlives each MusicUtility
 * instance.
 */
package com.prirara.funracecaractivitygames.utility

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.helper.Constants
import com.prirara.funracecaractivitygames.models.Audio

class MusicUtility(private val context: Context) {

    companion object {
        /**
         * Shared by all instances. Null means no music is playing, which is the only case in which
         * playBackground starts a new player.
         */
        var backgroundPlayer: MediaPlayer? = null
    }

    private fun isMuted() = SharedPrefManager.getInstance(context).getBooleanByKey(Constants.IS_MUTED)

    // A sound that is missing or can't be played is skipped
    private fun play(name: String?, looping: Boolean): MediaPlayer? = try {
        MediaPlayer().apply {
            setDataSource(context.filesDir.absolutePath + "/Assets/" + name)
            isLooping = looping
            // prepare blocks until the file is ready. A failure in setDataSource, prepare or start
            // falls to the catch and yields null.
            prepare()
            start()
        }
    } catch (e: Exception) {
        Log.e("MusicTAG", "play($name) Exception: --> $e")
        null
    }

    fun onSelection() {
        if (!isMuted()) play(BaseActivity.rootManifest(context).audio?.clickSound, false)
            ?.setOnCompletionListener { it.release() }
    }

    fun playBackground(audio: Audio?) {
        // Muting releases and clears the player. Unmuting while a player already exists does
        // nothing, so repeated calls never start a second track.
        if (isMuted()) {
            backgroundPlayer?.release()
            backgroundPlayer = null
        } else if (backgroundPlayer == null) {
            backgroundPlayer = play(audio?.bgMusic, true)
        }
    }
}
