/*
 * Builds platform AlertDialogs and shows each one at once, returning it so the caller can dismiss
 * it later. The three builders differ in their buttons and in whether taps go to a raw
 * OnClickListener or to the app's listener interfaces.
 */
package com.pelvemex.mba.tsoperator.util.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener

object DialogUtils {
    fun showOkDialog(
        context: Context, title: String, message: String, cancelable: Boolean,
        buttonText: String, listener: DialogInterface.OnClickListener
    ): AlertDialog = AlertDialog.Builder(context).setTitle(title).setMessage(message)
        .setCancelable(cancelable).setPositiveButton(buttonText, listener).show()

    /**
     * Not cancelable, so only the button closes it, and the title is always the app name.
     */
    fun customSingleButtonDialog(
        context: Context, message: String, buttonText: String, iconRes: Int,
        listener: DialogButtonListener
    ): AlertDialog = AlertDialog.Builder(context).setIcon(iconRes)
        .setTitle(R.string.app_name).setMessage(message).setCancelable(false)
        .setPositiveButton(buttonText) { _, _ -> listener.onOkButtonClick() }.show()

    /**
     * Cancelable by default, so closing it with back or an outside tap calls neither okClick nor
     * cancelClick.
     */
    fun alertFunction(
        activity: Activity?, title: String, message: String, yes: String, no: String,
        listener: AlertDialogListener
    ): AlertDialog = AlertDialog.Builder(activity).setTitle(title).setMessage(message)
        .setPositiveButton(yes) { _, _ -> listener.okClick() }
        .setNegativeButton(no) { _, _ -> listener.cancelClick() }.show()
}
