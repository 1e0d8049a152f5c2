/*
 * Stand-in for AgentWeb (com.just.agentweb), which no registry here serves: only the members that this
 * app calls, over a real android.webkit.WebView.
 */
package com.just.agentweb

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar

class AgentWeb private constructor(val webCreator: WebCreator) {

	fun go(url: String?): AgentWeb {
		if (url != null) webCreator.webView.loadUrl(url)
		return this
	}

	class Builder(private val activity: Activity) {
		private lateinit var parent: ViewGroup
		private lateinit var params: ViewGroup.LayoutParams
		private var color = 0
		private var client = WebViewClient()
		private var ways: DefaultWebClient.OpenOtherPageWays? = null

		fun setAgentWebParent(parent: ViewGroup, params: ViewGroup.LayoutParams) = apply { this.parent = parent; this.params = params }

		fun useDefaultIndicator(color: Int) = apply { this.color = color }

		fun setWebViewClient(client: WebViewClient) = apply { this.client = client }

		fun setOpenOtherPageWays(ways: DefaultWebClient.OpenOtherPageWays) = apply { this.ways = ways }

		fun createAgentWeb(): AgentWeb {
			val webView = WebView(activity)
			val indicator = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
			indicator.progressTintList = ColorStateList.valueOf(color)
			client.openOtherPageWays = ways
			webView.webViewClient = client
			webView.webChromeClient = object : WebChromeClient() {
				override fun onProgressChanged(view: WebView, newProgress: Int) {
					indicator.progress = newProgress
					indicator.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
				}
			}
			val frame = FrameLayout(activity)
			frame.addView(webView, -1, -1)
			frame.addView(indicator, FrameLayout.LayoutParams(-1, -2, Gravity.TOP))
			parent.addView(frame, params)
			return AgentWeb(WebCreator(webView))
		}
	}

	companion object {
		fun with(activity: Activity) = Builder(activity)
	}
}

class WebCreator(val webView: WebView)

class DefaultWebClient {
	/**
	 * This stub has only DERECT, unlike AgentWeb, whose OpenOtherPageWays also has ASK and
	 * DISALLOW.
	 */
	enum class OpenOtherPageWays { DERECT }
}

/** Under DERECT, a link to another app (a scheme other than http and https) opens directly. */
open class WebViewClient : android.webkit.WebViewClient() {
	internal var openOtherPageWays: DefaultWebClient.OpenOtherPageWays? = null

	override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
		val url = request?.url
		if (view != null && url != null && openOtherPageWays == DefaultWebClient.OpenOtherPageWays.DERECT && url.scheme != "http" && url.scheme != "https") {
			view.context.startActivity(Intent(Intent.ACTION_VIEW, url))
			return true
		}
		return super.shouldOverrideUrlLoading(view, request)
	}
}
