/*
 * Shows an information page chosen by the "id" extra. The WebView is configured in initView, and
 * initData posts the id to AUTH_INFO_URL. The reply's title and HTML content then replace the
 * extra's title and fill the WebView. The "backType" extra decides whether a back press on the
 * last open activity goes to the login screen. onDestroy tears the WebView down before the base
 * class runs.
 */
package com.wt.car.user.ui.act

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.valtavia.library.utils.log.HHLog
import com.wt.car.user.R
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProAct
import com.wt.car.user.ui.act.user.UserLoginAct
import com.wt.car.user.utils.StringUtils
import org.json.JSONObject

class WebViewAct : ProAct() {

    override fun initView() {
        // Title comes from the extras, or "" if absent, and is replaced by the server title once
        // the request succeeds.
        setTitle(getShowTitle())
        initWebView()
    }

    override fun initListener() {
    }

    override fun onBackAction() {
        super.onBackAction()
        HHLog.w("打开了几个Activity：" + mActivitys.size)
        HHLog.w("返回了：" + getBackType())
        // Example: with one activity open (mActivitys.size 1) and backType 1, UserLoginAct opens
        // after the base back action. With two activities open, or with backType 0, only the base
        // action runs.
        if (mActivitys.size <= 1 && getBackType() == 1) {
            onIntent(UserLoginAct::class.java)
        }
    }

    override fun initData() {
        // getAuthId returns 0 both when the extras are missing and when "id" is absent, so either
        // case stops here with a toast and no request.
        if (getAuthId() == 0) {
            showToast("信息有误")
            return
        }
        onLoadAuthInfoAction()
    }

    private fun initWebView() {
        // JavaScript is on and zoom is off. A wide viewport with overview mode lays the page out
        // to the screen width, with text autosizing and text zoom fixed at 100 percent.
        findViewById<WebView>(R.id.webView).getSettings().setJavaScriptEnabled(true)
        findViewById<WebView>(R.id.webView).getSettings().setSupportZoom(false)
        findViewById<WebView>(R.id.webView).getSettings().setBuiltInZoomControls(false)
        findViewById<WebView>(R.id.webView).getSettings().setUseWideViewPort(true)
        findViewById<WebView>(R.id.webView).getSettings().setLoadWithOverviewMode(true)
        findViewById<WebView>(R.id.webView).getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING)
        findViewById<WebView>(R.id.webView).getSettings().setTextZoom(100)
        findViewById<WebView>(R.id.webView).setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // After each page load the WebView is measured again with unspecified zero-size
                // specs, letting it size itself to the loaded content.
                val width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                val height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                findViewById<WebView>(R.id.webView).measure(width, height)
            }
        })
    }

    private fun getAuthId(): Int {
        val bundle: Bundle = intent.extras ?: return 0
        return bundle.getInt("id", 0)
    }

    private fun getShowTitle(): String {
        val bundle: Bundle = intent.extras ?: return ""
        return bundle.getString("title", "")
    }

    private fun getBackType(): Int {
        val bundle: Bundle = intent.extras!!
        return bundle.getInt("backType", 0)
    }

    private fun setWebViewSetting(url: String) {
        findViewById<WebView>(R.id.webView).requestFocus()
        //设置是否开启缩可缩放
        findViewById<WebView>(R.id.webView).getSettings().setSupportZoom(false)
        findViewById<WebView>(R.id.webView).getSettings().setBuiltInZoomControls(false)
        findViewById<WebView>(R.id.webView).getSettings().setJavaScriptEnabled(true)
        findViewById<WebView>(R.id.webView).getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE)
        findViewById<WebView>(R.id.webView).getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING)

        //设置WebView 自适应屏幕
        findViewById<WebView>(R.id.webView).getSettings().setUseWideViewPort(true)
        findViewById<WebView>(R.id.webView).getSettings().setLoadWithOverviewMode(true)
        findViewById<WebView>(R.id.webView).setWebChromeClient(HelloWebChromeClient())
        findViewById<WebView>(R.id.webView).setWebViewClient(HelloWebViewClient())
        findViewById<WebView>(R.id.webView).loadUrl(url)
    }

    override fun getLayoutId(): Int {
        return R.layout.act_webview
    }

    /**
     * 获取 简介 信息数据
     */
    fun onLoadAuthInfoAction() {
        // The spinner is hidden only in onRequestFinish.
        showLoading("")
        val map: HashMap<String, String> = HashMap<String, String>()
        map["id"] = getAuthId().toString()
        onRequestAction(
            HttpUrls.AUTH_INFO_URL,
            getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    // Expected reply: a "data" object holding "title" and "content". org.json's
                    // getJSONObject and getString throw JSONException when a key is missing.
                    val json = JSONObject(response)
                    val obj = json.getJSONObject("data")
                    val title = obj.getString("title")
                    var content = obj.getString("content")
                    setTitle(title)
                    // Content is passed through StringUtils.getHtmlDataSetFontSize with 14, and
                    // the result is what gets loaded.
                    content = StringUtils.getHtmlDataSetFontSize(content, 14)
                    // loadDataWithBaseURL loads the HTML string against a fixed base URL, so
                    // relative links in it resolve against that base; the history URL is null.
                    findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
                        "http://webhost.net",
                        content,
                        "text/html",
                        "UTF-8",
                        null
                    );
                }

                // Errors show nothing here; only the spinner is cleared, in onRequestFinish.
                override fun onRequestError(response: String) {}
                override fun onRequestFinish() {
                    hideLoading()
                }
            })
    }


    override fun onDestroy() {
        // Teardown order: detach from the parent, stop loading and clear state, then destroy;
        // super.onDestroy runs last.
        // Held here: once removed from its parent, findViewById no longer finds it.
        val webView: WebView? = findViewById<WebView>(R.id.webView)
        if (webView != null) {
            // true also deletes the WebView's disk cache files, not just what is held in memory.
            webView.clearCache(true)
            val parent: ViewParent = webView.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(webView)
            }
            webView.stopLoading()
            webView.getSettings().setJavaScriptEnabled(false)
            webView.clearHistory()
            webView.clearView()
            webView.removeAllViews()
            webView.destroy()
        }
        super.onDestroy()
    }

    private class HelloWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }

    private class HelloWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }
    }
}
