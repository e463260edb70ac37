/*
 * Leaves the delivery address screen for the menu cart. It calls the activity's navigateFragments
 * and then fades in a new MenuCartFragment in the content frame under a fixed tag.
 */
package com.fenviza.inrestoc.deliveryaddress

import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.baseriblet.Router
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.fragments.MenuCartFragment

class DeliveryAddressRouter(activity: HomeScreenActivity) : Router(activity) {
    override val mActivity: HomeScreenActivity = activity

    fun showMenuCart() {
        mActivity.navigateFragments(9005)

        val fragment = MenuCartFragment.newInstance()

        // replace drops whatever fragment is in content_frame, so the cart becomes the only one
        // there.
        mActivity.supportFragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.content_frame, fragment, "MENUCART_FRAGMENT_TAG")
                .commit()
    }
}
