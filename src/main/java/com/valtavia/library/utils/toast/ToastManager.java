package com.valtavia.library.utils.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Description:Toast提示
 */
public class ToastManager {

    public static void showShortText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showTextDuration(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
