/*
 * Draws a horizontal bar whose filled rounded rectangle grows with progressValue out of
 * progressValueMax, inside a rounded outline. Values from the layout are read once in the
 * two-argument constructor, then init applies them to the two paints; setValue clamps a new value,
 * recomputes the fraction and asks for a redraw.
 */
package com.calrania.cars.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calrania.cars.R;

public class SimpleProgressBar extends View {

    protected Paint paintRect;
    protected Paint paintStroke;

    /**
     * Fraction from 0 to 1 kept in step with progressValue by checkValue; draw uses only this.
     */
    protected float percentValue;

    protected int progressValue;
    protected int progressValueMax;
    protected int progressColor;
    protected int strokeColor;
    protected float cornersRadius;

    public SimpleProgressBar(Context context) {
        super(context);
        paintRect = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        init();
    }

    public SimpleProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        paintRect = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

        TypedArray a = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.SimpleProgressBar, 0, 0);
        try {
            // By default the bar starts full (100 of 100) with a 12 px corner radius.
            progressValueMax = a.getInteger(R.styleable.SimpleProgressBar_progressValueMax, 100);
            progressValue = a.getInteger(R.styleable.SimpleProgressBar_progressValue, 100);
            progressColor = a.getColor(R.styleable.SimpleProgressBar_progressColor, ContextCompat.getColor(context, android.R.color.holo_green_light));
            strokeColor = a.getColor(R.styleable.SimpleProgressBar_strokeColor, ContextCompat.getColor(context, android.R.color.holo_green_dark));
            cornersRadius = a.getDimension(R.styleable.SimpleProgressBar_barCornerRadius, 12);
        } finally {
            a.recycle();
        }
        init();
    }

    /**
     * Runs after the attributes are read, since the paints take their colours from those fields.
     */
    private void init(){
        checkValue();
        paintRect.setStrokeWidth(5f);
        paintRect.setColor(progressColor);
        paintRect.setStyle(Paint.Style.FILL);

        paintStroke.setColor(strokeColor);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setStrokeWidth(5f);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int l = getPaddingLeft();
        int r = getWidth() - getPaddingRight();
        int t = getPaddingTop();
        int b = getHeight() - getPaddingBottom();

        // The fill spans percentValue of the width between the paddings, e.g. l = 20, r = 500 at
        // 0.4 ends at 212.
        float endRect = l + (r - l) * percentValue;
        canvas.drawRoundRect(l, t, endRect, b, cornersRadius, cornersRadius, paintRect);
        // The outline spans from 0 to the full width, while the fill stays inside the left and
        // right padding.
        canvas.drawRoundRect(0, t, getWidth(), b, cornersRadius, cornersRadius, paintStroke);
    }

    /**
     * invalidate schedules a redraw with the new fraction and has to be called on the UI thread.
     */
    public void setValue(int value){
        this.progressValue = value;
        checkValue();
        invalidate();
    }

    /**
     * Clamps to 0 through progressValueMax, then divides: 75 of 100 gives 0.75, and 130 becomes
     * 100, giving 1.
     */
    private void checkValue(){
        if(progressValue < 0) progressValue = 0;
        if(progressValue > progressValueMax) progressValue = progressValueMax;
        percentValue = progressValue / (float) progressValueMax;
    }
}
