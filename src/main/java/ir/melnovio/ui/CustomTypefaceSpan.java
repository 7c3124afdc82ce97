/*
 * Text span that draws its range in a fixed typeface and color. Bold or italic that the
 * surrounding text asked for, but that the new typeface lacks, is faked on the paint.
 */
package ir.melnovio.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;
    private final int color;

    /**
     * family goes to the base span, but both overrides below replace the paint's typeface with the
     * given one.
     */
    public CustomTypefaceSpan(String family, Typeface typeface, int color){

        super(family);
        this.typeface = typeface;
        this.color = color;

    }

    @Override
    public int getSpanTypeId() {
        return super.getSpanTypeId();
    }

    @Override
    public void updateDrawState(TextPaint ds){

        ds.setColor(this.color);
        this.applyCustomTypeFace(ds, typeface);
    }

    /**
     * Measuring applies only the typeface, since color does not change glyph sizes.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {

        applyCustomTypeFace(paint, typeface);
    }

    private static void applyCustomTypeFace(Paint paint, Typeface typeface){

        int oldStyle;
        Typeface old = paint.getTypeface();
        if(old == null){

            oldStyle = 0;
        }
        else{

            oldStyle = old.getStyle();
        }

        // styles the old typeface had but the new one lacks are faked on the paint
        int fakeStyles = oldStyle & ~typeface.getStyle();
        if((fakeStyles & Typeface.BOLD) != 0 ){

            paint.setFakeBoldText( true );
        }

        if(( fakeStyles & Typeface.ITALIC) != 0){

            paint.setTextSkewX( -0.25f );
        }

        paint.setTypeface( typeface );
    }
}
