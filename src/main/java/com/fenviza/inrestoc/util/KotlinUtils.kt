package com.fenviza.inrestoc.util

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

object KotlinUtils {
    /**
     * Runs [a] inside a coroutine on a background pool; await() the result.
     */
    public fun <E> asyncTask(a:() -> E): Deferred<E> = GlobalScope.async { a() }
}
