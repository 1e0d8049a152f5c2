package com.prisarix

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.youth.banner.Banner
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app as its host does: serves the sample config (unless -Dconfig.url is given), launches
 * MainActivity under Robolectric and prints the home screen. Run by `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
	@Test
	fun start() {
		val activity = startMain(System.getProperty("config.url") ?: ConfigServer.url)
		val tabs = tabs(activity)
		println("标签: " + (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
		println("网页: " + shadowOf(webView(activity)).lastLoadedUrl)
		println("轮播图: " + activity.findViewById<Banner<*, *>>(R.id.banner).realCount + " 张")
		val dialog = ShadowDialog.getLatestDialog() as AlertDialog?
		if (dialog?.isShowing == true) {
			println("公告: " + dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text + " / " + dialog.findViewById<TextView>(android.R.id.message)!!.text)
			println("按钮: " + (-1 downTo -3).map { dialog.getButton(it).text })
		}
	}
}
