/*
 * Builds the "more options" screen and sends each option to its activity or action. onCreateView
 * inflates the layout and tints it once from the stored colour codes. Each onResume then calls
 * init, which binds the click listeners again and recomputes every visibility from AppData flags
 * and the stored login response, so changes made on other screens show up on return. onClick
 * dispatches on the view id, mostly by starting an explicit Intent. Logout first shows a
 * confirmation dialog; its answer comes back through the AlertDialogListener callbacks okClick and
 * cancelClick, which use the dialog field to close it.
 */
package com.pelvemex.mba.tsoperator.activity.ui.more_option

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.AboutUsActivity
import com.pelvemex.mba.tsoperator.activity.CancelTicketActivity
import com.pelvemex.mba.tsoperator.activity.CancellationPoliciesActivity
import com.pelvemex.mba.tsoperator.activity.ChangePasswordActivity
import com.pelvemex.mba.tsoperator.activity.ContactUsActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.MainActivity
import com.pelvemex.mba.tsoperator.activity.PrePostponeTicketActivity
import com.pelvemex.mba.tsoperator.activity.ReferAndEarnActivity
import com.pelvemex.mba.tsoperator.activity.SignupActivity
import com.pelvemex.mba.tsoperator.activity.TermsAndConditionActivity
import com.pelvemex.mba.tsoperator.activity.UpdateTicketActivity
import com.pelvemex.mba.tsoperator.activity.ViewTicketActivity
import com.pelvemex.mba.tsoperator.activity.WalletInfoActivity
import com.pelvemex.mba.tsoperator.activity.WriteFeedbackActivity
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide

