/*
 * Tells the user a level is locked, titled with the manifest's module name when one is given. Buy
 * forwards to the IDialogSingle from setIDialogSingle; Cancel just closes.
 */
package com.prirara.funracecaractivitygames.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.models.Manifest

class LevelLockDialog(private val rootManifest: Manifest? = null) : DialogFragment() {
    private var mIDialogSingle: IDialogSingle? = null

    /**
     * If no listener is set, tapping Buy does nothing.
     */
    fun setIDialogSingle(iDialogSingle: IDialogSingle) {
        mIDialogSingle = iDialogSingle
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(rootManifest?.moduleTitle?.name)
        .setMessage(R.string.level_locked)
        .setPositiveButton(R.string.buy) { _, _ -> mIDialogSingle?.onSingleButtonClick() }
        .setNegativeButton(R.string.cancel, null)
        .create()
}
