/*
 * Shows the signed-in user's profile and lets the user edit the avatar, nickname, birthday and
 * city. The profile is fetched on start and on pull-to-refresh, then written into the views by
 * setUserInfo. Each edit path stores its value in one of the pending fields mHeaderId, mNickName,
 * mBirthday or mCityId and then calls onEditUserInfoAction. That call sends every pending value
 * that is set, clears them all on success and reloads the profile. Changing the avatar needs
 * camera and storage permissions, goes through the photo picker's activity result, and uploads the
 * image to get the id the save sends.
 */
package com.wt.car.user.ui.act.user

import android.Manifest
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.dialog.PhotoDialog
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.log.HHLog
import com.wt.car.user.R
import com.wt.car.user.bean.AddressInfoPO
import com.wt.car.user.bean.PCACodePO
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.BaseSDPath
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProAct
import com.wt.car.user.utils.bga.BGAPhotoPickerActivity
import com.wt.car.user.utils.dialog.UserNickNameDialog

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.act_user_info.*

import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements PhotoDialog.OnClick so the camera and album buttons of the avatar dialog report back
 * through click.
 */
class UserInfoAct  :ProAct() ,PhotoDialog.OnClick{

    /**
     * Created on the first avatar tap and reused on later taps.
     */
    var mPhotoDialog: PhotoDialog? = null
    /**
     * Holds the last profile JSON passed to setUserInfo.
     */
    var mUserInfo :JSONObject ?= null
    /**
     * All three must be held before the photo dialog opens; the same array is checked on tap and
     * again in onPermissionsGranted.
     */
    private val permissionsGroup = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)

    override fun getLayoutId(): Int {
        return R.layout.act_user_info
    }

    override fun initView() {
        setTitle("设置")
        initRefreshLayout()
    }

    override fun initListener() {
        text_name.setOnClickListener {
            // The callback stores the name as pending and saves at once; the name label changes
            // only through the reload after a successful save.
            val dialog=UserNickNameDialog(getContext(),object :UserNickNameDialog.OnClick{
                override fun click(nickName: String) {
                    mNickName =nickName
                    onEditUserInfoAction()
                }

            })
            dialog.show()
            dialog.setShowTitle("更改昵称")
            // Prefills the edit box only when a name exists, so an empty label leaves just the
            // hint.
            if(text_name.text.toString().isNotEmpty()){
                dialog.setShowEditText(text_name.text.toString())
            }
            dialog.setShowEditHint("请输入昵称")
        }

        header_layout.setOnClickListener{
            // With every permission held the dialog opens directly; otherwise request code 6666 is
            // used and onPermissionsGranted or onPermissionsDenied carries on.
            if (hasPermissions(*permissionsGroup)) {
                showCheckHeaderDialog()
            } else {
                EasyPermissions.requestPermissions(this,"申请打开相机权限",6666,*permissionsGroup)
            }
        }

        text_birthday.setOnClickListener{
            showBirthdayDialog()
        }
        text_city.setOnClickListener{
            // An empty province list means the zone list is not loaded yet; getZoneListAction
            // opens the picker itself once its request succeeds.
            if(provinceItems.size==0){
                getZoneListAction()
            }else{
                showOptionsDialog(provinceItems,cityItems)
            }
        }
        text_account.setOnClickListener {
            onIntent(UserAccountAct::class.java)
        }
    }

    /**
     * This loading indicator is hidden in onLoadUserInfoAction's finish callback.
     */
    override fun initData() {
        showLoading("")
        onLoadUserInfoAction()
    }


    /**
     * 初始化刷新控件
     */
    fun initRefreshLayout() {
        // A pull reloads the profile, and that request's finish callback ends the refresh
        // animation.
        refreshLayout.setOnRefreshListener {
            onLoadUserInfoAction()
        }
    }

    fun showCheckHeaderDialog(){
        if(mPhotoDialog==null){
            mPhotoDialog= PhotoDialog(getContext(),this)
            mPhotoDialog?.setCanceledOnTouchOutside(true)
        }
        mPhotoDialog?.show()
    }
    /**
     * Both buttons close the dialog and open the picker for one photo with request code 9999,
     * which onActivityResult handles. Only the camera button sets takePhotoAction. Both give the
     * same folder for new shots.
     */
    override fun click(v: View?) {
       if(v!!.id== R.id.text_camera){
           mPhotoDialog?.dismiss()
           val picDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
           // 拍照后照片的存放目录
           startActivityForResult(
               BGAPhotoPickerActivity.IntentBuilder(getContext())
                   .cameraFileDir(
                       picDir
                   ) // 拍照后照片的存放目录
                   .maxChooseCount(1) // 图片选择张数的最大值
                   .selectedPhotos(null) // 当前已选中的图片路径集合
                   .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                   .takePhotoAction(true)
                   .build(),
               9999
           )
       }else if(v.id== R.id.text_photo){
           mPhotoDialog?.dismiss()
           val picDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
           // 拍照后照片的存放目录
           startActivityForResult(
               BGAPhotoPickerActivity.IntentBuilder(getContext())
                   .cameraFileDir(
                       picDir
                   ) // 拍照后照片的存放目录
                   .maxChooseCount(1) // 图片选择张数的最大值
                   .selectedPhotos(null) // 当前已选中的图片路径集合
                   .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                   .build(),
               9999
           )
       }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsDenied(requestCode, perms)
        // Shown for any denial, including a refused storage permission, because all three
        // permissions are requested together.
        showToast("请同意相机权限")
    }

    /**
     * This opens the photo dialog once all the permissions it needs are held, whatever the
     * request code.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)
        if (hasPermissions(*permissionsGroup)) {
            showCheckHeaderDialog()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without a result Intent there is no photo list to read, so nothing changes.
        if(data==null){
            return
        }
        if(requestCode==9999){
            // Each returned path is shown in the avatar view at once, before its upload completes,
            // and is then uploaded.
            val selectedPhotos = BGAPhotoPickerActivity.getSelectedPhotos(data)
            if(selectedPhotos.size>0){
                for (item in selectedPhotos){
                    ImageUtil.getInstance()
                            .loadImage(getContext(),img_header,item);
                    onUploadHeaderAction(item)
                }
            }
        }
    }

    /**
     * Pending edits. An empty string or -1 means unchanged, and onEditUserInfoAction sends only
     * fields that differ from these values.
     */
    var mHeaderId ="";
    var mNickName ="";
    var mBirthday ="";
    var mCityId =-1;
    private fun showBirthdayDialog(){
        //时间选择器
        val startDate = Calendar.getInstance()
        val calendar = Calendar.getInstance()
        // Calendar.set(year, month, date, hour, minute, second) counts months from zero, so the
        // earliest selectable date is 1 February 1900 at 00:00:00.
        calendar[1900, 1, 1, 0, 0] = 0
        // The upper bound is now, so no future birthday can be picked.
        val endDate = Calendar.getInstance()
        //时间选择器
        val pvTime: TimePickerView = TimePickerBuilder(getContext(),
                OnTimeSelectListener { date, v ->
                    val time: String = getTime(date,"yyyy-MM-dd")
                    text_birthday.setText(time)
                    mBirthday =time;
                    onEditUserInfoAction()
                })
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .isDialog(true)
                .setSubmitColor(ContextCompat.getColor(getContext(),R.color.theme_color))
                .setCancelColor(ContextCompat.getColor(getContext(),R.color.hint_color))
                .setDividerColor(ContextCompat.getColor(getContext(),R.color.line))
                .setTextColorCenter(ContextCompat.getColor(getContext(),R.color.theme_color))
                .setDate(startDate)
                .setRangDate(calendar, endDate)
                .isAlphaGradient(true).build()
        // In dialog mode the picker lives in a Dialog; its content is stretched to full width and
        // anchored to the bottom of the screen with a light dim.
        val mDialog = pvTime.dialog
        if (mDialog != null) {
            val params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM
            )

            params.leftMargin = 0
            params.rightMargin = 0
            pvTime.dialogContainerLayout.layoutParams = params
            val dialogWindow = mDialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f)
            }
        }
        pvTime.show()
    }

    private fun getTime(date: Date,pattern :String): String {
        // Formats with the device's default locale.
        val format = SimpleDateFormat(pattern)
        return format.format(date)
    }

    /**
     * Cached zone data in which cityItems[i] holds the cities of provinceItems[i], so both lists
     * must grow together. getZoneListAction fills them.
     */
    var provinceItems :MutableList<AddressInfoPO> = ArrayList()
    var cityItems :MutableList<MutableList<AddressInfoPO>> = ArrayList()
    private fun showOptionsDialog(provinceItems :List<AddressInfoPO>,
                                  cityItems :List<List<AddressInfoPO>>){

        val pvOptions: OptionsPickerView<AddressInfoPO> = OptionsPickerBuilder(getContext(),
                OnOptionsSelectListener { options1, option2, options3, v ->
                    //返回的分别是三个级别的选中位置
                    if(cityItems[options1].size>0){
                        mCityId = cityItems[options1][option2].id;
                        text_city.setText(cityItems[options1][option2].title)
                        onEditUserInfoAction()
                    }
                })
                .setTitleText("城市选择")
                .setSubmitColor(ContextCompat.getColor(getContext(),R.color.theme_color))
                .setCancelColor(ContextCompat.getColor(getContext(),R.color.hint_color))
                .setDividerColor(ContextCompat.getColor(getContext(),R.color.line))
                .setTextColorCenter(ContextCompat.getColor(getContext(),R.color.theme_color))
                .setContentTextSize(20)
                .build<AddressInfoPO>()
        // Only two levels are passed, so options3 plays no part in the selection.
        pvOptions.setPicker(provinceItems, cityItems)
        pvOptions.show()
    }

    /**
     * optString returns an empty string for a missing key, so absent fields blank their labels
     * instead of failing.
     */
    fun setUserInfo(userInfo :JSONObject){
        mUserInfo =userInfo
        ImageUtil.getInstance()
               .loadImage(getContext(),img_header,userInfo.optString("head_icon_url"));
        text_name.setText(userInfo.optString("username"))
        text_birthday.setText(userInfo.optString("birthday"))
        text_city.setText(userInfo.optString("city"))
    }


    /**
     * 加载用户信息
     */
    private fun onLoadUserInfoAction() {
        val requestParameters = HashMap<String, String>()
        // The store id is sent as text because every request parameter is a string.
        requestParameters["token"] = getToken()
        requestParameters["store_id"] = getStoreId().toString()
        onRequestAction(HttpUrls.USER_INFO_URL, getRequestBody(requestParameters),
                object : IRequestCallback {
                    override fun onRequestSuccess(msg: String, response: String) {
                        val responseJson = JSONObject(response)
                        // The profile sits under data.userinfo in the response.
                        val json = responseJson.optJSONObject("data").optJSONObject("userinfo")
                        setUserInfo(json)
                    }

                    override fun onRequestError(response: String) {

                    }

                    override fun onRequestFinish() {
                        hideLoading()
                        // Both refresh states close whether the request succeeded or failed, and
                        // load-more is marked as having no more data.
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    }
                })
    }

    /**
     * 获取城市列表
     */
    private fun getZoneListAction() {
        showLoading("")
        val requestParameters = HashMap<String, String>()
        requestParameters["token"] = getToken()
        onRequestAction(HttpUrls.ZONE_LIST_URL, getRequestBody(requestParameters), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val responseJson = JSONObject(response)
                // The data is a three-level tree: each province's son_list holds cities, and each
                // city's son_list holds areas.
                var pcaCodePOList: List<PCACodePO> = Gson().fromJson(
                    responseJson.getString("data"),
                    object : TypeToken<List<PCACodePO?>?>() {}.type
                )
                for (areaPO in pcaCodePOList) {
                    val mSubItems: MutableList<AddressInfoPO> = ArrayList()
                    val mOptionsItems: MutableList<List<AddressInfoPO>> = ArrayList()
                    for (citesPO in areaPO.son_list) {
                        // Each city is copied into a new AddressInfoPO carrying id, title and szm,
                        // and collected under its province.
                        mSubItems.add(AddressInfoPO(citesPO.id, citesPO.title, citesPO.szm))
                        val areaPOList: MutableList<AddressInfoPO> = ArrayList()
                        for (areaItem in citesPO.son_list) {
                            areaPOList.add(areaItem)
                        }
                        mOptionsItems.add(areaPOList)
                    }
                    // A province and its city list are appended in the same step, which keeps the
                    // two lists' indexes aligned for the picker.
                    provinceItems.add(AddressInfoPO(areaPO.id, areaPO.title, areaPO.szm))
                    cityItems.add(mSubItems)
                }
                // Opens the picker as soon as the data arrives, so the first tap needs no second
                // tap.
                showOptionsDialog(provinceItems,cityItems)
            }

            override fun onRequestError(response: String) {
            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    /**
     * 上传头像
     */
    private fun onUploadHeaderAction(imgPath:String) {
        HHLog.w("上传图片：>>>"+imgPath)
        showLoading("", false, true)
        // Set only when the upload reports code 200 and the profile save has started; that save
        // then hides the loading indicator in its own finish callback.
        var saving = false
        onRequestUploadIMGAction(imgPath, "file", object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val json = JSONObject(response)
                if (json.getInt("code") == 200) {
                    saving = true
                    // The image id from data.id becomes the pending head_icon value for the save.
                    mHeaderId = json.getJSONObject("data").optString("id")
                    onEditUserInfoAction()
                }
            }

            override fun onRequestError(response: String) {
            }

            // The upload's own finish hides no loading: it is hidden here unless the profile save
            // went on with it.
            override fun onRequestFinish() {
                if (!saving) {
                    hideLoading()
                }
            }
        })
    }

    /**
     * 修改用户数据
     */
    fun onEditUserInfoAction() {
        showLoading("")
        val requestParameters = HashMap<String, String>()
        requestParameters["token"] = getToken()
        // Only fields with pending values are sent. After picking a city alone, for example, the
        // body holds just token and city_id.
        if(mHeaderId.isNotEmpty()){
            requestParameters["head_icon"] = mHeaderId
        }
        if(mNickName.isNotEmpty()){
            requestParameters["username"] = mNickName
        }
        if(mBirthday.isNotEmpty()){
            requestParameters["birthday"] = mBirthday
        }
        if(mCityId!=-1){
            requestParameters["city_id"] = mCityId.toString()
        }
        onRequestAction(HttpUrls.USER_INFO_EDIT_URL, getRequestBody(requestParameters), object : IRequestCallback {
            // Pending values clear only on success, so after a failed save they stay set and are
            // sent again with the next edit.
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                mHeaderId =""
                mNickName =""
                mBirthday =""
                mCityId =-1
                // The reload refreshes every label from the server; this is the only way the
                // nickname label changes after an edit.
                onLoadUserInfoAction()
            }

            override fun onRequestError(response: String) {
            }

            override fun onRequestFinish() {
                // Hides both the loading shown at the start of this method and the one left open
                // by the avatar upload.
                hideLoading()
            }
        })
    }
}
