/*
 * Holds one payment gateway's id and name; setPayGateWay stores lists of them as JSON.
 */
package com.pelvemex.mba.tsoperator.pojo.service_details

class PayGayType {
    var payGayTypeId: String? = null
    var payGayTypeName: String? = null
}
