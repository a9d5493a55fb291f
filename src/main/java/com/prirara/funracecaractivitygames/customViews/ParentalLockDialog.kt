/*
 * Parental gate that asks for the product of two random numbers and calls the listener only on a
 * correct answer. The numbers are drawn once per dialog instance.
 */
package com.prirara.funracecaractivitygames.customViews

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.callbacks.IParentalLockSuccess
import com.prirara.funracecaractivitygames.utility.AppUtility
import kotlin.random.Random

class ParentalLockDialog(private val ctx: Context, private val listener: IParentalLockSuccess) : DialogFragment() {
    /**
     * nextInt's upper bound is exclusive, so each factor is 3 to 9 and products range from 9 to
     * 81.
     */
    val first = Random.nextInt(3, 10)
    val second = Random.nextInt(3, 10)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val answer = EditText(ctx).apply {
            id = android.R.id.edit
            inputType = InputType.TYPE_CLASS_NUMBER
        }
        return AlertDialog.Builder(ctx)
            .setTitle(R.string.parents_only)
            .setMessage(getString(R.string.parental_question, first, second))
            .setView(answer)
            .setPositiveButton(R.string.ok, null)
            .setNegativeButton(R.string.cancel, null)
            .create().apply {
                // OK's listener is replaced once the dialog shows, so a wrong answer keeps it open
                // instead of the builder's default dismiss.
                setOnShowListener {
                    getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                        // Compared as text, e.g. 4 and 7 need exactly "28".
                        if (answer.text.toString() == (first * second).toString()) {
                            dismiss()
                            listener.onSuccess()
                        } else {
                            // A wrong answer clears the field and shows a toast; the numbers stay
                            // the same.
                            answer.text.clear()
                            AppUtility.showToast(ctx, getString(R.string.wrong_answer))
                        }
                    }
                }
            }
    }
}
