/*
 * Gson models for the verification question and answers, and for a package booking result.
 */
package com.pelvemex.mba.tsoperator.pojo.packageBooking

class BuscartourpackagesModel {
    var spamQuestion: String? = null
    var spamAnswers: String? = null
}

class PackageBookingSuccess {
    var code: Int? = null
    var message: String? = null
}
