/*
 * Loads the user's battery-swap data for the current store and shows the remaining swap count, a
 * QR code and a list of stores with navigation. initData shows a spinner and calls
 * onLoadReplaceBatteryAction. On success that call hands user_info to setUserInfo and fills
 * StoreAdapter from the store array. setUserInfo builds a QR code locally from the user's fields
 * plus a timestamp and restarts a ten-minute countdown on a TimingThread. The thread's onLoading
 * callback ticks countTime down, and at zero it stops the thread, shows the refresh button and
 * blurs mQrCodeBitmap. countTime, mTiming and mQrCodeBitmap are shared by these steps, and
 * onDestroy cancels requests and stops the thread.
 */
package com.wt.car.user.ui.act.battery

import android.graphics.Bitmap
import android.graphics.Color
import android.os.AsyncTask
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import cn.bingoogolapple.photopicker.widget.BGAImageView
import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.utils.thread.TimingThread
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.library.weight.font.RegularTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.car.user.R
import com.wt.car.user.app.AppManager
import com.wt.car.user.bean.StoreInfo
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProAct
import com.wt.car.user.utils.map.MapUtil
import com.wt.car.user.utils.recyclerview.LinearSpacingItemDecoration

import org.json.JSONObject

/**
 * <p>
 * 我的换电服务界面
 * <p>
 */
class MineReplaceBatteryAct : ProAct(), TimingThread.ITimingThreadListener {
    /**
     * Created on the first successful load and reused by later loads; set back to null in
     * onDestroy.
     */
    var mTiming: TimingThread? = null
    /**
     * Seconds left before the current QR code expires. It is reset to 600 when a new code is
     * shown, when it expires and in onDestroy.
     */
    var countTime: Int = 10 * 60//倒计时秒

    override fun getLayoutId(): Int {
        return R.layout.act_mine_replace_battery
    }

    override fun initView() {
        showDarkMode()
        // Pads the title bar by the status bar height so the bar's content starts below the status
        // bar.
        findViewById<LinearLayout>(R.id.titlebar_layout).setPadding(0, getStatusBarHeight(), 0, 0)

        initRefreshLayout()
        initRecyclerView()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.img_refresh).setOnClickListener {
            // Reloads everything: counts, QR code, countdown and store list.
            onLoadReplaceBatteryAction()
        }

