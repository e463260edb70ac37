/*
 * Default toast helper for views, routed through the application instance.
 */
package com.fenviza.inrestoc.baseriblet

import com.fenviza.inrestoc.FenviZaApplication

interface BaseView {
    fun showToast(text: String) {
        FenviZaApplication.getInstance().showToast(text)
    }
}
