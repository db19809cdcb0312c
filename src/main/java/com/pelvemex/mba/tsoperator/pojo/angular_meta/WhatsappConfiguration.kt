/*
 * Gson model of api/chat_config's answer, which putChatConfig stores whole.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

class WhatsappConfiguration {
    var whatsappNumber: String? = null
    var welcomeMessage: String? = null
}
