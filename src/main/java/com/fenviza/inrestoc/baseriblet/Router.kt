package com.fenviza.inrestoc.baseriblet

import android.support.v4.app.FragmentActivity

/**
 * Moves from one screen to the next through the host activity.
 */
open class Router(open val mActivity: FragmentActivity)
