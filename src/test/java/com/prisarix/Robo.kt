package com.prisarix

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The sample config with some keys changed, as a file URL for config.url. */
fun sampleWith(vararg changes: Pair<String, Any>): String {
	val config = Gson().fromJson(File("stubs/config/info.json").readText(), HashMap::class.java) + changes
	val file = File.createTempFile("info", ".json")
	file.deleteOnExit()
	file.writeText(Gson().toJson(config))
	return file.toURI().toString()
}

/** Starts MainActivity as the app starts, on the config at url, and waits until done (by default: its tabs are built). */
fun startMain(url: String = ConfigServer.url, done: (MainActivity) -> Boolean = { tabs(it).tabCount > 0 }): MainActivity {
	System.setProperty("config.url", url)
	val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
	idleUntil { done(activity) }
	return activity
}

fun idleUntil(done: () -> Boolean) {
	repeat(500) {
		shadowOf(Looper.getMainLooper()).idle()
		if (done()) return
		Thread.sleep(20)
	}
	throw AssertionError("timed out")
}

fun tabs(activity: Activity): TabLayout = activity.findViewById(R.id.tabLayout)

/** The WebView that AgentWeb puts into the layout's "linear". */
fun webView(activity: Activity): WebView = (activity.findViewById<ViewGroup>(R.id.linear).getChildAt(0) as ViewGroup).getChildAt(0) as WebView

/** Hands url to the WebView's client as a tap on a link does, and gives its answer (true: not loaded in place). */
fun openLink(webView: WebView, url: String): Boolean = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
	override fun getUrl() = Uri.parse(url)
	override fun isForMainFrame() = true
	override fun isRedirect() = false
	override fun hasGesture() = true
	override fun getMethod() = "GET"
	override fun getRequestHeaders() = emptyMap<String, String>()
})

/** Clicks a dialog button and lets its handler run. */
fun click(dialog: AlertDialog, which: Int) {
	dialog.getButton(which).performClick()
	idleUntil { true }
}
