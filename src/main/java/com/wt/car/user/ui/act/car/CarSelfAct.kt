/*
 * Shows the user's cars in a pull-to-refresh list and lets the user add, edit or delete them.
 * initView prepares the refresh layout and the RecyclerView with its CarMineAdapter. initData then
 * loads the customer details, whose car_list fills the adapter and decides whether the list or the
 * empty layout is shown. Adding and editing open CarSelfAddAct with request code 8888, and a
 * returned result code 9999 triggers a reload. Deleting asks for confirmation first, then sends
 * the car id and removes the row locally once the request succeeds.
 */
package com.wt.car.user.ui.act.car

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.weight.font.MediumTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wt.car.user.R
import com.wt.car.user.app.AppManager
import com.wt.car.user.bean.SelfCarInfo
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProAct
import com.wt.car.user.ui.adapter.car.CarMineAdapter
import com.wt.car.user.utils.dialog.TipsDialogNew
import com.wt.car.user.utils.recyclerview.LinearSpacingItemDecoration

import org.json.JSONObject

class CarSelfAct : ProAct() {

    override fun getLayoutId(): Int {
        return R.layout.include_recyclerview_list
    }

    override fun initView() {
        setTitle("我的爱车")
        setRightTextView("添加车辆")
        setRightTextColor(Color.parseColor("#D91E29"))
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initListener() {
        toolbarRightText.setOnClickListener {
            // Request code 8888 is matched in onActivityResult; unlike the edit path, no bundle
            // and so no carId is passed.
            onIntentForResult(CarSelfAddAct::class.java, null, 8888)
        }
    }

    override fun initData() {
        // This loading indicator is hidden in the details request's onRequestFinish; the
        // pull-to-refresh path calls the same loader without showing it.
        showLoading("")
        loadCustomerDetailsAction()
    }

    /**
     * Set in initRecyclerView; every request and click callback dereferences it with !!, so it
     * must be created before any of them runs.
     */
    var mCarAdapter: CarMineAdapter? = null

    /**
     * 设置下拉刷新
     */
    fun initRefreshLayout() {
        val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        smartRefreshLayout.setOnRefreshListener {
            //下拉刷新
            loadCustomerDetailsAction()
        }
    }

    fun initRecyclerView() {
        // The empty layout starts hidden and is shown only when a load or a delete leaves the
        // adapter with no items.
        findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
        findViewById<MediumTextView>(R.id.base_empty_text).text = "暂无车辆信息"
        val dp15 = AppManager.dp2px(15F)
        val dp10 = AppManager.dp2px(10F)
        findViewById<RecyclerView>(R.id.recyclerView)
            .addItemDecoration(
                LinearSpacingItemDecoration(
                    dp15,
                    dp15,
                    dp10,
                    dp10
                )
            )
        findViewById<RecyclerView>(R.id.recyclerView)
            .layoutManager = LinearLayoutManager(this@CarSelfAct.context)
        // The adapter is built around the same RecyclerView it is then attached to.
        mCarAdapter = CarMineAdapter(findViewById(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mCarAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()

        mCarAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(
                parent: ViewGroup?,
                childView: View,
                position: Int
            ) {
                // position is the adapter index at the moment of the click; the edit path sends
                // this item's id as carId, while the delete path passes on the position itself.
                val carInfo = mCarAdapter!!.data[position] as SelfCarInfo
                if (childView.id == R.id.img_edit) {
                    //编辑车辆
                    val bundle = Bundle()
                    bundle.putInt("carId", carInfo.id)

                    onIntentForResult(
                        CarSelfAddAct::class.java,
                        bundle, 8888
                    )
                } else if (childView.id == R.id.btn_del) {
                    //删除车辆
                    val tipsDialogNew = TipsDialogNew(
                        this@CarSelfAct.context,
                        object : TipsDialogNew.OnClick {
                            override fun click(v: View?) {
                                // Only the confirm button starts the deletion; any other view
                                // reported by the dialog does nothing here.
                                when (v!!.id) {
                                    R.id.tv_confirm -> {
                                        //确认删除车辆
                                        deleteCarAction(position)
                                    }
                                }
                            }
                        })
                    tipsDialogNew.show()
                    tipsDialogNew.setTipsTitle("删除提示")
                    tipsDialogNew.setTips("是否确定删除？")
                    tipsDialogNew.setCancelText("暂不删除")
                    tipsDialogNew.setConfirmText("立即删除")
                }
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A reload happens only for request 8888 coming back with result 9999; any other result
        // leaves the list as it is.
        if (requestCode == 8888 && resultCode == 9999) {
            showLoading("")
            loadCustomerDetailsAction()
        }
    }

    /**
     * 加载用户详情
     */
    fun loadCustomerDetailsAction() {
        val dataMap = HashMap<String, String>()
        // The token is the only field sent; the cars come back inside the customer details.
        dataMap["token"] = getToken()
        onRequestAction(
            HttpUrls.CUSTOMER_DETAILS_URL,
            getRequestBody(dataMap),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    val jsonObject = JSONObject(response)
                    val dataObject = jsonObject.optJSONObject("data")
                    // car_list is read as a JSON string and parsed by Gson into a list of
                    // SelfCarInfo.
                    val items = Gson().fromJson<List<SelfCarInfo>?>(
                        dataObject.optString("car_list"),
                        object : TypeToken<List<SelfCarInfo>?>() {}.type
                    )
                    // A null parse result becomes an empty list, so the empty-layout branch below
                    // also covers a response with no cars.
                    val list: List<SelfCarInfo> = items ?: ArrayList()
                    mCarAdapter!!.setData(list)
                    // For example, 0 cars clears the adapter, hides the list and shows the empty
                    // layout, while 3 cars show the list and hide the empty layout.
                    if (mCarAdapter!!.data.size == 0) {
                        mCarAdapter!!.clear()
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.base_empty_layout).visibility =
                            View.VISIBLE
                    } else {
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
                    }
                }

                override fun onRequestFinish() {
                    hideLoading()
                    // Runs after success and after error alike, so both the pull-to-refresh header
                    // and the loading indicator are always closed.
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                }

                override fun onRequestError(response: String?) {
                }

            })
    }

    /**
     * 删除车辆
     */
    fun deleteCarAction(position: Int) {
        showLoading("")
        val dataMap = HashMap<String, String>()
        dataMap["token"] = getToken()
        // The id is read from the adapter item at the clicked position and sent as a string
        // together with the token.
        dataMap["id"] = (mCarAdapter!!.getItem(position) as SelfCarInfo).id.toString()
        onRequestAction(
            HttpUrls.CAR_DELETE_URL,
            getRequestBody(dataMap),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    showToast(msg)
                    // The row is removed locally instead of reloading the list; for example,
                    // deleting the only car at position 0 leaves a size of 0, which triggers the
                    // check below.
                    mCarAdapter!!.removeItem(position)
                    // With the last car gone the empty layout takes the list's place.
                    if (mCarAdapter!!.data.size == 0) {
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
                    }
                }

                override fun onRequestFinish() {
                    // There is no refresh to finish here, only the loading indicator shown at the
                    // start of this method.
                    hideLoading()
                }

                override fun onRequestError(response: String?) {
                }

            })
    }

}
