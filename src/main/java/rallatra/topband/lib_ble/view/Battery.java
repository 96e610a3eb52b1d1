/*
 * Draws a horizontal bar whose coloured share of the width is progress / max, with colours and
 * limits read from XML; setProgress redraws it.
 */
package rallatra.topband.lib_ble.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.velrivik.lib_ble.R;

/**
 * One cell's voltage as a horizontal bar: ProgressColor fills Batteryprogress / Batterymax of the
 * width over Batterybackground.
 */
public class Battery extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progressColor;
    private int backgroundColor;
    private int max;
    private int progress;

    public Battery(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Battery);
        progressColor = a.getColor(R.styleable.Battery_ProgressColor, Color.GREEN);
        progress = a.getInt(R.styleable.Battery_Batteryprogress, 0);
        // Defaults to 100 and must be non-zero, since onDraw divides by it.
        max = a.getInt(R.styleable.Battery_Batterymax, 100);
        backgroundColor = a.getColor(R.styleable.Battery_Batterybackground, Color.GRAY);
        a.recycle();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(backgroundColor);
        // The background is drawn first so that the fill paints over it.
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(progressColor);
        // Progress above max is capped at a full bar; for example, width 420 with progress 3300 of
        // max 4200 fills 420 * 3300 / 4200 = 330 px.
        canvas.drawRect(0, 0, getWidth() * Math.min(progress, max) / (float) max, getHeight(), paint);
    }
}
