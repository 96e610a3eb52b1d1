/*
 * Draws a ring gauge: a full background circle, then an arc of progress / max, then optionally the
 * whole-number percent in the centre. The look and max are read from XML once in the constructor;
 * setProgress only stores the value and invalidates, so drawing follows on the next frame.
 */
package rallatra.topband.lib_ble.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velrivik.lib_ble.R;

/**
 * A ring whose arc, drawn clockwise from the top, shows progress / max, with the percent in its
 * middle. Style STROKE draws the arc as a line, FILL as a pie.
 */
public class RoundProgressBar extends View {
    /**
     * Any style value other than FILL draws as STROKE.
     */
    public static final int STROKE = 0;
    public static final int FILL = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int roundColor;
    private int roundProgressColor;
    private float roundWidth;
    private int textColor;
    private float textSize;
    private int max;
    private boolean textIsDisplayable;
    private int style;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.GRAY);
        roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
        roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 10);
        textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.WHITE);
        textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 30);
        max = a.getInt(R.styleable.RoundProgressBar_max, 100);
        textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
        a.recycle();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both centre coordinates come from the width, so a view shorter than it is wide cuts off
        // the bottom of the ring.
        float center = getWidth() / 2f;
        // The radius is inset by half the stroke so the ring's outer edge meets the view's edge.
        float radius = center - roundWidth / 2;
        paint.setStrokeWidth(roundWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(roundColor);
        canvas.drawCircle(center, center, radius, paint);

        paint.setColor(roundProgressColor);
        paint.setStyle(style == FILL ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius);
        // -90 starts the arc at the top; progress 75 of max 100 sweeps 360 * 75 / 100 = 270
        // degrees clockwise, and in FILL mode the true flag joins the arc to the centre.
        canvas.drawArc(oval, -90, 360f * progress / max, style == FILL, paint);

        if (textIsDisplayable) {
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // Integer division truncates, so 2 of 3 shows 66%; the baseline drops by a third of
            // the text size to centre the digits vertically.
            canvas.drawText(progress * 100 / max + "%", center, center + textSize / 3, paint);
        }
    }
}