class MoreFragment : Fragment(), View.OnClickListener, AlertDialogListener {
    private val TAG: String = MoreFragment::class.java.simpleName
    /**
     * Assigned in onCreateView and read by init, setColorTheme and clickListener, so none of them
     * may run before the layout is inflated.
     */
    private lateinit var root: View
    /**
     * name, email and mobile are filled by init only when a login response is stored; each missing
     * part falls back to the R.string.empty resource rather than null.
     */
    private var name: String = ""
    private var email: String = ""
    private var mobile: String = ""
    /**
     * Holds the logout confirmation so okClick and cancelClick can cancel it, but only while it is
     * still showing.
     */
    private var dialog: AlertDialog? = null
    /**
     * Set only from the stored customer's authentication token; init uses it to choose between the
     * signed-in and guest layouts.
     */
    private var authToken: String? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container itself.
        root = inflater.inflate(R.layout.fragment_more_option, container, false);
        // Theming runs once per view creation here, not on every resume, so colour codes changed
        // later appear only when the view is rebuilt.
        setColorTheme()
        return root
    }

    override fun onResume() {
        super.onResume()
        // Running init on every resume lets the screen switch layouts after the user signs in or
        // out on another activity and comes back.
        init()
    }

    private fun init() {
        // Calling setOnClickListener again replaces the earlier listener, so repeated resumes
        // never stack duplicate handlers.
        clickListener(root)
        Log.d(TAG, "bigLogo ${AppData.bigLogo}")
        // activity?.let skips the Glide load when the fragment has no host activity, and a null
        // bigLogo keeps whatever image the layout already shows.
        if (AppData.bigLogo != null) {
            activity?.let {
                Glide
                    .with(it)
                    .load(AppData.bigLogo)
                    .into(root.findViewById<ImageView>(R.id.imgLogo))
            }
        }

        if (AppData.isRemoveCancelOptionFromPublicSide) {
            root.findViewById<View>(R.id.tvCancelTicket).gone()
        } else {
            root.findViewById<View>(R.id.tvCancelTicket).visible()
        }

        // Cleared first, so a login response removed since the last resume falls through to the
        // guest layout instead of keeping a stale token.
        authToken = null
        // The safe-call chain means a response with no body or no customer also leaves authToken
        // null and shows the guest layout.
        if (ModelPreferencesManager.getLoginResponse() != null) {
            val loginResponse = ModelPreferencesManager.getLoginResponse()
            authToken =
                    loginResponse?.body?.customer?.authenticationToken
            val firstName =
                    loginResponse?.body?.customer?.firstName
                        ?: getString(R.string.empty)
            val lastName =
                    loginResponse?.body?.customer?.lastName
                        ?: getString(R.string.empty)
            name = firstName + " " + lastName
            email =
                    loginResponse?.body?.customer?.email
                        ?: getString(R.string.empty)
            mobile =
                    loginResponse?.body?.customer?.mobileNumber
                        ?: getString(R.string.empty)
        }

        if (AppData.hidePostPone) {
            root.findViewById<View>(R.id.tvPostPreponeTicket).gone()
        } else {
            root.findViewById<View>(R.id.tvPostPreponeTicket).visible()
        }

        // The same trackingo_url is used in onClick to build the live-tracking link, so the option
        // is offered only when that link can be formed.
        if (!AppData.trackingo_url.isNullOrEmpty()) {
            root.findViewById<View>(R.id.tvTrackMyBus).visible()
            root.findViewById<View>(R.id.viewTrackBus).visible()
        } else {
            root.findViewById<View>(R.id.tvTrackMyBus).gone()
            root.findViewById<View>(R.id.viewTrackBus).gone()
        }

        if (AppData.isPromotionalWallet) {
            root.findViewById<View>(R.id.layoutReferEarn).visible()
        } else {
            root.findViewById<View>(R.id.layoutReferEarn).gone()
        }

        // A non-null token is the only test for the signed-in layout. authToken is cleared on
        // every resume and assigned only when a stored login response exists.
        if (authToken != null) {
            root.findViewById<View>(R.id.layout_more_options).visible()
            root.findViewById<TextView>(R.id.tvLogout).visible()
            root.findViewById<View>(R.id.layoutChangePassword).visible()
            root.findViewById<View>(R.id.layoutReferEarn).visible()

            root.findViewById<TextView>(R.id.tvName).text = name
            root.findViewById<TextView>(R.id.tvEmail).text = email
            root.findViewById<TextView>(R.id.tvMobile).text = mobile

            root.findViewById<TextView>(R.id.tvTitleMoreOption).gone()
            // The wallet payment entry and its divider appear only for a signed-in user with
            // isWalletBooking set; the guest branch always hides both.
            if (AppData.isWalletBooking) {
                root.findViewById<TextView>(R.id.tvWalletPayment).visible()
                root.findViewById<View>(R.id.viewWalletPayment).visible()
            } else {
                root.findViewById<TextView>(R.id.tvWalletPayment).gone()
                root.findViewById<View>(R.id.viewWalletPayment).gone()
            }
        } else {
            root.findViewById<View>(R.id.layoutReferEarn).gone()
            root.findViewById<LinearLayout>(R.id.layout_more_options).visible()
            root.findViewById<TextView>(R.id.tvLogout).gone()
            // With isGeneralLogin off, a guest gets no login entry at all, and the divider next to
            // it is hidden too.
            if (AppData.isGeneralLogin) {
                root.findViewById<TextView>(R.id.tvLogin).visible()
            } else {
                root.findViewById<TextView>(R.id.tvLogin).gone()
                root.findViewById<View>(R.id.viewLogout).gone()
            }
            root.findViewById<View>(R.id.layoutChangePassword).gone()

            root.findViewById<TextView>(R.id.tvTitleMoreOption).visible()
            // In the guest layout the header shows fixed prompt strings instead of the customer's
            // name, email and mobile.
            root.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.moreOptionTitle)
            root.findViewById<TextView>(R.id.tvSubtitle).text =
                    getString(R.string.moreOptionSubTitle)
            root.findViewById<TextView>(R.id.tvBody).text = getString(R.string.moreOptionBody)
            root.findViewById<TextView>(R.id.tvWalletPayment).gone()
            root.findViewById<View>(R.id.viewWalletPayment).gone()
        }

        // These static HomeActivity calls run on every resume whenever their flag is off, whatever
        // the login state.
        if (!AppData.isGeneralLogin) {
            HomeActivity.removeTextLabel()
        }

        if (!AppData.showContactUs) {
            HomeActivity.removeTextLabel2()
        }
    }

    /**
     * Does nothing when no colour response is stored. The header card takes the nav background and
     * title colours, while the five text views get textFieldPlaceholderColor passed as both colour
     * arguments.
     */
    fun setColorTheme() {
        val appColorCodes = ModelPreferencesManager.getAppColorResponse()
        if (appColorCodes != null) {
            changeColorCode(
                    appColorCodes.navBgColor,
                    root.findViewById<CardView>(R.id.card_view_header),
                    6,
                    appColorCodes.textTitleColor
            )

            changeColorCode(
                    appColorCodes.textFieldPlaceholderColor,
                    root.findViewById<TextView>(R.id.tvTitle),
                    0,
                    appColorCodes.textFieldPlaceholderColor
            )
            changeColorCode(
                    appColorCodes.textFieldPlaceholderColor,
                    root.findViewById<TextView>(R.id.tvTitleMoreOption),
                    0,
                    appColorCodes.textFieldPlaceholderColor
            )
            changeColorCode(
                    appColorCodes.textFieldPlaceholderColor,
                    root.findViewById<TextView>(R.id.tvName),
                    0,
                    appColorCodes.textFieldPlaceholderColor
            )
            changeColorCode(
                    appColorCodes.textFieldPlaceholderColor,
                    root.findViewById<TextView>(R.id.tvEmail),
                    0,
                    appColorCodes.textFieldPlaceholderColor
            )
            changeColorCode(
                    appColorCodes.textFieldPlaceholderColor,
                    root.findViewById<TextView>(R.id.tvMobile),
                    0,
                    appColorCodes.textFieldPlaceholderColor
            )
        }
    }

    /**
     * All twenty views send their clicks to this fragment's onClick. Every id must exist in
     * fragment_more_option, because calling setOnClickListener on a missing view throws.
     */
    private fun clickListener(root: View) {
        root.findViewById<Button>(R.id.btnLogin).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvSignUp).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvModifyTicket).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvUpdateTicket).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvCancelTicket).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvPostPreponeTicket).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvViewTicket).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvWriteFeedback).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvRating).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvShare).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvWalletPayment).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvTermsAndCondition).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvAboutUs).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvCancellationPolicies).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvLogin).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvLogout).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvChangePassword).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvContactUs).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvTrackMyBus).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvReferEarn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view or an id not listed here falls through the when and does nothing.
        when (v?.id) {
            R.id.tvTrackMyBus -> {
                updateFirebase("trackmybus", "trackMyBus", requireContext().applicationContext)
                // The tracking page is trackingo_url with "/live_track" appended, opened in
                // whatever app handles ACTION_VIEW for that URI.
                val trackLink = "${AppData.trackingo_url}/live_track"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(trackLink))
                startActivity(intent)
            }

            // btnLogin and tvLogin both open MainActivity, so either one starts the same sign-in
            // flow.
            R.id.btnLogin -> {
                val intent = Intent(activity, MainActivity::class.java)
                startActivity(intent)
            }

            R.id.tvSignUp -> {
                val intent = Intent(activity, SignupActivity::class.java)
                startActivity(intent)
            }

            // Instead of starting an activity, this expands or collapses the ticket sub-options in
            // place, flipping the child layout between VISIBLE and GONE.
            R.id.tvModifyTicket -> {
                val layoutModifyTicketChild =
                        requireView().findViewById<LinearLayout>(R.id.layoutModifyTicketChild)
                if (layoutModifyTicketChild.visibility == View.VISIBLE) {
                    layoutModifyTicketChild.visibility = View.GONE
                } else {
                    layoutModifyTicketChild.visibility = View.VISIBLE
                }
            }

            R.id.tvUpdateTicket -> {
                val intent = Intent(activity, UpdateTicketActivity::class.java)
                startActivity(intent)
            }

            R.id.tvCancelTicket -> {
                val intent = Intent(activity, CancelTicketActivity::class.java)
                startActivity(intent)
            }

            R.id.tvPostPreponeTicket -> {
                val intent = Intent(activity, PrePostponeTicketActivity::class.java)
                startActivity(intent)
            }

            R.id.tvViewTicket -> {
                val intent = Intent(activity, ViewTicketActivity::class.java)
                startActivity(intent)
            }

            R.id.tvWriteFeedback -> {
                val intent = Intent(activity, WriteFeedbackActivity::class.java)
                startActivity(intent)
            }

            // Rating and sharing do nothing silently when androidUrl is null or empty, because
            // both build their content from that URL.
            R.id.tvRating -> {
                if (!AppData.androidUrl.isNullOrEmpty()) {
                    rateApp()
                }
            }

            R.id.tvShare -> {
                if (!AppData.androidUrl.isNullOrEmpty()) {
                    shareApp()
                }
            }

            R.id.tvTermsAndCondition -> {
                val intent = Intent(activity, TermsAndConditionActivity::class.java)
                startActivity(intent)
            }

            R.id.tvCancellationPolicies -> {
                val intent = Intent(activity, CancellationPoliciesActivity::class.java)
                startActivity(intent)
            }

            R.id.tvAboutUs -> {
                val intent = Intent(activity, AboutUsActivity::class.java)
                startActivity(intent)
            }

            R.id.tvContactUs -> {
                val intent = Intent(activity, ContactUsActivity::class.java)
                startActivity(intent)
            }

            R.id.tvChangePassword -> {
                val intent = Intent(activity, ChangePasswordActivity::class.java)
                startActivity(intent)
            }

            // Passing this as the listener routes the Yes and No buttons to okClick and
            // cancelClick. The returned dialog is kept so those callbacks can close it.
            R.id.tvLogout -> {
                dialog =
                        DialogUtils.alertFunction(
                                activity,
                                "Logout?",
                                "Are you sure you want to logout?",
                                "Yes",
                                "No",
                                this
                        )
            }

            R.id.tvLogin -> {
                val intent = Intent(activity, MainActivity::class.java)
                startActivity(intent)
            }

            R.id.tvWalletPayment -> {
                val intent = Intent(activity, WalletInfoActivity::class.java)
                startActivity(intent)
            }

            R.id.tvReferEarn -> {
                val intent = Intent(activity, ReferAndEarnActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * Opens androidUrl with ACTION_VIEW. If no installed app can handle it, startActivity throws;
     * the catch turns that into a toast instead of a crash.
     */
    private fun rateApp() {
        val uri = Uri.parse(AppData.androidUrl)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(goToMarket)
        } catch (e: Exception) {
            activity?.let {
                it.toast("Impossible to find an application for the market")
            }
        }
    }

    /**
     * Sends a plain-text ACTION_SEND holding the operator name and androidUrl. The chooser makes
     * the user pick the target app each time, with its title taken from R.string.empty.
     */
    private fun shareApp() {
        updateFirebase("shareapp", "shareApp", requireContext().applicationContext)
        val i = Intent()
        i.action = Intent.ACTION_SEND
        i.type = "text/plain"
        i.putExtra(
                Intent.EXTRA_TEXT,
                "Hey,have you tried ${AppData.operatorName} app yet? I think you'd love it for booking tickets. ${AppData.androidUrl}"
        )
        startActivity(Intent.createChooser(i, getString(R.string.empty)))

    }

    override fun okClick() {
        updateFirebase("logout", "logOut", requireContext().applicationContext)
        // Keep the colour theme, date format and coupon flag across the logout wipe
        val response =
                ModelPreferencesManager.getAppColorResponse()
        val serverDateFormat = ModelPreferencesManager.getServerDateFormat()
        // Nullable on purpose: the flag is written back only if it was stored before, so a missing
        // flag stays missing instead of becoming false.
        val promotionCouponAlreadyExist: Boolean? =
                ModelPreferencesManager.getPromotionBoolean("promotion coupon");
        ModelPreferencesManager.clearAll()
        ModelPreferencesManager.putAppColorCodes(response)
        ModelPreferencesManager.putServerDateFormat(serverDateFormat)
        promotionCouponAlreadyExist?.let {
            ModelPreferencesManager.putPromotionBoolean(
                    "promotion coupon",
                    promotionCouponAlreadyExist
            )
        }
        // In-memory search history is reset as well, since clearAll affects only the stored
        // preferences.
        AppData.recentSearch = ArrayList()
        // The dialog is closed before the activity finishes, so it is not left attached to a
        // finishing window.
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.cancel()
            }
        }
        val intent = Intent(activity, HomeActivity::class.java)
        // CLEAR_TASK only works together with NEW_TASK. Together they drop the whole back stack,
        // so Back cannot return to screens from the signed-in session.
        intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        // Also finishes the host activity explicitly; if the fragment is already detached, the
        // safe call skips this step.
        activity?.finish()
    }

    /**
     * Choosing No only closes the dialog and changes no stored state.
     */
    override fun cancelClick() {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.cancel()
            }
        }
    }

}
