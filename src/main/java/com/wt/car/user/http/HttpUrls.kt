/*
 * Holds the backend endpoint addresses for the app's HTTP calls as string constants in a companion
 * object. Each URL is the base IP joined to a fixed path, computed once when the companion object
 * is first initialized. Because of that, the "api.base" system property must be set before any of
 * these constants is first read; a later change has no effect. FILE_IP is a separate host and is
 * not affected by the property.
 */
package com.wt.car.user.http

/**
 * The class has no instance members, so callers read constants through the companion, as in
 * HttpUrls.HOME_URL.
 */
class HttpUrls {
    /**
     * Initializers run top to bottom, and IP is declared before the URLs below, so it already
     * holds the base string when each URL concatenates it.
     */
    companion object {
        private val isDebug = false
        // The system property "api.base" points the app at another backend (see README).
        val IP = System.getProperty("api.base", "https://api.example/app")
        /**
         * This value does not read "api.base", so pointing the app at another backend leaves this
         * host unchanged. It carries no path suffix.
         */
        val FILE_IP = "https://api.example"

        //获取系统的版本更新
        val VERSION_URL = IP + "/index/check_version"
        //头像上传
        val UPLOAD_IMG_URL = IP + "/themes/upload"
        //文件上传
        //app文件上传
        val UPLOAD_FILE_URL = IP + "/Upload/upload_file"
        //获取所有区域
        val ZONE_LIST_URL = IP + "/Themes/china_ad"
        /**
         * Paths are appended exactly as written, capital letters included. Each path starts with a
         * slash because IP has none at its end, so a base ending in "/" would produce a double
         * slash here.
         */
        val CITY_LIST_URL = IP + "/Index/sel_city"

        //  登陆注册接口
        //认证信息
        val AUTH_INFO_URL = IP + "/themes/auth"
        //发送验证码
        val CODE_URL = IP + "/themes/sendCode"
        //验证码登陆
        val LOGIN_CODE_URL = IP + "/login/yzm_login"
        //密码登陆
        val LOGIN_PWD_URL = IP + "/login/login"
        //第三方登陆
        val LOGIN_OTHER_URL = IP + "/login/three_login"
        //绑定手机号
        val BIND_PHONE_URL = IP + "/login/bang_mobile"
        //取消微信绑定
        val BIND_CANCEL_WECHAT_URL = IP + "/User/clear_wxopenid"
        //微信绑定
        val BIND_WECHAT_URL = IP + "/User/bang_wxopenid"
        //校验验证码
        val USER_VERIFY_CODE_URL = IP + "/User/check_account"
        //重置手机号码
        val USER_RESET_PHONE_URL = IP + "/login/bang_userMobile"


        //  个人中心接口
        //我的模块的信息
        val USER_INFO_URL = IP + "/User/index"
        //编辑个人信息接口---也可以完善信息
        val USER_INFO_EDIT_URL = IP + "/User/edit_user"
        //客服获取
        val USER_KEFU_INFO_URL = IP + "/User/get_check"
        //意见反馈
        val USER_FEEDBACK_ADD_URL = IP + "/User/feedback"

        // 首页
        val HOME_URL = IP + "/Index/index"

        //查询电动门店列表
        val STORE_LIST_URL = IP + "/Store/store_list"
        //立即购买车型列表
        val STORE_BUY_LIST_URL = IP + "/Store/get_store"
        //立即购买显示车型出厂日期
        val STORE_BUY_CAR_DATE_URL = IP + "/Store/get_upTime"
        //加入购物车
        val STORE_ADD_CAR_URL = IP + "/Store/add_car"
        //用户车详情
        val CUSTOMER_CAR_DETAILS_URL = IP + "/Store/customer_car_detail"
        //车详情
        val CAR_DETAILS_URL = IP + "/Shop/car_detail"
        //收藏 取消收藏
        val CAR_COLLECT_URL = IP + "/News/collect"
        //我的收藏
        val CAR_COLLECT_LIST_URL = IP + "/News/my_collect"
        //搜索历史
        val CAR_SEARCH_RECORD_URL = IP + "/Shop/history_search"
        //删除购物车产品
        val CAR_DELETE_URL = IP + "/Store/del_car"
        //全局模块搜索 车型接口
        val SHOP_CAR_LIST_URL = IP + "/Shop/car_list"

        //公用文档和文章
        //文档文章列表
        val NEWS_LIST_URL = IP + "/Shop/news_list"
        //文档文章详情
        val NEWS_DETAILS_URL = IP + "/Shop/news_detail"
        //文档收藏点赞
        val NEWS_COLLECT_URL = IP + "/News/set_like"

        //全局模块-电池、质保
        //用户电池列表
        val REPLACE_RECORD_LIST_URL = IP + "/Customer/my_battery"
        //用户质保信息
        val REPLACE_BATTERY_MINRE_URL = IP + "/Battery/user_battery"

        //服务商接口
        val CUSTOMER_DETAILS_URL = IP + "/Customer/customer_detail"
        /**
         * Like every constant here, this is plain string concatenation with no encoding or
         * validation. Any query parameters must be added by the caller.
         */
        val CUSTOMER_USE_RECORD_URL = IP + "/Battery/chongzhi_list"
        val CUSTOMER_AGREE_NUM_URL = IP + "/Battery/set_num"

        //全局模块--互助、消息、服务商
        //获取互助列表
        val OTHER_HELP_URL = IP + "/Message/help_list"
        //获取互助详情
        val OTHER_HELP_DETAILS_URL = IP + "/Message/help_details"
        //消息列表
        val OTHER_MESSAGE_LIST_URL = IP + "/Message/my_message"
        //消息详情
        val OTHER_MESSAGE_DETAILS_URL = IP + "/Message/message"
        //服务商详情
        val OTHER_SERVER_DETAILS_URL = IP + "/Shop/server_detail"

    }
}
