/*
 * A screen with only default behaviour; TAG holds its simple class name.
 */
package com.pelvemex.mba.tsoperator.activity

import androidx.appcompat.app.AppCompatActivity

class CalendarActivity : AppCompatActivity() {
    companion object {
        val TAG: String = CalendarActivity::class.java.simpleName
    }
}
