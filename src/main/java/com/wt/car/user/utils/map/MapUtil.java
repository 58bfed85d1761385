package com.wt.car.user.utils.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.wt.car.user.app.AppManager;

/** Route navigation in the AMap (高德) app. */
public class MapUtil {
    private static final String GD_PACKAGE = "com.autonavi.minimap";

    public static boolean isGdMapInstalled() {
        try {
            AppManager.getInstance().getPackageManager().getPackageInfo(GD_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens AMap's route plan to (dLat, dLon), driving, GCJ-02 coordinates. A 0,0 start is left
     * out, so AMap starts from the current location.
     */
    public static void openGaoDeNavi(Context context, double sLat, double sLon, String sName,
                                     double dLat, double dLon, String dName) {
        String uri = "amapuri://route/plan/?sourceApplication=" + context.getPackageName();
        if (sLat != 0 || sLon != 0) {
            uri += "&slat=" + sLat + "&slon=" + sLon + "&sname=" + Uri.encode(sName);
        }
        uri += "&dlat=" + dLat + "&dlon=" + dLon + "&dname=" + Uri.encode(dName) + "&dev=0&t=0";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(GD_PACKAGE);
        context.startActivity(intent);
    }
}
