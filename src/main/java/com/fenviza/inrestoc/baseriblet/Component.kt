package com.fenviza.inrestoc.baseriblet

/**
 * What a Builder hands back: the builder that made it, the router and the interactor the host
 * screen drives.
 */
open class Component(open val builder: Builder, open val router: Router, open val interactor: Interactor)
