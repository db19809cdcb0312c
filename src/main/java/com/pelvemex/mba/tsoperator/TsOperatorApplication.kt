/*
 * Binds the preference store before Firebase starts, so settings can be read from the first screen
 * on.
 */
package com.pelvemex.mba.tsoperator

import android.app.Application
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.google.firebase.FirebaseApp

class TsOperatorApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ModelPreferencesManager.with(this)
        FirebaseApp.initializeApp(this)
    }
}
