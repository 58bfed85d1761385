// Stand-in for Android-PickerView (com.bigkoo.pickerview.view.TimePickerView): year / month / day
// columns kept inside a date range.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimePickerView extends BasePickerView {
    private final OnTimeSelectListener mListener;
    private final Calendar mStart;
    private final Calendar mEnd;
    private final NumberPicker mYear;
    private final NumberPicker mMonth;
    private final NumberPicker mDay;

    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar date, Calendar start,
                          Calendar end, int submitColor, int cancelColor) {
        // The title is always blank because TimePickerBuilder here has no setTitleText; in
        // Android-PickerView the time builder can set one.
        super(context, "", submitColor, cancelColor);
        mListener = listener;
        mStart = start;
        mEnd = end;
        mYear = addColumn();
        mMonth = addColumn();
        mDay = addColumn();
        mYear.setMinValue(start.get(Calendar.YEAR));
        mYear.setMaxValue(end.get(Calendar.YEAR));
        mYear.setValue(date.get(Calendar.YEAR));
        limit();
        mMonth.setValue(date.get(Calendar.MONTH) + 1);
        limit();
        mDay.setValue(date.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener onChange = (picker, oldVal, newVal) -> limit();
        mYear.setOnValueChangedListener(onChange);
        mMonth.setOnValueChangedListener(onChange);
    }

    /** Keeps the month and day columns inside the range and the month's length. */
    private void limit() {
        int year = mYear.getValue();
        boolean first = year == mStart.get(Calendar.YEAR);
        boolean last = year == mEnd.get(Calendar.YEAR);
        mMonth.setMinValue(first ? mStart.get(Calendar.MONTH) + 1 : 1);
        mMonth.setMaxValue(last ? mEnd.get(Calendar.MONTH) + 1 : 12);
        int month = mMonth.getValue();
        first &= month == mStart.get(Calendar.MONTH) + 1;
        last &= month == mEnd.get(Calendar.MONTH) + 1;
        mDay.setMinValue(first ? mStart.get(Calendar.DAY_OF_MONTH) : 1);
        mDay.setMaxValue(last ? mEnd.get(Calendar.DAY_OF_MONTH)
                : new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void onSubmit(View v) {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(mYear.getValue(), mMonth.getValue() - 1, mDay.getValue());
        mListener.onTimeSelect(date.getTime(), v);
    }
}
