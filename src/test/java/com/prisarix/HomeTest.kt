/*
 * Checks what MainActivity builds from the remote config: the config map, a tab row that drives
 * one WebView, the banner and its adapter, the notice dialog with its three buttons, and how the
 * WebView client routes links. Each test starts the activity through startMain, which points
 * config.url at the served sample and waits until tabs exist, unless it is told to wait for
 * something else.
 */
package com.prisarix

import android.content.Intent
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.prisarix.activity.BrowserActivity
import com.prisarix.adapter.BannerAdapter
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest {
	private val home = "http://127.0.0.1:8765/home.html"

	@Test
	fun startsOnTheRemoteConfig() {
		startMain()
		assertEquals("公告", MainActivity.appInfo["公告标题"])
	}

	@Test
	fun failedFetchIsShownAsAMessage() {
		// Swapping info for missing asks the server for missing.json, which answers 404, so the
		// fetch fails; the wait is therefore for a toast naming the file, and no tabs are built.
		val activity = startMain(ConfigServer.url.replace("info", "missing")) { ShadowToast.getLatestToast() != null }
		assertTrue(ShadowToast.getTextOfLatestToast().contains("missing.json"))
		assertEquals(0, tabs(activity).tabCount)
	}

	@Test
	fun tabsLoadTheirLinksInOneWebView() {
		val activity = startMain()
		val tabs = tabs(activity)
		assertEquals(listOf("首页", "软件"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
		assertEquals(home, shadowOf(webView(activity)).lastLoadedUrl)
		// Selecting a tab loads its link into the same WebView rather than adding a new one.
		tabs.getTabAt(1)!!.select()
		assertEquals("http://127.0.0.1:8765/apps.html", shadowOf(webView(activity)).lastLoadedUrl)
	}

	@Test
	fun bannerLoadsImagesAndOpensLinks() {
		val activity = startMain()
		val banner = activity.findViewById<Banner<*, *>>(R.id.banner)
		assertEquals(2, banner.realCount)
		// The first child of ViewPager2 is its RecyclerView, and the holder at currentItem is the
		// page on screen, whose image loads asynchronously.
		val recycler = banner.viewPager2.getChildAt(0) as RecyclerView
		val image = recycler.findViewHolderForAdapterPosition(banner.currentItem)!!.itemView as ImageView
		idleUntil { image.drawable != null }
		image.performClick()
		val intent = shadowOf(activity).nextStartedActivity
		assertEquals(Intent.ACTION_VIEW, intent.action)
		assertEquals(home, intent.dataString)
	}

	@Test
	fun noticeButtonsRunTheirEvents() {
		val activity = startMain()
		val dialog = ShadowDialog.getLatestDialog() as AlertDialog
		// Each button closes the dialog, so press shows it again, clicks, and gives the intent
		// that was started, or null.
		fun press(which: Int): Intent? {
			dialog.show()
			click(dialog, which)
			return shadowOf(activity).nextStartedActivity
		}
		assertTrue(dialog.isShowing)
		assertEquals("欢迎使用，下载软件前请先完成任务。", dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text)
		// Positive starts an intent whose data carries uin=123456, negative opens the home link,
		// and neutral starts nothing and only closes the dialog.
		assertEquals("123456", press(AlertDialog.BUTTON_POSITIVE)!!.data!!.getQueryParameter("uin"))
		assertEquals(home, press(AlertDialog.BUTTON_NEGATIVE)!!.dataString)
		assertNull(press(AlertDialog.BUTTON_NEUTRAL))
		assertFalse(dialog.isShowing)
	}

	@Test
	fun noticeIsHiddenWhenSwitchedOff() {
		startMain(sampleWith("公告开关" to "关"))
		assertFalse(ShadowDialog.getLatestDialog()?.isShowing ?: false)
	}

	@Test
	fun downloadLinksOpenTheBrowser() {
		val activity = startMain()
		val webView = webView(activity)
		// A download link is taken over and starts BrowserActivity with the link as an extra, a
		// plain page loads in place, and another app's scheme is opened by a view intent.
		assertTrue(openLink(webView, "http://127.0.0.1:8765/download/app.apk"))
		val intent = shadowOf(activity).nextStartedActivity
		assertEquals(BrowserActivity::class.java.name, intent.component!!.className)
		assertEquals("http://127.0.0.1:8765/download/app.apk", intent.getStringExtra("url"))
		assertFalse(openLink(webView, "http://127.0.0.1:8765/page.html"))
		assertNull(shadowOf(activity).nextStartedActivity)
		assertTrue(openLink(webView, "weixin://dl/chat"))
		assertEquals("weixin://dl/chat", shadowOf(activity).nextStartedActivity.dataString)
	}

	@Test
	fun bannerAdapterLoadsFullSizeImages() {
		val activity = startMain()
		// A new Banner with one item tests the adapter on its own; a width of -1 is MATCH_PARENT.
		val banner = Banner<HashMap<String, Any>, BannerAdapter>(activity)
		activity.setContentView(banner)
		banner.setAdapter(BannerAdapter(listOf(hashMapOf("图片" to "http://127.0.0.1:8765/banner2.png"))))
		idleUntil { banner.viewPager2.getChildAt(0).let { it is RecyclerView && it.childCount > 0 } }
		val image = (banner.viewPager2.getChildAt(0) as RecyclerView).getChildAt(0) as ImageView
		assertEquals(ImageView.ScaleType.CENTER_CROP, image.scaleType)
		assertEquals(-1, image.layoutParams.width)
		idleUntil { image.drawable != null }
	}
}
