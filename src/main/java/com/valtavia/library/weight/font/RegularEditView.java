package com.valtavia.library.weight.font;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Description:常规字重EditText
 */
public class RegularEditView extends AppCompatEditText {

    public RegularEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
