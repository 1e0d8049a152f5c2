/*
 * Builds the home screen entirely from a remote JSON config. onCreate fetches Config.url, parses
 * the response into the shared appInfo map, and only then calls initData. initData reads the 主页网页
 * list into tabs and opens the first entry's 链接 in an AgentWeb view. It then wires up the tab bar,
 * the image banner and the notice dialog from further appInfo keys. Selecting a tab reloads the
 * same WebView, and HomeWebViewClient sends URLs that match the 下载匹配 list to BrowserActivity.
 * Every step reads appInfo, so none of them may run before the network call finishes.
 */
package com.prisarix

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.drake.net.Get
import com.drake.net.utils.scopeNetLife
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.WebViewClient
import com.prisarix.activity.BrowserActivity
import com.prisarix.databinding.ActivityMainBinding
import com.prisarix.utils.Utils
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator

class MainActivity : AppCompatActivity() {
    private val binding: ActivityMainBinding by lazy {
        ActivityMainBinding.inflate(layoutInflater)
    }

    private lateinit var agentWeb: AgentWeb
    private lateinit var webView: WebView

    /**
     * Each entry is one tab with 标题 and 链接. Its position in the list is also the tab id, which
     * onTabSelected uses to find the entry again.
     */
    private lateinit var tabs: List<HashMap<String, Any>>
    private lateinit var mDialog: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)


        sp = getSharedPreferences("AppData", MODE_PRIVATE)
        // 读取远程配置
        scopeNetLife {
            // The body is parsed as a generic map. initData runs in the same scope after await
            // returns, so appInfo is always set before anything reads it.
            appInfo = Gson().fromJson(Get<String>(Config.url).await(), object : TypeToken<HashMap<String, Any>>() {}.type)
            initData()
        }


    }

    private fun initData() {
        // Writing the untyped value back to JSON and parsing it again turns Gson's generic nested
        // collections into a typed list. The list needs at least one item, because index 0 is
        // loaded below.
        tabs = Gson().fromJson(Gson().toJson(appInfo["主页网页"]), object : TypeToken<List<HashMap<String, Any>>>() {}.type)
        // 初始化浏览器
        agentWeb =
            AgentWeb.with(this)
                .setAgentWebParent(binding.linear, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(ContextCompat.getColor(this, R.color.black))
                .setWebViewClient(HomeWebViewClient())
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DERECT) // 打开其他应用
                .createAgentWeb()
                .go(tabs[0]["链接"].toString())
        // webView must be assigned before initTab, because the tab listener loads pages into it.
        webView = agentWeb.webCreator.webView

        initTab()
        initBanner()
        initNoticeDialog()

    }

    private fun initNoticeDialog() {
        // 初始化弹窗
        mDialog = MaterialAlertDialogBuilder(this)
            .setTitle(appInfo["公告标题"].toString())
            .setMessage(appInfo["公告内容"].toString())
            .setPositiveButton(appInfo["公告按钮1"].toString()) { _, _ ->
                clickEvent(appInfo["公告按钮1事件"].toString(), appInfo["公告按钮1事件内容"].toString())
            }
            .setNegativeButton(appInfo["公告按钮2"].toString()) { _, _ ->
                clickEvent(appInfo["公告按钮2事件"].toString(), appInfo["公告按钮2事件内容"].toString())
            }
            .setNeutralButton(appInfo["公告按钮3"].toString()) { _, _ ->
                clickEvent(appInfo["公告按钮3事件"].toString(), appInfo["公告按钮3事件内容"].toString())
            }
            .create()

        // 显示弹窗
        if (appInfo["公告开关"].toString() != "关") {
            // A missing 公告开关 key gives the string "null", so the dialog is shown unless the value
            // is exactly 关.
            mDialog.show()
        }
    }

    /**
     * The checks run in order, so an event text containing both 群 and 打开网址 takes the group branch.
     * Text that matches none of the keywords does nothing. For 群, eventContent is inserted as the
     * uin of a group-card URI.
     */
    private fun clickEvent(event: String, eventContent: String) {
        if (event.contains("群")) {
            startActivity(Intent(Intent.ACTION_VIEW, "mqqapi://card/show_pslcard?src_type=internal&version=1&uin=$eventContent&card_type=group&source=qrcode".toUri()))
        } else if (event.contains("打开网址")) {
            startActivity(Intent(Intent.ACTION_VIEW, eventContent.toUri()))
        } else if (event.contains("关闭") || event.contains("取消")) {
            mDialog.dismiss()
        }
    }

    /**
     * 处理轮播图
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initBanner() {
        // The same JSON round trip turns the generic value into a typed list. Each item is
        // expected to carry 图片 and 链接.
        val list = Gson().fromJson<List<HashMap<String, Any>>>(Gson().toJson(appInfo["轮播图"]), object : TypeToken<List<HashMap<String, Any>>>() {}.type)
        binding.banner
            .setAdapter(object : BannerImageAdapter<HashMap<String, Any>>(list) {
                override fun onBindView(holder: BannerImageHolder, data: HashMap<String, Any>, position: Int, size: Int) {
                    // RoundedCorners takes its radius in pixels, here 30.
                    Glide.with(holder.itemView).load(data["图片"]).apply(RequestOptions.bitmapTransform(RoundedCorners(30))).into(holder.imageView)
                    holder.imageView.setOnClickListener {
                        Utils.startWeb(this@MainActivity, data["链接"].toString())
                    }
                }
            })
            .addBannerLifecycleObserver(this) // 添加生命周期
            .setIndicator(CircleIndicator(this))
    }


    /**
     * Tab ids are list indexes, so tab 0 maps to tabs[0]. The listener is added after the tabs,
     * and the first page is loaded by go() in initData rather than through this listener.
     */
    private fun initTab() {
        // 处理多标签
        val tabLayout = binding.tabLayout
        // tabLayout 添加标签
        tabs.forEachIndexed { index, map ->
            tabLayout.addTab(tabLayout.newTab().setText(map["标题"].toString()).setId(index))
        }

        // 添加事件监听
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val index = tab?.id!!
                webView.loadUrl(tabs[index]["链接"].toString())
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    companion object {
        lateinit var sp: SharedPreferences
        lateinit var appInfo: HashMap<String, Any?>
    }

    /**
     * 处理网页
     */
    inner class HomeWebViewClient : WebViewClient() {

        /**
         * This list is built when initData constructs the client, so appInfo must already be
         * loaded by then.
         */
        val downloadLike =
            Gson().fromJson<List<String>>(appInfo["下载匹配"].toString(), object : TypeToken<List<String>>() {}.type)

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // 是否应该覆盖URL加载
            if (request != null) {
                // The first pattern found anywhere in the URL wins. That URL goes to
                // BrowserActivity under the "url" extra, and returning true stops this WebView
                // from loading it.
                for (item in downloadLike) {
                    if (request.url.toString().contains(item)) {
                        val intent = Intent(this@MainActivity, BrowserActivity::class.java)
                        intent.putExtra("url", request.url.toString())
                        startActivity(intent)
                        return true
                    }
                }
            }
            // A null request, or a URL that matches no pattern, falls back to AgentWeb's default
            // handling.
            return super.shouldOverrideUrlLoading(view, request)
        }
    }
}
