/*
 * A form screen for adding or editing a car, with its model, price, store, purchase date and type
 * 2 or 3, plus a list of per-part period rows. initData selects type 2 and, when the intent
 * carries a nonzero carId, loads the saved car into the fields and rows. Choosing a purchase date,
 * or switching type once a date exists, fetches a new row list for that date and type. Row pickers
 * write their choice into the adapter's row objects, and submit turns the fields and those rows
 * into one form map.
 */
package com.wt.car.user.ui.act.car

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.contrarywind.interfaces.IPickerViewData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.car.user.R
import com.wt.car.user.bean.CarDurationInfo
import com.wt.car.user.bean.SelfCarInfo
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProAct
import com.wt.car.user.ui.adapter.car.CarDurationAdapter
import kotlinx.android.synthetic.main.act_car_self_add.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.json.JSONObject

class CarSelfAddAct : ProAct() {

    /**
     * 车辆类型
     */
    var mCarType = 2
    /**
     * Created in initRecyclerView, which initView calls. Every later use dereferences it with !!,
     * so that setup has to happen before any load, picker or submit reaches it.
     */
    var mCarDurationAdapter: CarDurationAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.act_car_self_add
    }

    override fun initView() {
        setTitle("添加车辆")
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        initRecyclerView()
    }

    override fun initListener() {
        // Each of the three text inputs switches the window to pan mode when it gains focus. The
        // mode is never set back when focus is lost.
        edit_model.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            }
        }
        text_price.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            }
        }
        edit_store.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            }
        }
        // Tapping a type row stores the type and calls onCheckCarType. That call also refetches
        // the period rows when a purchase date is already filled in.
        two_layout.setOnClickListener {
            mCarType = 2
            onCheckCarType()
        }
        three_layout.setOnClickListener {
            mCarType = 3
            onCheckCarType()
        }
        text_date.setOnClickListener { showBuyDateDialog() }
        btn_add.setOnClickListener {
            // Checks run in a fixed order: model, price, store, then date. The first empty one
            // shows its toast and stops, and nothing is sent.
            if (getEditModel().isEmpty()) {
                showToast("请输入品牌型号")
                return@setOnClickListener
            }
            if (getEditPeice().isEmpty()) {
                showToast("请输入购买价格")
                return@setOnClickListener
            }
            if (getStoreName().isEmpty()) {
                showToast("请输入门店")
                return@setOnClickListener
            }
            if (getBuyDate().isEmpty()) {
                showToast("请选择购买日期")
                return@setOnClickListener
            }
            onSubmitAction()
        }
    }

    override fun initData() {
        // This starts on type 2. While the date field is empty, onCheckCarType only updates the
        // two selection images and sends no request.
        mCarType = 2
        onCheckCarType()
        if (getCarId() != 0) {
            loadCarDetailsAction()
        }
    }

    fun initRecyclerView() {
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        mCarDurationAdapter = CarDurationAdapter(recyclerView)
        recyclerView.adapter = mCarDurationAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Routes taps by child view id: text_length opens the period picker and text_up_time opens
        // the replacement-date picker, each for the tapped row. Any other id is ignored.
        mCarDurationAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(
                parent: ViewGroup?,
                childView: View?,
                position: Int
            ) {
                when (childView!!.id) {
                    R.id.text_length -> {
                        showUsePeriodDialog(position)
                    }
                    R.id.text_up_time -> {
                        showReplacDateDialog(position)
                    }
                }
            }
        })
    }

    fun getCarId(): Int {
        // A missing bundle or missing key gives 0. Callers read 0 as a new car: no details are
        // loaded and no id is submitted.
        val bundle = intent.extras ?: return 0
        return bundle.getInt("carId", 0)
    }

    /**
     * Unlike price and store, the model text is not trimmed, so the emptiness check and the
     * submitted brand see any spaces as typed.
     */
    fun getEditModel(): String {
        return edit_model.text.toString()
    }

    fun getEditPeice(): String {
        return text_price.text.toString().trim()
    }

    fun getStoreName(): String {
        return edit_store.text.toString().trim()
    }

    fun getBuyDate(): String {
        return text_date.text.toString()
    }

    /**
     * 切换车辆类型
     */
    fun onCheckCarType() {
        if (mCarType == 2) {
            img_two.isSelected = true
            img_three.isSelected = false
        } else {
            img_two.isSelected = false
            img_three.isSelected = true
        }
        // The date acts as the gate for refetching. Without a purchase date, switching type
        // changes only the images.
        if (getBuyDate().isNotEmpty()) {
            loadCarDateAction()
        }
    }


    fun getTime(date: Date, pattern: String): String {
        // Uses the default locale. With the "yyyy-MM-dd" pattern passed in this file, it gives a
        // zero-padded year-month-day string.
        val format = SimpleDateFormat(pattern)
        return format.format(date)
    }

    /**
     * 选择时间对话框
     */
    fun showBuyDateDialog() {
        val startDate = Calendar.getInstance()
        startDate.set(1900, 1, 1, 0, 0, 0)
        // On confirm, the formatted date goes into text_date and the rows are refetched right away
        // for that date and the current mCarType.
        val pvTime = TimePickerBuilder(getContext(), OnTimeSelectListener { date, v ->
            val time = getTime(date, "yyyy-MM-dd")
            text_date.text = time
            loadCarDateAction()
        })
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .isDialog(true)
            .setSubmitColor(ContextCompat.getColor(getContext()!!, R.color.theme_color))
            .setCancelColor(ContextCompat.getColor(getContext()!!, R.color.hint_color))
            .setDividerColor(ContextCompat.getColor(getContext()!!, R.color.line))
            .setTextColorCenter(ContextCompat.getColor(getContext()!!, R.color.theme_color))
            .setDate(Calendar.getInstance())
            .setRangDate(startDate, Calendar.getInstance())
            .isAlphaGradient(true)
            .build()

        // The dialog exists only because isDialog(true) was set. The container is stretched full
        // width at the bottom, and the window gets a slide animation and a 0.3 dim.
        val mDialog = pvTime.dialog
        if (mDialog != null) {
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM)

            params.leftMargin = 0
            params.rightMargin = 0
            pvTime.dialogContainerLayout.layoutParams = params

            val dialogWindow = mDialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) // 修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM) // 改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f)
            }
        }
        pvTime.show()
    }

    /**
     * Wraps one option string so the options picker can show it through getPickerViewText. Only
     * time is set in this file.
     */
    class TimeResp : IPickerViewData {
        var id: Int = 0
        var time: String = ""
        override fun getPickerViewText(): String {
            return time
        }
    }

    /**
     * 选择替换期限
     */
    fun showUsePeriodDialog(position: Int) {
        // The row is held by reference. The selection callback changes it in place, so the new
        // month stays in the adapter data that onSubmitAction later reads.
        val item = mCarDurationAdapter!!.data[position]
        val options1Items = ArrayList<TimeResp>()

        val stringList = item.option
        for (i in 0 until stringList.size) {
            val timeResp = TimeResp()
            timeResp.time = stringList[i]
            options1Items.add(timeResp)
        }

        val pvOptions = OptionsPickerBuilder(
            getContext(),
            OnOptionsSelectListener { options1, option2, options3, v ->
                item.month = options1Items[options1].time
                mCarDurationAdapter!!.notifyItemChanged(position)
            })
            .setTitleText("使用期限")
            .setSubmitColor(ContextCompat.getColor(getContext()!!, R.color.theme_color))
            .setCancelColor(ContextCompat.getColor(getContext()!!, R.color.hint_color))
            .setDividerColor(ContextCompat.getColor(getContext()!!, R.color.line))
            .setTextColorCenter(ContextCompat.getColor(getContext()!!, R.color.theme_color))
            .setContentTextSize(20)
            .build<TimeResp>()

        pvOptions.setPicker(options1Items)
        pvOptions.show()
    }

    /**
     * 选择替换时间对话框
     */
    fun showReplacDateDialog(position: Int) {
        // Unlike the purchase picker, this one allows dates after today and always opens on today,
        // whatever up_time the row already has.
        val startDate = Calendar.getInstance()
        startDate.set(1900, 1, 1, 0, 0, 0)

        val endDate = Calendar.getInstance()
        endDate.set(2200, 1, 1, 0, 0, 0)

        val selectedDate = Calendar.getInstance()
        val pvTime = TimePickerBuilder(getContext(), OnTimeSelectListener { date, v ->
            val time = getTime(date, "yyyy-MM-dd")
            // The position is captured when the picker opens. Confirming writes up_time into
            // whatever row sits at that index in the current data.
            val info = mCarDurationAdapter!!.data[position]
            info.up_time = time
            mCarDurationAdapter!!.notifyItemChanged(position)
        })
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .isDialog(true)
            .setSubmitColor(ContextCompat.getColor(getContext()!!, R.color.theme_color))
            .setCancelColor(ContextCompat.getColor(getContext()!!, R.color.hint_color))
            .setDividerColor(ContextCompat.getColor(getContext()!!, R.color.line))
            .setTextColorCenter(ContextCompat.getColor(getContext()!!, R.color.theme_color))
            .setDate(selectedDate)
            .setRangDate(startDate, endDate)
            .isAlphaGradient(true)
            .build()

        val mDialog = pvTime.dialog
        if (mDialog != null) {
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM)

            params.leftMargin = 0
            params.rightMargin = 0
            // Same bottom-sheet layout, animation and dim as the purchase date picker.
            pvTime.dialogContainerLayout.layoutParams = params

            val dialogWindow = mDialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) // 修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM) // 改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f)
            }
        }
        pvTime.show()
    }

    /**
     * 车辆详情
     */
    fun loadCarDetailsAction() {
        showLoading("")
        val map = HashMap<String, String>()
        map["token"] = getToken()
        map["id"] = getCarId().toString()
        onRequestAction(HttpUrls.CUSTOMER_CAR_DETAILS_URL, getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    val jsonObject = JSONObject(response)
                    // Only the "data" field of the response is deserialized; any other fields are
                    // ignored here.
                    val result = jsonObject.optString("data")

                    val info = Gson().fromJson(result, SelfCarInfo::class.java)
                    edit_model.setText(info.brand)
                    text_price.setText(info.price)
                    mCarType = info.car_type
                    // This runs before text_date is filled in just below. On a first load the date
                    // is still empty, so no period refetch replaces the saved rows. Moving the
                    // date assignment above this call would start that refetch.
                    onCheckCarType()
                    edit_store.setText(info.store_name)
                    text_date.text = info.car_time
                    // The saved rows go straight into the adapter and are not fetched again for
                    // this date and type.
                    mCarDurationAdapter!!.setData(info.up_time_array)
                }

                override fun onRequestError(response: String) {
                }

                override fun onRequestFinish() {
                }
            })
    }

    /**
     * 更新车辆周期
     */
    fun loadCarDateAction() {
        showLoading("")
        val map = HashMap<String, String>()
        map["token"] = getToken()
        // The server builds the row list from the purchase date and the type alone; no car id is
        // sent.
        map["car_time"] = getBuyDate()
        map["car_type"] = mCarType.toString()
        onRequestAction(HttpUrls.STORE_BUY_CAR_DATE_URL, getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    val jsonObject = JSONObject(response)
                    val result = jsonObject.optString("data")
                    // A TypeToken keeps the List element type for Gson. A null result becomes an
                    // empty list, so the adapter is cleared rather than left with the old rows.
                    val type = object : TypeToken<List<CarDurationInfo>>() {}.type
                    var list = Gson().fromJson<List<CarDurationInfo>>(result, type)
                    if (list == null) {
                        list = ArrayList()
                    }
                    mCarDurationAdapter!!.setData(list)
                }

                override fun onRequestError(response: String) {
                }

                override fun onRequestFinish() {
                }
            })
    }

    /**
     * 添加车辆
     */
    fun onSubmitAction() {
        showLoading("")
        val map = HashMap<String, String>()
        map["token"] = getToken()
        map["brand"] = getEditModel()
        map["price"] = getEditPeice()
        map["store_name"] = getStoreName()
        map["car_time"] = getBuyDate()
        map["car_type"] = mCarType.toString()
        // Rows turn into numbered keys whose start depends on the type. For type 2, rows 0 and 1
        // become parts1_* and parts2_*. For type 3, the same rows become parts2_* and parts3_*.
        if (mCarDurationAdapter!!.data.size > 0) {
            for (index in 0 until mCarDurationAdapter!!.data.size) {
                val info = mCarDurationAdapter!!.data[index]
                if (mCarType == 2) {
                    map["parts${index + 1}_use_time"] = info.month
                    map["parts${index + 1}_up_time"] = info.up_time
                } else {
                    map["parts${index + 2}_use_time"] = info.month
                    map["parts${index + 2}_up_time"] = info.up_time
                }
            }
        }

        // Only an edit, with a nonzero carId, adds id to the request; a new car sends none.
        if (getCarId() != 0) {
            map["id"] = getCarId().toString()
        }
        onRequestAction(HttpUrls.STORE_ADD_CAR_URL, getRequestBody(map),
            object : IRequestCallback {
                // Every success callback hides the loader and shows the server message. Only code
                // 200 sets result 9999 and closes the screen; any other code leaves the form open
                // with its entries kept.
                override fun onRequestSuccess(msg: String, response: String) {
                    hideLoading()
                    showToast(msg)
                    val jsonObject = JSONObject(response)

                    val code = jsonObject.optInt("code")
                    if (code == 200) {
                        setResult(9999)
                        finish()
                    }
                }

                override fun onRequestError(response: String) {
                }

                override fun onRequestFinish() {
                }
            })
    }
}
