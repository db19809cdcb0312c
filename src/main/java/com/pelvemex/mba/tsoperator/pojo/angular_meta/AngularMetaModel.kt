/*
 * Gson models for the api/angular_meta answer: a status code plus a list of results, each holding
 * one operator's settings. Every property is nullable and starts as null, so a key missing from
 * the JSON stays null instead of failing the parse. With APIClient's LOWER_CASE_WITH_UNDERSCORES
 * policy each property maps to a snake_case key. For example, maxseatsPerEticket is read from
 * maxseats_per_eticket and isBimaEnabled from is_bima_enabled.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

class AngularMetaModel {
    var code: Int? = null
    /**
     * It is read-only in Kotlin, but Gson still sets it by reflection during parsing.
     */
    val result: List<AngularMetaResult>? = null
}

/**
 * The property names are the JSON keys, so renaming one silently stops that value being read.
 */
class AngularMetaResult {
    var subdomain: String? = null
    var isGeneralLogin: Boolean? = null
    var travelsName: String? = null
    var headOfficeNumber: String? = null
    var favicon: String? = null
    var bigLogo: String? = null
    var maxseatsPerEticket: Int? = null
    var phoneNumberCount: Int? = null
    var androidUrl: String? = null
    var iosUrl: String? = null
    var currencyType: String? = null
    var offerMessage: String? = null
    var isBimaEnabled: Boolean? = null
    var showWhatsappChatInPublic: Boolean? = null
    var advanceBookingDays: Int? = null
    var isRoundTrip: Boolean? = null
    var enableOtpOnSignup: Boolean? = null
    /**
     * Parsed as a JSON object of string keys to string values.
     */
    var feedbackType: HashMap<String, String>? = null
    var offersDropdown: Boolean? = null
    var hidePrepostPone: Boolean? = null
    var offerPages: Boolean? = null
    var sendBookingViaWhatsapp: Boolean? = null
    var passengerDetailsConfig: String? = null
    var allowedCountryCodes: ArrayList<String>? = null
    var isPassportDetailEnabled: Boolean? = null
    var isAllowCashCreditInPublicSide: Boolean? = null
    var chargesInclusive: Boolean? = null
    var isPhoneBookingAllowed: Boolean? = null
    var walletBooking: Boolean? = null
    var isCouponAllowed: Boolean? = null
    var allowBpDpFare: Boolean? = null
    var isRemoveCancelOptionFromPublicSide: Boolean? = null
    var isPromotionalWallet: Boolean? = null
    var isCouponValidateWithOtp: Boolean? = null
    var customerHelplineNumber: String? = null
    var operatorEmail: String? = null
    var loginType: String? = null
    var searchAutocomplete: Boolean? = null
    var isRecentSearches: Boolean? = null
    var sortWithCity: Boolean? = null
    var backgroundImage: String? = null
    var allowPackageRequest: Boolean? = null
    var showContactUs: Boolean? = null
    var trackingoUrl: String? = null
    var trackingoApiKey: String? = null
    var idCardTypes: ArrayList<String>? = null
    var appColorCodes: AppColorCodes? = null
    var serverDateFormat: String? = null
    var couponIdDetails: Boolean? = null
    var pgCharges: String? = null
    var paymentTypes: String? = null
    var openTicTnc: String? = null
    var prePostTnc: String? = null
    /**
     * Despite the "is" prefix this is an object, read from the is_check_for_update key.
     */
    var isCheckForUpdate: CheckForUpdate? = null
}

/**
 * Update info nested in the meta result; every part may be null.
 */
class CheckForUpdate {
    var version: String? = null
    var isCritical: Boolean? = null
    var appStoreUrl: String? = null
}
