/*
 * A fragment with no behaviour; TAG holds its simple class name.
 */
package com.pelvemex.mba.tsoperator.activity.ui.home

import androidx.fragment.app.Fragment

class HomeFragment : Fragment() {
    companion object {
        val TAG: String = HomeFragment::class.java.simpleName
    }
}
