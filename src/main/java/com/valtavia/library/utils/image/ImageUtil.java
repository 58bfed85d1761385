package com.valtavia.library.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Description:图片加载（Glide）
 */
public class ImageUtil {
    private static final ImageUtil INSTANCE = new ImageUtil();

    public static ImageUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 加载网络地址或本地路径的图片
     */
    public void loadImage(Context context, ImageView view, String url) {
        Glide.with(context).load(url).into(view);
    }

    /**
     * 模糊显示bitmap；bitmap为空时显示resId。
     * The bitmap is shrunk by radius and the view scales it back up with filtering, which blurs it.
     */
    public void loadBlurImage(Context context, ImageView view, Bitmap bitmap, int resId, int radius) {
        if (bitmap == null) {
            Glide.with(context).load(resId).into(view);
            return;
        }
        int w = Math.max(1, bitmap.getWidth() / radius);
        int h = Math.max(1, bitmap.getHeight() / radius);
        Glide.with(context).load(Bitmap.createScaledBitmap(bitmap, w, h, true)).error(resId).into(view);
    }
}
