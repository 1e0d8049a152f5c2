/*
 * Stand-in for Drake Net (com.drake.net), which no registry here serves: a GET of the body as text,
 * made off the main thread by the JDK, failing on an error status.
 */
package com.drake.net

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import java.net.URL

@Suppress("UNCHECKED_CAST")
fun <M> CoroutineScope.Get(url: String): Deferred<M> = async(Dispatchers.IO) { URL(url).readText() as M }
