/*
 * Shows one help article whose id arrives in the "helpId" intent extra. If the id is missing, it
 * shows a toast and closes. Otherwise it posts the token and id to the details URL, fills the
 * title and create_time views from the "data" object, and loads the "content" HTML, resized to
 * font size 14 by StringUtils, into a WebView. onDestroy detaches and tears down the WebView
 * before calling super.
 */
package com.wt.car.user.ui.act.user

import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.wt.car.user.R
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProAct
import com.wt.car.user.utils.StringUtils

import kotlinx.android.synthetic.main.act_user_help_details.*

import org.json.JSONObject

class HelpDetailsAct : ProAct() {
    override fun getLayoutId(): Int {
        return R.layout.act_user_help_details
    }

    override fun initView() {
        setTitle("帮助中心")
        initWebView()
    }

    override fun initData() {
        // -1 is the value getHelpId returns when no id was passed; the return stops the request
        // from being sent after finish().
        if (getHelpId() == -1) {
            showToast("帮助信息有误!")
            finish()
            return
        }
        showLoading("")
        loadHelpDetailsAction()
    }

    override fun initListener() {
    }

    private fun initWebView() {
        webView.settings.javaScriptEnabled = true //启用js
        webView.settings.setSupportZoom(false) //支持缩放手势true,false为禁止
        webView.settings.builtInZoomControls = false
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true //列表显示所有网页内容

        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        // Text zoom is fixed at 100 percent, so the font size set in the HTML is not scaled again
        // by the WebView.
        webView.settings.textZoom = 100
        webView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Once the page has loaded, measuring with UNSPECIFIED specs asks the WebView for
                // its natural content size.
                val width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                val height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                webView.measure(width, height)
            }
        })
    }

    /**
     * Returns -1 both when the intent has no extras and when the "helpId" key is missing.
     */
    fun getHelpId(): Int {
        val extras = intent.extras ?: return -1
        return extras.getInt("helpId", -1)
    }

    fun loadHelpDetailsAction() {
        val map = HashMap<String, String>()
        map["token"] = getToken()
        // Re-reads the same id that initData has already checked against -1.
        map["id"] = getHelpId().toString()
        onRequestAction(HttpUrls.OTHER_HELP_DETAILS_URL, getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val json = JSONObject(response)
                val jsonObject = json.optJSONObject("data")
                text_title.text = jsonObject.optString("title")
                text_time.text = jsonObject.optString("create_time")
                val data = StringUtils.getHtmlDataSetFontSize(jsonObject.optString("content"), 14)
                // Loading with a base URL instead of loadData lets relative references in the HTML
                // resolve against that base, and the text is declared as UTF-8.
                webView.loadDataWithBaseURL("http://webhost.net", data, "text/html", "UTF-8", null)
            }

            override fun onRequestError(response: String) {}
            override fun onRequestFinish() {}
        })
    }

    override fun onDestroy() {
        // The WebView is removed from its parent before destroy(), and loading is stopped and
        // history and cache cleared first, so its resources are released before the activity ends.
        if (webView != null) {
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
