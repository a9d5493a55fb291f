/*
 * Single-button callback; BaseActivity implements it to start the unlock-all purchase.
 */
package com.prirara.funracecaractivitygames.dialogs

interface IDialogSingle {
    fun onSingleButtonClick()
}