        findViewById<RegularTextView>(R.id.text_record).setOnClickListener {
            onIntent(BuyRecordAct::class.java)
        }
    }

    override fun initData() {
        // The store name comes from AppManager's stored store info, not from the response.
        findViewById<RegularTextView>(R.id.text_store_name).text =
            "${AppManager.getInstance().getStoreInfo().name}剩余换电次数"

        showLoading("")

        onLoadReplaceBatteryAction()
    }

    fun initRefreshLayout() {
        // Hidden until setUserInfo makes it visible after the first successful load, or a failed
        // load shows it to try again.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.GONE
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .setOnRefreshListener {
                onLoadReplaceBatteryAction()
            }
    }

    var mStoreAdapter: StoreAdapter? = null
    fun initRecyclerView() {
        // The empty view stays hidden until a load returns no stores.
        findViewById<LinearLayout>(R.id.base_empty_layout).setBackgroundColor(Color.parseColor("#F2F2F2"))
        findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
        findViewById<MediumTextView>(R.id.base_empty_text).text = "暂无可换电门店"

        // Converted to pixels; the horizontal value is passed twice and then the vertical value
        // twice.
        var leftRight = AppManager.dp2px(14.5f)
        var topBottom = AppManager.dp2px(13.5f)

        findViewById<RecyclerView>(R.id.recyclerView)
            .addItemDecoration(
                LinearSpacingItemDecoration(
                    leftRight,
                    leftRight,
                    topBottom,
                    topBottom
                )
            )
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(getContext())
        mStoreAdapter = StoreAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mStoreAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()

        mStoreAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, view: View, position: Int) {
                // position indexes the adapter's current data, which each load replaces through
                // setData.
                var item: StoreInfo = mStoreAdapter!!.data[position]
                when (view.id) {
                    // Only the navigation icon is handled here. A missing map app ends the click
                    // with a toast before any coordinates are used.
                    R.id.img_navigation -> {
                        var lon = item.lon.toDouble()
                        var lat = item.lat.toDouble()
                        if (!MapUtil.isGdMapInstalled()) {
                            showToast("未安装高德地图！")
                            return
                        }
                        // The destination is passed as latitude then longitude, the reverse of the
                        // order the two values were read in.
                        MapUtil.openGaoDeNavi(
                            getContext(),
                            0.0,
                            0.0,
                            "",
                            lat,
                            lon,
                            ""
                        )
                    }
                }
            }
        })
    }


    /**
     * 设置用户信息
     * @param userObj JSONObject
     */
    fun setUserInfo(userObj: JSONObject) {
        //渲染界面
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.VISIBLE
        // optString gives an empty string when the key is absent, so the count shows blank rather
        // than failing.
        findViewById<BoldTextView>(R.id.text_num).text = userObj.optString("num")
        //加载二维码
        ImageUtil.getInstance()
            .loadImage(
                getContext(),
                findViewById<BGAImageView>(R.id.img_qrcode),
                userObj.optString("qrcode_url")
            )

        // The code's content is a JSON object with the user's id, name and mobile, plus the
        // current time in milliseconds. Because of the timestamp, each load yields a different
        // code.
        var obj: JSONObject = JSONObject()
        obj.put("user_id", userObj.optString("id"))
        obj.put("really_name", userObj.optString("really_name"))
        obj.put("mobile", userObj.optString("mobile"))
        obj.put("timeStamp", (System.currentTimeMillis()))
        // Base64.DEFAULT adds line breaks to the encoded text, and those breaks become part of the
        // QR content.
        val qrCodeContent = Base64.encodeToString(
            obj.toString().toByteArray(),
            Base64.DEFAULT
        )

        //生成二维码
        object : AsyncTask<Void, Void, Bitmap>() {
            // Runs off the main thread; the 183dp size is converted to pixels for this device.
            override fun doInBackground(vararg params: Void): Bitmap? {
                return QRCodeEncoder.syncEncodeQRCode(
                    qrCodeContent,
                    BGAQRCodeUtil.dp2px(this@MineReplaceBatteryAct, 183f),
                    Color.BLACK
                )
            }

            // Runs on the main thread. mQrCodeBitmap is only replaced when encoding succeeds, so
            // after a failure it still holds the previous code, or null.
            override fun onPostExecute(bitmap: Bitmap?) {
                if (bitmap != null) {
                    mQrCodeBitmap = bitmap
                    // Ends the server image's load, which would otherwise replace this code when it
                    // comes later.
                    Glide.with(this@MineReplaceBatteryAct).clear(findViewById<BGAImageView>(R.id.img_qrcode))
                    findViewById<BGAImageView>(R.id.img_qrcode).setImageBitmap(bitmap)
                } else {
                    showToast("生成二维码失败")
                }
            }
        }.execute()


        //开启十分钟倒计时（每个新二维码都从十分钟开始）
        countTime = 10 * 60
        // The listener is this activity, so every tick arrives in onLoading.
        if (mTiming == null) {
            mTiming = TimingThread()
            mTiming!!.setThreadDelayMillis(1000)
            mTiming!!.setLoadListener(this)
        }
        // Called on every successful load. The countdown was reset just above, so each new code
        // gets the full ten minutes.
        mTiming!!.startThread()
    }

    /**
     * 获取我的换电服务
     */
    private fun onLoadReplaceBatteryAction() {
        // The refresh button stays hidden from the start of a load until the countdown reaches
        // zero, so a manual refresh is only offered once the code has expired or the load failed.
        findViewById<ImageView>(R.id.img_refresh).visibility = View.GONE

        // Sent as the request body together with the current token and store id.
        var map = HashMap<String, String>()
        map["token"] = getToken()
        map["store_id"] = getStoreId().toString()
        // Set when the swap data arrives.
        var loaded = false
        onRequestAction(
            HttpUrls.REPLACE_BATTERY_MINRE_URL,
            getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    loaded = true
                    // The response wraps everything in data: user_info feeds setUserInfo, and
                    // store is a JSON array of stores.
                    var obj = JSONObject(response).optJSONObject("data")
                    var userObj = obj.optJSONObject("user_info")

                    // Runs before the store list is parsed, so the QR code and countdown start
                    // even when the store list is empty.
                    setUserInfo(userObj)

                    // optString returns "" when store is missing, and Gson returns null for empty
                    // input. That case falls through to the empty list below.
                    var list: MutableList<StoreInfo>? = Gson().fromJson<MutableList<StoreInfo>>(
                        obj.optString("store"),
                        object : TypeToken<MutableList<StoreInfo>>() {}.type
                    )
                    if (null == list) {
                        list = ArrayList<StoreInfo>()
                    }

                    mStoreAdapter!!.setData(list)

                    // An empty result clears the adapter and swaps the list for the empty view;
                    // otherwise the list is shown and the empty view hidden.
                    if (mStoreAdapter!!.data.size == 0) {
                        mStoreAdapter!!.clear()
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
                    } else {
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
                    }
                }

                // Errors need nothing here because onRequestFinish checks loaded and shows the
                // retry controls.
                override fun onRequestError(response: String) {

                }

                override fun onRequestFinish() {
                    // Runs after success or error, so the first-load spinner and the
                    // pull-to-refresh indicator always end. The list is one page, so load-more is
                    // closed as well. A failed load shows the refresh button, and the layout that
                    // holds it, so the user can try again.
                    if (!loaded) {
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.img_refresh).visibility = View.VISIBLE
                    }
                    hideLoading()
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                        .finishLoadMoreWithNoMoreData()
                }
            })
    }


    /**
     * 倒计时
     */
    override fun onLoading() {
        // Ticks arrive about once every 1000 ms, as set in setUserInfo.
        HHLog.e("我的换电服务倒计时>>>>>>>>" + countTime)
        // The value is decremented before the check. Starting from 600, the first tick logs 600
        // and the 600th tick brings it to 0, about ten minutes after the code appeared.
        countTime--
        if (countTime == 0) {
            countTime = 10 * 60//倒计时秒
            // The thread stays stopped until the next successful load calls startThread again.
            mTiming!!.stopThread()
            findViewById<ImageView>(R.id.img_refresh).visibility = View.VISIBLE
            //对当前二维码做点模糊处理
            ImageUtil.getInstance()
                .loadBlurImage(
                    getContext(),
                    findViewById<BGAImageView>(R.id.img_qrcode),
                    mQrCodeBitmap,
                    R.mipmap.ic_launcher,
                    8
                )
        }
    }

    /**
     * The last bitmap encoded by setUserInfo, kept so onLoading can blur it when the countdown
     * ends.
     */
    var mQrCodeBitmap: Bitmap? = null

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending requests and stops the timer, so no load result or tick reaches this
        // screen after it is destroyed.
        onCancelRequest()
        if (mTiming != null) {
            countTime = 10 * 60//倒计时秒
            mTiming!!.stopThread()
            mTiming = null
        }

    }

    /**
     * One row per store, with its icon, name, small_ad text and address. Clicks on itemLayout and
     * img_navigation are reported to the listener set in initRecyclerView.
     */
    class StoreAdapter(recyclerView: RecyclerView) :
        BGARecyclerViewAdapter<StoreInfo>(recyclerView, R.layout.item_store_battery) {

        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.itemLayout)
            helper.setItemChildClickListener(R.id.img_navigation)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: StoreInfo) {
            val imgView = helper.getImageView(R.id.imgView)
            // The icon is loaded from model.icon each time the row is bound, including when a
            // recycled row is reused for another store.
            ImageUtil.getInstance().loadImage(mContext, imgView, model.icon)
            helper.setText(R.id.text_store_name, model.name)
            helper.setText(R.id.text_area, model.small_ad)
            helper.setText(R.id.text_address, model.address)
        }
    }

}
