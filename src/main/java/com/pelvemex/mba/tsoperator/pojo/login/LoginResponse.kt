package com.pelvemex.mba.tsoperator.pojo.login

/** The stored login, as the login screen keeps it. */
class LoginResponse {
    /**
     * Stored as JSON under LOGIN_RESPONSE; the nesting body.customer matches the JSON keys.
     */
    var body: Body? = null

    class Body {
        var customer: Customer? = null
    }

    class Customer {
        var authenticationToken: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var email: String? = null
        var mobileNumber: String? = null
    }
}
