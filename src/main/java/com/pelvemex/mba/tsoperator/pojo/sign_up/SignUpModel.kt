/*
 * Gson model of api/signup's answer: a code and a message.
 */
package com.pelvemex.mba.tsoperator.pojo.sign_up

class SignUpModel {
    var code: Int? = null
    var body: Body? = null

    class Body {
        var message: String? = null
    }
}
