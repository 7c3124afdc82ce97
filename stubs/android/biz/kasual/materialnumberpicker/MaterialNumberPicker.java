// Stand-in for biz.kasual's MaterialNumberPicker (not served here): Android's NumberPicker, whose
// range a layout gives with minValue and maxValue.
package biz.kasual.materialnumberpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import ir.speedapp.user.R;

public class MaterialNumberPicker extends NumberPicker {
    public MaterialNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialNumberPicker);
        setMinValue(a.getInt(R.styleable.MaterialNumberPicker_minValue, 0));
        setMaxValue(a.getInt(R.styleable.MaterialNumberPicker_maxValue, 0));
        a.recycle();
    }
}
