/*
 * Wires a delivery address unit: router over the activity, interactor over the router, and a view
 * over the interactor, which is then linked back to the interactor.
 */
package com.fenviza.inrestoc.deliveryaddress

import com.fenviza.inrestoc.baseriblet.Builder
import com.fenviza.inrestoc.baseriblet.Component
import com.fenviza.inrestoc.fragments.HomeScreenActivity

class DeliveryAddressBuilder : Builder {

    override fun build(activity: HomeScreenActivity): Component {
        val router = DeliveryAddressRouter(activity)
        val interactor = DeliveryAddressInteractor(router)
        val view = DeliveryAddressView(interactor)
        interactor.setView(view)
        return DeliveryAddressComponent(this, router, interactor)
    }
}
