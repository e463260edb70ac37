/*
 * Holds the Paytm settings and one transaction's parameters as mutable fields. Each field is an
 * empty string or false until it is filled in. PaytmHelper reads these fields to build the payment
 * order.
 */
package com.fenviza.inrestoc.paytm

class Paytm {
    var isPaytmEnabled: Boolean = false
    var mid: String = ""
    var key: String = ""
    var channelId: String = ""
    var industryTypeId: String = ""
    var website: String = ""
    var callbackUrl: String = ""
    var checksumHash: String = ""
    var txnAmount: String = ""
    var orderId: String = ""
    var custId: String = ""
    var email: String = ""


    /**
     * Key names used for the paytm settings, with OBJ naming the enclosing object.
     */
    object PaytmConstants {
        const val OBJ = "paytm"
        const val IS_ENABLED = "enabled"
        const val MID = "MID"
        const val KEY = "key"
        const val CHANNEL_ID = "channelIdApp"
        const val WEBSITE = "websiteApp"
        const val INDUSTRY_ID = "industryTypeId"
    }

}
