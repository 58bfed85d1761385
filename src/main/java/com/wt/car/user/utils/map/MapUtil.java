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
     * Opens AMap's route plan to (dLat, dLon), driving, GCJ-02 coordinates, from the current
     * location (every caller passes a 0,0 start).
     */
    public static void openGaoDeNavi(Context context, double sLat, double sLon, String sName,
                                     double dLat, double dLon, String dName) {
        String uri = "amapuri://route/plan/?sourceApplication=" + context.getPackageName();
        uri += "&dlat=" + dLat + "&dlon=" + dLon + "&dname=" + Uri.encode(dName) + "&dev=0&t=0";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(GD_PACKAGE);
        context.startActivity(intent);
    }
}
