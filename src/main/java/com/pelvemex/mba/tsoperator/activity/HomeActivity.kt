/*
 * Inflates the home layout and places a MoreFragment in its container on first creation. It also
 * stores the login and contact-us label views in companion fields, so code without a reference to
 * the activity can hide them.
 */
package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.ui.more_option.MoreFragment
import com.pelvemex.mba.tsoperator.util.extentions.gone

/** The home screen; it hosts the More tab. */
class HomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        loginLabel = findViewById(R.id.tvLoginLabel)
        contactUsLabel = findViewById(R.id.tvContactUsLabel)
        // After recreation the fragment manager restores the fragment, and replacing it again
        // would discard the restored one and its state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container, MoreFragment()).commit()
        }
    }

    companion object {
        /**
         * Shared by every instance, these point at the labels of the most recently created
         * HomeActivity and are null until one is created.
         */
        private var loginLabel: View? = null
        private var contactUsLabel: View? = null

        fun removeTextLabel() {
            loginLabel?.gone()
        }

        fun removeTextLabel2() {
            contactUsLabel?.gone()
        }
    }
}
