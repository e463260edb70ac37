/*
 * Serializable delivery address record; selected is a plain integer flag defaulting to zero.
 */
package com.fenviza.inrestoc.deliveryaddress.data

import java.io.Serializable

class Address : Serializable {
    var name: String = ""
    var phno: String? = null
    var pincode: String = ""
    var address: String = ""
    var landmark: String = ""
    var city: String = ""
    var state: String? = null
    var id: String = ""
    var selected: Int = 0
}
