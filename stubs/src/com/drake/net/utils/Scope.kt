/*
 * Stand-in for Drake Net's scope (com.drake.net), which no registry here serves: the block runs on the
 * main thread, is cancelled with the activity, and a failure is shown as a Toast instead of a crash.
 */
package com.drake.net.utils

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

fun AppCompatActivity.scopeNetLife(block: suspend CoroutineScope.() -> Unit): Job = lifecycleScope.launch {
	try {
		coroutineScope(block)
	} catch (e: CancellationException) {
		throw e
	} catch (e: Exception) {
		Toast.makeText(this@scopeNetLife, e.toString(), Toast.LENGTH_LONG).show()
	}
}
