/*
 * Small helpers: parse and format yyyy-MM-dd HH:mm:ss timestamps in the US locale, show a toast,
 * and map an orientation string.
 */
package com.prirara.funracecaractivitygames.utility

import android.content.Context
import android.content.res.Configuration
import android.widget.Toast
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AppUtility {
    /**
     * A fresh formatter per call means no instance is shared between threads.
     */
    private fun dateFormat() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    /**
     * Returns null instead of throwing when the text doesn't match the pattern.
     */
    fun convertStingToDate(date: String): Date? = try {
        dateFormat().parse(date)
    } catch (e: ParseException) {
        null
    }

    fun getCurrentDateString(): String = dateFormat().format(Date())

    fun showToast(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT) =
        Toast.makeText(context, message, duration).show()

    /**
     * Only the exact string "Landscape" gives landscape; null or any other value, including
     * "landscape", gives portrait.
     */
    fun getIntOrientation(appOrientation: String?) =
        if (appOrientation == "Landscape") Configuration.ORIENTATION_LANDSCAPE else Configuration.ORIENTATION_PORTRAIT
}
