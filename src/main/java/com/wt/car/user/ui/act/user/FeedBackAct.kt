/*
 * Shows a feedback form: it loads the feedback types from the server into a three-column grid,
 * lets the user attach up to nine photos from the camera or album, and on submit sends everything
 * to the server. The form stays hidden until the type list arrives. Submitting checks the type and
 * the content, then uploads the photos one by one, each success callback starting the next upload.
 * The ids the server returns are gathered in a comma-separated string, and the feedback itself is
 * posted only after the last photo. The fields mIndex and mSelectImgIds carry this chain's state
 * and are reset on every submit.
 */
package com.wt.car.user.ui.act.user

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.view.View
import android.view.WindowManager

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.dialog.PhotoDialog
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.font.RegularEditView
import com.valtavia.library.weight.font.RegularTextView
import com.wt.car.user.R
import com.wt.car.user.bean.BrandInfo
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.BaseSDPath
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProAct
import com.wt.car.user.utils.bga.BGAPhotoPickerActivity
import com.wt.car.user.utils.bga.BGASortableNinePhotoLayout
import com.wt.car.user.utils.recyclerview.GridSpacingItemDecoration

import java.io.File

import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

/**
 * 意见反馈
 */
class FeedBackAct : ProAct(), PhotoDialog.OnClick {

    /**
     * Set in initRecyclerView during initView; the later `!!` uses in the click, selection and
     * load code rely on that having run first.
     */
    var mAdapter: TypeAdapter? = null
    var mPhotoDialog: PhotoDialog? = null
    /**
     * Index of the photo being uploaded. It moves forward only after an upload returns code 200,
     * so after a failure it still points at the failed photo.
     */
    private var mIndex = 0
    /**
     * Checked before the photo dialog opens; if any are missing they are requested with code 9999,
     * and onPermissionsGranted reopens the dialog.
     */
    private val permissionsGroups = arrayOf(
        android.Manifest.permission.CAMERA,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        android.Manifest.permission.READ_EXTERNAL_STORAGE
    )
    /**
     * Request codes that let onActivityResult tell picker results (append photos) from preview
     * results (replace the photo list).
     */
    private val RC_CHOOSE_PHOTO = 1
    private val RC_PHOTO_PREVIEW = 2

    /**
     * Uploaded image ids joined with commas, e.g. "12,15," while uploading, trimmed to "12,15"
     * before submitting.
     */
    var mSelectImgIds = ""

    override fun initView() {
        setTitle("意见反馈")

        // Kept invisible until the type list request succeeds, so the user never sees an empty
        // type grid.
        findViewById<NestedScrollView>(R.id.parent_layout).visibility = View.INVISIBLE
        initRecyclerView()
        initBGASortableNinePhotoLayout()
    }

