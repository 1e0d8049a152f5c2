/*
 * Robolectric tests for how BrowserActivity handles a download started from a link opened in the
 * home WebView. Each test starts from the browser that openBrowser builds. The download helper
 * fires the WebView's download listener and returns the dialog that appears, or null. The dialog's
 * three buttons are checked: save through DownloadManager, copy the URL, or open it in another
 * app. Other tests cover how saved file names are chosen and the gate that Utils.isTask applies
 * before the dialog. That gate is passed by giving TaskActivity the answer "prisarix".
 */
package com.prisarix

import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.prisarix.activity.BrowserActivity
import com.prisarix.activity.TaskActivity
import com.prisarix.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
	/**
	 * The same URL is both the link and the download, so the clipboard text and intent data can be
	 * compared with it directly.
	 */
	private val url = "http://127.0.0.1:8765/download/app.apk"
	private lateinit var main: MainActivity
	private lateinit var browser: BrowserActivity

	/** Opens BrowserActivity as a download link in the home WebView opens it. */
	@Before
	fun openBrowser() {
		main = startMain()
		openLink(webView(main), url)
		// Builds the browser from the intent MainActivity started, so it receives the link as that
		// intent's data.
		browser = Robolectric.buildActivity(BrowserActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
	}

	/** Starts a download in the browser; gives the dialog that shows, or null. */
	private fun download(disposition: String?, mimetype: String = "application/vnd.android.package-archive"): AlertDialog? {
		// Without this reset, a dialog from an earlier call would be returned when the gate opens
		// TaskActivity and no new dialog shows.
		ShadowDialog.reset()
		// Passes an empty user agent and a content length of 1.
		shadowOf(webView(browser)).downloadListener.onDownloadStart(url, "", disposition, mimetype, 1)
		idleUntil { true }
		return ShadowDialog.getLatestDialog() as AlertDialog?
	}

	/** Opens TaskActivity and submits answer with button2. */
	private fun answer(answer: String): TaskActivity {
		val task = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
		task.findViewById<EditText>(R.id.edit).setText(answer)
		task.findViewById<Button>(R.id.button2).performClick()
		return task
	}

	/** The last request that 内部下载 gave DownloadManager. */
	private fun lastRequest() = shadowOf(browser.getSystemService(DownloadManager::class.java)).let { shadowOf(it.getRequest(it.requestCount - 1L)) }

	/** The name that 内部下载 gives the file of a download. */
	private fun savedName(disposition: String?): String {
		click(download(disposition)!!, AlertDialog.BUTTON_POSITIVE)
		return lastRequest().title.toString()
	}

	@Test
	fun downloadDialogOffersThreeWays() {
		assertEquals(url, shadowOf(webView(browser)).lastLoadedUrl)
		// A correct answer first makes the gate let the download through to the dialog.
		answer("prisarix")
		val dialog = download("attachment; filename=\"app.apk\"")!!
		assertEquals("软件下载提示", dialog.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
		click(dialog, AlertDialog.BUTTON_POSITIVE)
		val request = lastRequest()
		assertEquals("app.apk", request.title)
		assertTrue(request.destination.toString().endsWith("Download/app.apk"))
		assertEquals("开始下载，通知栏可查看进度", ShadowToast.getTextOfLatestToast())
		click(download("attachment; filename=\"app.apk\"")!!, AlertDialog.BUTTON_NEGATIVE)
		assertEquals(url, browser.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
		click(download("attachment; filename=\"app.apk\"")!!, AlertDialog.BUTTON_NEUTRAL)
		assertEquals(url, shadowOf(browser).nextStartedActivity.dataString)
	}

	@Test
	fun fileNameRules() {
		answer("prisarix")
		// Parameters after the quoted filename, such as size, are dropped.
		assertEquals("x.apk", savedName("attachment; filename=\"x.apk\"; size=3"))
		// The percent escapes decode to "../a\b.apk", and only the part after the last slash or
		// backslash is kept.
		assertEquals("b.apk", savedName("attachment; filename=..%2Fa%5Cb.apk"))
		// With no Content-Disposition, the name is digits followed by ".apk".
		assertTrue(savedName(null).matches(Regex("\\d+\\.apk")))
		// A non-APK mimetype shows no dialog and hands the URL to another activity.
		download(null, "text/html")
		assertEquals(url, shadowOf(browser).nextStartedActivity.dataString)
	}

	@Test
	fun gateLetsTheFreeDownloadsPassThenAsksForTheTask() {
		// In a fresh state the first check passes and the second fails.
		assertTrue(Utils.isTask())
		assertFalse(Utils.isTask())
		// When the gate fails, no dialog shows and TaskActivity is started instead.
		assertNull(download("attachment; filename=\"app.apk\""))
		assertEquals(TaskActivity::class.java.name, shadowOf(browser).nextStartedActivity.component!!.className)
	}

	@Test
	fun gatePassesWhenSwitchedOff() {
		startMain(sampleWith("任务开关" to "关"))
		// With the switch set to "关", every check passes, not just the first.
		repeat(3) { assertTrue(Utils.isTask()) }
	}

	@Test
	fun taskScreenChecksTheAnswer() {
		val task = answer("")
		assertEquals("http://127.0.0.1:8765/task.html", shadowOf(webView(task)).lastLoadedUrl)
		assertEquals(View.VISIBLE, task.findViewById<View>(R.id.constraint).visibility)
		assertEquals("答案错误，请按照教程获取！", ShadowToast.getTextOfLatestToast())
		assertFalse(task.isFinishing)
		task.findViewById<Button>(R.id.button1).performClick()
		assertEquals(Intent.ACTION_VIEW, shadowOf(task).nextStartedActivity.action)
		// A wrong answer leaves the gate closed.
		assertFalse(Utils.isTask() && Utils.isTask())
		task.findViewById<EditText>(R.id.edit).setText("prisarix")
		task.findViewById<Button>(R.id.button2).performClick()
		assertEquals(MainActivity::class.java.name, shadowOf(task).nextStartedActivity.component!!.className)
		assertTrue(task.isFinishing)
		// After the correct answer the gate opens again.
		assertTrue(Utils.isTask())
	}
}
