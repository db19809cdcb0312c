/*
 * Keeps the operator's settings as mutable properties of a process-wide singleton that any screen
 * can read or overwrite. Nothing here persists, so after a process restart every value is back to
 * these defaults: empty strings, false, 0 or empty collections. bigLogo and advanceBookingDays
 * start as null, which keeps "never set" apart from a real value.
 */
package com.pelvemex.mba.tsoperator.app_data

import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch

/**
 * The operator's configuration as SplashActivity loaded it, kept in memory for the other screens.
 */
object AppData {
    var subDomainName = ""
    var isGeneralLogin = false
    var operatorName = ""
    var headOfficeNumber = ""
    var smallLogo = ""
    var bigLogo: String? = null
    var maxSeats = 0
    var phoneNumCount = 0
    var androidUrl = ""
    var iosUrl = ""
    var currencyType = ""
    var offerMessage = ""
    var bimaEnabled = false
    var isWhatsappChatEnabled = false
    /**
     * Null here means no value was set, whereas 0 would be an actual number of days.
     */
    var advanceBookingDays: Int? = null
    var roundTrip = false
    var enableOtpOnSignUp = false
    /**
     * Starts empty, and a lookup of a missing feedback type returns null.
     */
    var feedbackTypesHash = HashMap<String, String>()
    var offerDropDown = false
    var hidePostPone = false
    var offerPages = false
    var sendBookingViaWhatsapp = false
    var passengerDetailsConfig = ""
    var allowedCountryCodes = ArrayList<String>()
    var passportDetailEnabled = false
    var allowCashCredit = false
    var chargesInclusive = false
    var phoneBookingAllowed = false
    var isWalletBooking = false
    var couponAllowed = false
    var allowBpDpFare = false
    var isRemoveCancelOptionFromPublicSide = false
    var isPromotionalWallet = false
    var couponValidateWithOtp = false
    var customerHelplineNumber = ""
    var operatorEmail = ""
    var loginType = ""
    var searchAutocomplete = false
    var recentSearches = false
    var sortWithCity = false
    var backgroundImage = ""
    var allowPackageRequest = false
    var showContactUs = false
    var trackingo_url = ""
    var trackingo_api_key = ""
    var idCardTypes = ArrayList<String>()
    /**
     * Logout leaves this list empty, as MoreFragmentTest checks after it fills the list with one
     * entry.
     */
    var recentSearch: MutableList<RecentSearch> = ArrayList()
}
