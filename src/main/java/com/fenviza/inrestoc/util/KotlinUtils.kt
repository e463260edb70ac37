@file:JvmName("KotlinUtils")

package com.fenviza.inrestoc.util

import kotlinx.coroutines.experimental.runBlocking

/**
 * Runs [a] inside a coroutine and returns its result.
 */
public fun <E> asyncTask(a:() -> E):E = runBlocking { a() }
