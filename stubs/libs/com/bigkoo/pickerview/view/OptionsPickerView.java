// Stand-in for Android-PickerView (com.bigkoo.pickerview.view.OptionsPickerView): one column, or two
// where the second lists the sub-options of the first's choice.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener mListener;
    private final NumberPicker mOptions1;
    private final NumberPicker mOptions2;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title,
                             int submitColor, int cancelColor) {
        super(context, title, submitColor, cancelColor);
        mListener = listener;
        mOptions1 = addColumn();
        mOptions2 = addColumn();
        mOptions2.setVisibility(View.GONE);
    }

    public void setPicker(List<T> options1Items) {
        fill(mOptions1, options1Items);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        setPicker(options1Items);
        mOptions2.setVisibility(View.VISIBLE);
        NumberPicker.OnValueChangeListener onChange = (picker, oldVal, newVal) ->
                fill(mOptions2, newVal < options2Items.size() ? options2Items.get(newVal) : Collections.emptyList());
        onChange.onValueChange(mOptions1, 0, 0);
        mOptions1.setOnValueChangedListener(onChange);
    }

    /** Labels from IPickerViewData.getPickerViewText(), else toString(); an empty list shows one blank row. */
    private void fill(NumberPicker picker, List<T> items) {
        String[] labels = new String[Math.max(items.size(), 1)];
        labels[0] = "";
        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            labels[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setValue(0);
    }

    @Override
    protected void onSubmit(View v) {
        // options3 is always 0 because this stub has no third column; Android-PickerView offers a
        // third linked level through setPicker with three lists.
        mListener.onOptionsSelect(mOptions1.getValue(), mOptions2.getValue(), 0, v);
    }
}
