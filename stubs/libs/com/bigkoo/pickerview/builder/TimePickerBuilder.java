// Stand-in for Android-PickerView (com.bigkoo.pickerview.builder.TimePickerBuilder). Shown as a
// year / month / day dialog; the look setters only take their colours for the buttons.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private Calendar mDate = Calendar.getInstance();
    /**
     * Both ends must be set through setRangDate before build(), because TimePickerView reads their
     * years; Android-PickerView falls back to a default range when none is set.
     */
    private Calendar mStart;
    private Calendar mEnd;
    private int mSubmitColor = Color.BLACK;
    private int mCancelColor = Color.BLACK;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        mContext = context;
        mListener = listener;
    }

    /** Always year, month and day. */
    public TimePickerBuilder setType(boolean[] type) {
        return this;
    }

    /** Always a dialog. */
    public TimePickerBuilder isDialog(boolean isDialog) {
        return this;
    }

    public TimePickerBuilder setSubmitColor(int color) {
        mSubmitColor = color;
        return this;
    }

    public TimePickerBuilder setCancelColor(int color) {
        mCancelColor = color;
        return this;
    }

    public TimePickerBuilder setDividerColor(int color) {
        return this;
    }

    public TimePickerBuilder setTextColorCenter(int color) {
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        mDate = date;
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        mStart = startDate;
        mEnd = endDate;
        return this;
    }

    public TimePickerBuilder isAlphaGradient(boolean isAlphaGradient) {
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(mContext, mListener, mDate, mStart, mEnd, mSubmitColor, mCancelColor);
    }
}
