/*
 * Shows one message, with its title, creation time and HTML content in a WebView, fetched by the
 * integer "msgId" extra and the user token. initData stops with a toast and sends no request when
 * the id is 0, which is also what a missing extra reads as. Pull-to-refresh repeats the same
 * request, and every request's finish callback hides loading and ends the refresh. The WebView is
 * set up in initView with JavaScript on and zoom off, is re-measured after each page loads, and is
 * torn down before super.onDestroy.
 */
package com.wt.car.user.ui.act.news

import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.RegularTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.car.user.R
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProAct
import com.wt.car.user.utils.StringUtils

import org.json.JSONObject

/**
 *消息详情
 *
 */
class MessageDetailsAct : ProAct() {
    override fun getLayoutId(): Int {
        return R.layout.act_message_details
    }

    override fun initView() {
        setTitle("消息通知")
        initRefreshLayout()
        initWebView()
    }

    override fun initListener() {

    }

    override fun initData() {
        // 0 is getMessageId's default, so missing extras end here without showing loading.
        if (getMessageId() == 0) {
            showToast("信息有误")
            return
        }
        showLoading("")
        onLoadMessageDetailsAction()
    }

    fun initRefreshLayout() {
        // Refresh re-fetches the same id; onRequestFinish ends the refresh animation.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                onLoadMessageDetailsAction()
            }
        })

    }

    private fun initWebView() {
        // Wide viewport with overview mode fits the page to the view width, zoom is off, and text
        // zoom stays at 100 percent.
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).settings.setSupportZoom(false)
        findViewById<WebView>(R.id.webView).settings.builtInZoomControls = false
        findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.webView).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        findViewById<WebView>(R.id.webView).settings.setTextZoom(100)
        findViewById<WebView>(R.id.webView).setWebViewClient(object : WebViewClient() {
            // Both measure specs are UNSPECIFIED with size 0, so the WebView is measured with no
            // limit in either direction.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                //页面加载完成后重新测量WebView的大小
                val w = View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED
                )
                val h = View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED
                )
                findViewById<WebView>(R.id.webView).measure(w, h)
            }
        })
    }

    /**
     * Returns 0 when the intent has no extras or no "msgId" key.
     */
    private fun getMessageId(): Int {
        if (intent.extras != null) {
            return intent.extras!!.getInt("msgId", 0)
        }
        return 0
    }

    fun onLoadMessageDetailsAction() {
        val map = HashMap<String, String>()
        map["token"] = getToken()
        map["id"] = getMessageId().toString()
        onRequestAction(HttpUrls.OTHER_MESSAGE_DETAILS_URL, getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    // getJSONObject and, below, getString throw if "data" or "content" is missing,
                    // unlike the optString reads for title and time.
                    val jsonObject = JSONObject(response).getJSONObject("data")
                    findViewById<BoldTextView>(R.id.text_title).text = jsonObject.optString("title")
                    findViewById<RegularTextView>(R.id.text_creat_time).text =
                        jsonObject.optString("create_time")

                    // The raw HTML is passed through StringUtils with a size of 14 before loading.
                    val htmlData = StringUtils.getHtmlDataSetFontSize(
                        jsonObject.getString("content"),
                        14
                    )
                    // The HTML is loaded with a fixed base URL, so relative links in it resolve
                    // against that host; text/html in UTF-8, with no history URL.
                    findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
                        "http://webhost.net",
                        htmlData,
                        "text/html",
                        "UTF-8",
                        null
                    )
                }

                // Runs after success and error alike: hides loading, ends the pull refresh and
                // marks load-more as having no more data.
                override fun onRequestFinish() {
                    hideLoading()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                }

                override fun onRequestError(response: String) {
                }
            })
    }

    override fun onDestroy() {
        // The WebView is detached from its parent and stopped, and JavaScript is turned off,
        // before destroy. super.onDestroy runs last.
        // Held here: once removed from its parent, findViewById no longer finds it.
        val webView = findViewById<WebView>(R.id.webView)
        if (webView != null) {
            // The true argument clears cached disk files as well as the memory cache.
            webView.clearCache(true)
            val parent = webView.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(webView)
            }
            webView.stopLoading()
            webView.settings.javaScriptEnabled = false
            webView.clearHistory()
            webView.clearView()
            webView.removeAllViews()
            webView.destroy()
        }
        super.onDestroy()
    }
}
