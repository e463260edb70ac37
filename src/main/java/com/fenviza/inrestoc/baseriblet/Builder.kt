package com.fenviza.inrestoc.baseriblet

import com.fenviza.inrestoc.fragments.HomeScreenActivity

/**
 * Makes a screen's router, interactor and view, wires them together and hands them back as one
 * Component.
 */
interface Builder {
    fun build(activity: HomeScreenActivity): Component
}
