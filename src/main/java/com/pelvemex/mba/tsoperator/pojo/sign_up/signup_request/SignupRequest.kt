/*
 * Request body for api/signup, with the fields nested under "user". Through APIClient's policy,
 * passwordConfirmation is written as password_confirmation.
 */
package com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request

class SignupRequest {
    var user: User? = null
}

class User {
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var mobileNumber: String? = null
    var password: String? = null
    var passwordConfirmation: String? = null
    var dob: String? = null
    var gender: String? = null
}
