/*
 * Notified by ParentalLockDialog only after a correct arithmetic answer.
 */
package com.prirara.funracecaractivitygames.callbacks

interface IParentalLockSuccess {
    fun onSuccess()
}
