package com.pelvemex.mba.tsoperator.listener

/**
 * Receives the tap on customSingleButtonDialog's only button.
 */
interface DialogButtonListener {
    fun onOkButtonClick()
}
