// Stand-in for BGAPhotoPicker (cn.bingoogolapple.photopicker.widget.BGAImageView): a plain image view.
package cn.bingoogolapple.photopicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class BGAImageView extends AppCompatImageView {
    public BGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
