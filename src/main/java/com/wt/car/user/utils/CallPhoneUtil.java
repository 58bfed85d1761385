/*
 * Starts phone calls from a number string, either placing the call at once or opening the dialer
 * with the number filled in. Both entry points first ask hasSimCard, which reads the SIM state
 * from the telephony service, and show a short toast instead when it reports no card.
 */
package com.wt.car.user.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.valtavia.library.utils.log.HHLog;
import com.valtavia.library.utils.toast.ToastManager;

public class CallPhoneUtil {

    public static void callPhone(Context mContext, String phoneNumber) {
        if (hasSimCard(mContext)) {
            Uri uri = Uri.parse("tel:" + phoneNumber);
            //检查拨打电话权限
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // Without CALL_PHONE the call is not attempted: the user is told, sent to the
                // top-level system Settings screen, and the method returns.
                ToastManager.showShortText(mContext, "请到设置中打开电话权限");
                mContext.startActivity(new Intent(Settings.ACTION_SETTINGS));
                return;
            }
            // ACTION_CALL dials straight away, which is why the permission check above has to come
            // first.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(uri);
            mContext.startActivity(intent);
        } else {
            ToastManager.showShortText(mContext, "无SIM卡");
        }
    }

    public static void callPhoneToDial(Context mContext, String phoneNumber) {
        if (hasSimCard(mContext)) {
            Uri uri = Uri.parse("tel:" + phoneNumber);
            //跳转到拨号界面，同时传递电话号码（拨号界面无需拨打电话权限）
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(uri);
            mContext.startActivity(intent);
        } else {
            ToastManager.showShortText(mContext, "无SIM卡");
        }
    }


    public static boolean hasSimCard(Context mContext) {
        boolean result = true;
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        // Only ABSENT and UNKNOWN count as no card; any other state, such as a SIM waiting for its
        // PIN, leaves result true.
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false; // 没有SIM卡
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result = false;
                break;
        }
        HHLog.e(result ? "有SIM卡" : "无SIM卡");
        return result;
    }

}
