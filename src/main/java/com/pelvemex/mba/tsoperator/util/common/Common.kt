package com.pelvemex.mba.tsoperator.util.common

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson

/**
 * Kept as a boolean so getPromotionBoolean can tell never set (null) from false.
 */
const val DEALS_DIALOG_VISIBILITY = "pref deals dialog visibility"
const val PAY_GATEWAYS = "pref pay gateways"
const val PG_CHARGES = "pref pg charges"

/** Turns the server's strftime date format, e.g. "%d-%m-%Y", into a Java pattern, "dd-MM-yyyy". */
fun getServerDateFormat(serverFormat: String): String {
    // Only these eight directives are mapped; any other, such as %H, stays as written.
    val patterns = mapOf(
        "%d" to "dd", "%m" to "MM", "%Y" to "yyyy", "%y" to "yy",
        "%b" to "MMM", "%B" to "MMMM", "%a" to "EEE", "%A" to "EEEE"
    )
    // No replacement contains '%', so their order does not matter: "%d/%b/%y" becomes "dd/MMM/yy".
    return patterns.entries.fold(serverFormat) { format, (from, to) -> format.replace(from, to) }
}

fun setDealsDialogVisibility(visible: Boolean) =
    ModelPreferencesManager.putPromotionBoolean(DEALS_DIALOG_VISIBILITY, visible)

/**
 * Stored as a JSON array of PayGayType.
 */
fun setPayGateWay(payGateWays: ArrayList<PayGayType>) =
    ModelPreferencesManager.putString(PAY_GATEWAYS, Gson().toJson(payGateWays))

fun setPgCharges(pgCharges: String) = ModelPreferencesManager.putString(PG_CHARGES, pgCharges)

/**
 * The whole string must match, so surrounding spaces fail.
 */
fun String.isEmailValid(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

fun updateFirebase(event: String, screenName: String, context: Context) {
    val bundle = Bundle()
    bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
    FirebaseAnalytics.getInstance(context).logEvent(event, bundle)
}

/**
 * Applies a colour code to a view by type: 0 text colour, 3 toolbar background, 6 card
 * background, 11 button and 13 radio button background with textColor as text colour.
 * A null colour leaves the view as it is.
 */
fun changeColorCode(color: String?, view: View, type: Int, textColor: String?) {
    if (color == null) return
    when (type) {
        // The view must be a TextView for 0, and for 11 and 13 when textColor is given, and a
        // CardView for 6; an unparseable colour throws IllegalArgumentException.
        0 -> (view as TextView).setTextColor(Color.parseColor(color))
        3 -> view.setBackgroundColor(Color.parseColor(color))
        6 -> (view as CardView).setCardBackgroundColor(Color.parseColor(color))
        // Any other type leaves the view unchanged.
        11, 13 -> {
            view.setBackgroundColor(Color.parseColor(color))
            textColor?.let { (view as TextView).setTextColor(Color.parseColor(it)) }
        }
    }
}