    override fun initListener() {
        findViewById<RegularEditView>(R.id.edit_content).onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // Either text field switches the window to pan mode when it gains focus, so
                    // the keyboard shifts the content rather than resizing it.
                    this.window.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                    )
                }
            }

        findViewById<RegularEditView>(R.id.edit_mobile).onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    this.window.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                    )
                }
            }

        findViewById<RegularTextView>(R.id.btn_submit).setOnClickListener {
            // Checks run in order: a type must be chosen, then non-blank content; the phone number
            // is optional.
            if (getSelectType() == null) {
                showToast("请选择反馈类型")
                return@setOnClickListener
            }
            if (getEditContent().isEmpty()) {
                showToast("请详细填写您的问题，以便我们更好地为您解决问题")
                return@setOnClickListener
            }
            // Resets the chain state so each submit starts from the first photo with no ids, even
            // after an earlier attempt stopped partway.
            mIndex = 0
            mSelectImgIds = ""
            onUploadImagesAction(mIndex)
        }
    }

    override fun initData() {
        showLoading("")
        onLoadKeFuInfoAction()
    }


    // 初始化RecyclerView
    private fun initRecyclerView() {
        // The decoration's column count of 3 matches the GridLayoutManager span set below.
        val spacing = this.resources.getDimension(R.dimen.qb_px_33).toInt()
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            GridSpacingItemDecoration(
                3,
                spacing,
                true
            )
        )
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            GridLayoutManager(context, 3)

        mAdapter = TypeAdapter(findViewById(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()

        // Only taps on text_tips reach here (registered in TypeAdapter.setItemChildListener). The
        // tapped type flips and all others are cleared, so at most one stays selected: with A
        // selected, tapping B selects only B, and tapping B again leaves none selected.
        mAdapter!!.setOnItemChildClickListener { _, childView, position ->
            val info = mAdapter!!.getItem(position)
            if (childView.id == R.id.text_tips) {
                mAdapter!!.data.forEach {
                    if (info.id == it.id) {
                        it.isSelect = !info.isSelect
                    } else {
                        it.isSelect = false
                    }
                }
                mAdapter!!.notifyDataSetChanged()

            }
        }
    }

    // 初始化图片控件
    private fun initBGASortableNinePhotoLayout() {
        // Nine photos at most; the pickers are asked only for the slots still free.
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).maxItemCount = 9
        // 设置是否可以编辑，默认为可编辑，不可编辑时不会显示添加图片和删除图片的按钮
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).isEditable = true
        // 设置是否显示添加图片的按钮
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setPlusEnable(true)
        // 设置是否是拖拽排序模式，默认不是拖拽排序模式
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setSortable(true)
        // 初始化图片选择控件
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).delegate =
            object : BGASortableNinePhotoLayout.Delegate {
                // Add tap: missing permissions are requested first, otherwise the camera/album
                // dialog opens at once.
                override fun onClickAddNinePhotoItem(
                    sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
                    view: View?,
                    position: Int,
                    models: ArrayList<String>?
                ) {
                    // 如果没有授予相机获权限，则请求授予相机权限
                    if (!hasPermissions(*permissionsGroups)) {
                        // 请求访问相机权限
                        EasyPermissions.requestPermissions(
                            this@FeedBackAct,
                            "请求相机和访问相册权限",
                            9999,
                            *permissionsGroups
                        )
                    } else {
                        showPhotoDialog()
                    }
                }

                // Removes the photo from the layout and refreshes the "add images" hint, which
                // returns once the list is empty.
                override fun onClickDeleteNinePhotoItem(
                    sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
                    view: View?,
                    position: Int,
                    model: String?,
                    models: ArrayList<String>?
                ) {
                    findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).removeItem(position)
                    isShowImgTips()
                }

                // The current list is passed both as preview and as selected photos; the preview
                // result later replaces the layout data, so photos deselected there are dropped.
                override fun onClickNinePhotoItem(
                    sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
                    view: View?,
                    position: Int,
                    model: String?,
                    models: ArrayList<String>?
                ) {
                    // 点击预览页面
                    val photoPickerPreviewIntent = BGAPhotoPickerPreviewActivity.IntentBuilder(context)
                        .previewPhotos(models) // 当前预览的图片路径集合
                        .selectedPhotos(models) // 当前已选中的图片路径集合
                        .maxChooseCount(findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).maxItemCount) // 图片选择张数的最大值
                        .currentPosition(position) // 当前预览图片的索引
                        .isFromTakePhoto(false) // 是否是拍完照后跳转过来
                        .build()
                    startActivityForResult(photoPickerPreviewIntent, RC_PHOTO_PREVIEW)
                }

                override fun onNinePhotoItemExchanged(
                    sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
                    fromPosition: Int,
                    toPosition: Int,
                    models: ArrayList<String>
                ) {
                }
            }

        // Sets the hint for the starting, empty photo list.
        isShowImgTips()
    }

    fun getEditContent(): String {
        return findViewById<RegularEditView>(R.id.edit_content).text.toString().trim()
    }

    fun getEditPhone(): String {
        return findViewById<RegularEditView>(R.id.edit_mobile).text.toString().trim()
    }

    /**
     * Returns the first selected type, or null when none is selected, which the submit click
     * treats as a missing choice.
     */
    fun getSelectType(): BrandInfo? {
        mAdapter!!.data.forEach {
            if (it.isSelect) {
                return it
            }
        }
        return null
    }

    // 是否显示图片描述
    fun isShowImgTips() {
        // The hint shows only while no photo is attached.
        if (findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).data.size == 0) {
            findViewById<RegularTextView>(R.id.text_img_tips).visibility = View.VISIBLE
        } else {
            findViewById<RegularTextView>(R.id.text_img_tips).visibility = View.GONE
        }
    }

    /////////////////////////////////////////////////////////////////////////
    /// 申请相机和存储权限成功
    /////////////////////////////////////////////////////////////////////////
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // 9999 is the code used when requesting camera and storage permissions in the add-photo
        // handler.
        if (requestCode == 9999) {
            showPhotoDialog()
        }
    }

    /////////////////////////////////////////////////////////////////////////
    /// 弹出选择图片框
    /////////////////////////////////////////////////////////////////////////
    fun showPhotoDialog() {
        // The dialog is created once, on first use, and reused for later taps.
        if (mPhotoDialog == null) {
            mPhotoDialog = PhotoDialog(getContext(), this)
            mPhotoDialog?.setCanceledOnTouchOutside(true)
        }
        mPhotoDialog?.show()
    }

    /**
     * The camera and album branches differ only in takePhotoAction(true) for the camera. The
     * choose count is the free slots: with 3 of 9 photos present, up to 6 more can be chosen.
     */
    override fun click(v: View) {
        if (v.id == R.id.text_camera) {//拍照
            mPhotoDialog?.dismiss()
            val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            val photoPickerIntent = BGAPhotoPickerActivity.IntentBuilder(getContext())
                .cameraFileDir(takePhotoDir) // 拍照后照片的存放目录
                .maxChooseCount(
                    findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos)?.maxItemCount!! -
                            findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos)?.itemCount!!
                ) // 图片选择张数的最大值
                .selectedPhotos(null) // 当前已选中的图片路径集合
                .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                .takePhotoAction(true)// 开启立即拍照功能，拍照完成后直接返回
                .build()
            startActivityForResult(photoPickerIntent, RC_CHOOSE_PHOTO)
        } else if (v.id == R.id.text_photo) {//相册
            mPhotoDialog?.dismiss()
            val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            val photoPickerIntent = BGAPhotoPickerActivity.IntentBuilder(this)
                .cameraFileDir(takePhotoDir) // 拍照后照片的存放目录
                .maxChooseCount(
                    findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos)?.maxItemCount!! -
                            findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos)?.itemCount!!
                ) // 图片选择张数的最大值
                .selectedPhotos(null) // 当前已选中的图片路径集合
                .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                .build()
            startActivityForResult(photoPickerIntent, RC_CHOOSE_PHOTO)
        }
    }

    /**
     * New photos are appended only when the picker returns RESULT_OK; the preview branch replaces
     * the list with whatever the preview returns, whatever the result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 反馈图片
        if (resultCode == Activity.RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            // 获取选择返回的图片集合
            findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).addMoreData(
                BGAPhotoPickerActivity.getSelectedPhotos(
                    data
                )
            )
        } else if (requestCode == RC_PHOTO_PREVIEW) {// 预览图片
            findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).data =
                BGAPhotoPickerPreviewActivity.getSelectedPhotos(data)
        }
        // Runs after both branches so the hint matches the new photo count.
        isShowImgTips()
    }

    // 获取意见反馈类型列表
    private fun onLoadKeFuInfoAction() {
        // The type list request sends only the user token.
        val map: MutableMap<String, Any> = HashMap()
        map["token"] = getToken()
        onRequestAction(HttpUrls.USER_KEFU_INFO_URL, getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val res = JSONObject(response)
                // A missing data object reads as an empty one, so no types are listed.
                val dataObj = res.optJSONObject("data") ?: JSONObject()
                // The "feedback" string is parsed as a JSON array of BrandInfo; when it is
                // missing, optString gives "" and Gson returns null, so the grid gets an empty
                // list instead.
                var list: List<BrandInfo>? =
                    Gson().fromJson(dataObj.optString("feedback"), object :
                        TypeToken<List<BrandInfo>>() {}.type)
                if (list == null) {
                    list = ArrayList()
                }
                mAdapter!!.data = list
                // Reveals the form that initView hid.
                findViewById<NestedScrollView>(R.id.parent_layout).visibility = View.VISIBLE
            }

            override fun onRequestError(response: String) {
            }

            override fun onRequestFinish() {
                // Hides the loading shown in initData, whatever the outcome.
                hideLoading()
            }
        })
    }

    // 上传意见反馈图片
    fun onUploadImagesAction(index: Int) {
        // Base case of the chain, reached after the last photo or at once when no photo is
        // attached. It drops the trailing comma and posts the feedback.
        if (index >= findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).data.size) {
            if (mSelectImgIds.isNotEmpty()) {
                mSelectImgIds = mSelectImgIds.substring(0, mSelectImgIds.length - 1)
            }
            HHLog.w("传完了：$mSelectImgIds")
            onSubmitAction()
        } else {
            val path =
                findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).data[index]
            HHLog.w("上传图片：$index>>>$path")
            // The loading indicator stays up across the whole upload chain. It is hidden when the
            // feedback request finishes, or when an upload fails and the chain stops there.
            showLoading("", false, true)
            // Each photo is sent under the form field name "file".
            onRequestUploadIMGAction(path, "file", object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    val result = JSONObject(response)
                    // A reply whose code is not 200 leaves mIndex unchanged, so the chain stops
                    // here and onRequestFinish hides the loading.
                    if (result.getInt("code") == 200) {
                        mSelectImgIds +=
                            result.getJSONObject("data").getString("id") + ","
                        // Advancing the field before the next call makes it differ from this
                        // call's index, which keeps the loading up in onRequestFinish.
                        mIndex += 1
                        onUploadImagesAction(mIndex)
                    }
                }

                override fun onRequestError(response: String) {
                }

                // mIndex still at this photo means its upload failed (the message is already
                // shown), so nothing goes on and the user can submit again.
                override fun onRequestFinish() {
                    if (mIndex == index) {
                        hideLoading()
                    }
                }
            })
        }
    }

    // 提交反馈意见
    fun onSubmitAction() {
        // Called only at the end of the upload chain, with mSelectImgIds already trimmed.
        val map: MutableMap<String, Any> = HashMap()
        map["token"] = getToken()
        // Relies on the type check in the submit click; the type's name, not its id, is sent.
        map["type"] = getSelectType()!!.name
        map["content"] = getEditContent()
        // Image ids and phone number are added only when present, so empty values are never sent.
        if (mSelectImgIds.isNotEmpty()) {
            map["imgarr"] = mSelectImgIds
        }
        if (getEditPhone().isNotEmpty()) {
            map["mobile"] = getEditPhone()
        }
        onRequestAction(HttpUrls.USER_FEEDBACK_ADD_URL, getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                hideLoading()
                showToast(msg)
                // Closing after one second leaves time for the server's success message to be
                // seen.
                Handler().postDelayed({
                    finish()
                }, 1000)

            }

            override fun onRequestError(response: String) {
            }

            override fun onRequestFinish() {
                // Also ends the loading kept up through the upload chain; after an error the form
                // stays open for another submit.
                hideLoading()
            }
        })
    }

    /**
     * Layout inflated by ProAct for this screen.
     */
    override fun getLayoutId(): Int {
        return R.layout.act_feed_back
    }

    /**
     * Renders each feedback type as a tag in the grid and marks which one is selected.
     */
    class TypeAdapter(recyclerView: RecyclerView?) :
        BGARecyclerViewAdapter<BrandInfo>(recyclerView, R.layout.item_search_record) {
        override fun fillData(
            helper: BGAViewHolderHelper,
            position: Int,
            model: BrandInfo
        ) {
            val text = helper.getTextView(R.id.text_tips)
            text.text = model.name
            // Selected types get the grey background and red text, the others the light background
            // and dark text.
            if (model.isSelect) {
                text.setBackgroundResource(R.drawable.base_radius_fill_f2f2f2_5)
                text.setTextColor(Color.parseColor("#EB0816"))
            } else {
                text.setBackgroundResource(R.drawable.base_radius_fill_f6f7fb_5)
                text.setTextColor(Color.parseColor("#2e323c"))
            }
        }

        /**
         * Registers the tag view for child clicks, which feeds the selection listener in
         * initRecyclerView.
         */
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.text_tips)
        }
    }
}
