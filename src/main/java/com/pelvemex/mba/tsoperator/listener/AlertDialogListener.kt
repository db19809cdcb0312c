package com.pelvemex.mba.tsoperator.listener

/**
 * Receives the positive and negative button taps of DialogUtils.alertFunction.
 */
interface AlertDialogListener {
    fun okClick()
    fun cancelClick()
}
