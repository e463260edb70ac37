/*
 * Narrows Component so the delivery-address builder, router and interactor are exposed through
 * their own types, not the base ones.
 */
package com.fenviza.inrestoc.deliveryaddress

import com.fenviza.inrestoc.baseriblet.Component

class DeliveryAddressComponent(override val builder: DeliveryAddressBuilder,
                               override val router: DeliveryAddressRouter,
                               override val interactor: DeliveryAddressInteractor) : Component(builder, router, interactor)
