/*
 * Hosts an AgentWeb browser on the URL passed in the "url" intent extra and intercepts its
 * downloads. Each download first checks Utils.isTask(), and when that returns false the user is
 * sent to TaskActivity instead. Otherwise a file name is taken from Content-Disposition, decoded
 * and cut to its last path segment. A dialog then offers a DownloadManager download, copying the
 * URL, or opening it in another app.
 */
package com.prisarix.activity

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.prisarix.databinding.ActivityBrowserBinding
import com.prisarix.utils.Utils
import java.net.URLDecoder
import kotlin.random.Random

class BrowserActivity : AppCompatActivity() {

	private val binding by lazy { ActivityBrowserBinding.inflate(layoutInflater) }

	private lateinit var agentWeb: AgentWeb
	private lateinit var webView: WebView

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(binding.root)
		println(intent.getStringExtra("url"))
		agentWeb = AgentWeb.with(this)
			.setAgentWebParent(binding.linear, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
			.useDefaultIndicator(ContextCompat.getColor(this, com.prisarix.R.color.black))
			.setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DERECT)
			.createAgentWeb()
			.go(intent.getStringExtra("url"))
		webView = agentWeb.webCreator.webView
		// Only the URL, content disposition and MIME type are used; the user agent and content
		// length are ignored.
		webView.setDownloadListener { url, _, contentDisposition, mimetype, _ ->
			if (!Utils.isTask()) {
				startActivity(Intent(this, TaskActivity::class.java))
				return@setDownloadListener
			}
			// Decoding runs before baseName so percent-encoded separators are stripped too; e.g.
			// "..%2Fa.apk" decodes to "../a.apk", and baseName then gives "a.apk".
			var filename = baseName(URLDecoder.decode(extractFileName(contentDisposition), "UTF-8"))
			// Without a server-supplied name, APKs get a generated one; other types are opened externally instead
			if (filename.isBlank() && mimetype != null) {
				if (mimetype == "application/vnd.android.package-archive") {
					// nextInt(99999) yields 0 to 99998, giving names like "4821.apk".
					filename = "${Random.nextInt(99999)}.apk"
				} else {
					Utils.startWeb(this, url)
					return@setDownloadListener
				}
			}
			MaterialAlertDialogBuilder(this)
				.setTitle("软件下载提示")
				.setMessage("请选择下面任意方式|下载该软件 $url")
				.setPositiveButton("内部下载") { _, _ ->
					downloadFile(url, filename)
					Toast.makeText(this, "开始下载，通知栏可查看进度", Toast.LENGTH_SHORT).show()
				}
				.setNegativeButton("复制网址") { _, _ ->
					Utils.copyText(this, url)
				}
				.setNeutralButton("跳转浏览器") { _, _ ->
					startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
				}.show()
		}
	}

	/**
	 * Keeps only the text after the last / or \, and returns "" for "." or "..", so a bare dot
	 * segment is never used as the file name.
	 */
	private fun baseName(name: String): String {
		val base = name.substringAfterLast('/').substringAfterLast('\\')
		return if (base == "." || base == "..") "" else base
	}

	/**
	 * Returns the text after the first "filename=" up to the next ';' or the end of the header,
	 * with one pair of surrounding double quotes removed; e.g. attachment; filename="a.apk" gives
	 * a.apk. Returns "" when the header is null or has no "filename=", which the caller treats as
	 * having no name.
	 */
	private fun extractFileName(contentDisposition: String?): String {
		var filename = ""
		if (contentDisposition != null) {
			val nameIndex = contentDisposition.indexOf("filename=")
			if (nameIndex != -1) {
				val index = contentDisposition.indexOf(";", nameIndex)
				filename = if (index == -1) {
					contentDisposition.substring(nameIndex + "filename=".length)
				} else {
					contentDisposition.substring(nameIndex + "filename=".length, index)
				}
				if (filename.startsWith("\"") && filename.endsWith("\"")) {
					filename = filename.substring(1, filename.length - 1)
				}
			}
		}
		return filename
	}

	/**
	 * Queues a system download into the public Downloads directory under fileName, uses the same
	 * name as the notification title, and returns the DownloadManager id.
	 */
	fun downloadFile(fileUrl: String, fileName: String): Long {
		val uri = Uri.parse(fileUrl)
		val request = DownloadManager.Request(uri)
		request.setTitle(fileName)
		request.setDescription("Downloading")
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
		val downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
		return downloadManager.enqueue(request)
	}

}
