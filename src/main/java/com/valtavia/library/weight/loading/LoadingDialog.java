package com.valtavia.library.weight.loading;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valtavia.library.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:加载框，每个context最多一个
 */
public class LoadingDialog extends Dialog {
    private static final Map<Context, LoadingDialog> DIALOGS = new HashMap<>();
    private final TextView textMsg;

    private LoadingDialog(Context context) {
        super(context, R.style.lib_loading_dialog);
        setContentView(R.layout.lib_dialog_loading);
        textMsg = findViewById(R.id.lib_loading_text);
    }

    /**
     * isTouchOutside 点击外部是否隐藏；isCancelable 回退键是否隐藏。
     * If one is already showing for this context it is reused.
     */
    public static void show(Context context, String msg, boolean isTouchOutside, boolean isCancelable) {
        LoadingDialog dialog = DIALOGS.get(context);
        if (dialog == null) {
            dialog = new LoadingDialog(context);
            DIALOGS.put(context, dialog);
        }
        dialog.textMsg.setText(msg);
        dialog.textMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isTouchOutside);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Does nothing when no dialog was shown for this context.
     */
    public static void dismiss(Context context) {
        LoadingDialog dialog = DIALOGS.remove(context);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
