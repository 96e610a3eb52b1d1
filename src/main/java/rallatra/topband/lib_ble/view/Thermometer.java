/*
 * Draws a vertical column in the middle third of the width, filled from the bottom by progress /
 * Linemax, below an optional two-line caption of Text and Content. Attributes are read once in the
 * constructor; setProgress and setContent each change one field and invalidate.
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
 * A column filled from the bottom to progress / Linemax, under its Text label and Content value.
 */
public class Thermometer extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int lineProgressColor;
    private int lineTextColor;
    private float lineTextSize;
    private boolean lineTextIsDisplayable;
    private float progress;
    private int lineMax;
    private int lineBackground;
    private String text;
    private String content;

    public Thermometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Thermometer);
        lineProgressColor = a.getColor(R.styleable.Thermometer_LineProgressColor, Color.RED);
        lineTextColor = a.getColor(R.styleable.Thermometer_LinetextColor, Color.WHITE);
        lineTextSize = a.getDimension(R.styleable.Thermometer_LinetextSize, 30);
        lineTextIsDisplayable = a.getBoolean(R.styleable.Thermometer_LinetextIsDisplayable, true);
        progress = a.getFloat(R.styleable.Thermometer_progress, 0);
        lineMax = a.getInt(R.styleable.Thermometer_Linemax, 100);
        lineBackground = a.getColor(R.styleable.Thermometer_Linebackground, Color.GRAY);
        // Either string may be missing from the XML and stay null, in which case onDraw prints an
        // empty line.
        text = a.getString(R.styleable.Thermometer_Text);
        content = a.getString(R.styleable.Thermometer_Content);
        a.recycle();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setContent(String content) {
        this.content = content;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This is where the column starts; with captions hidden, the column spans the full height.
        float top = 0;
        if (lineTextIsDisplayable) {
            paint.setColor(lineTextColor);
            paint.setTextSize(lineTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // Each caption baseline sits 1.2 text sizes below the last, and half a size separates
            // the second line from the column; text size 30 starts the column at 36 + 36 + 15 =
            // 87.
            top = lineTextSize * 1.2f;
            canvas.drawText(text == null ? "" : text, getWidth() / 2f, top, paint);
            top += lineTextSize * 1.2f;
            canvas.drawText(content == null ? "" : content, getWidth() / 2f, top, paint);
            top += lineTextSize / 2;
        }
        float left = getWidth() / 3f;
        float right = getWidth() * 2 / 3f;
        paint.setColor(lineBackground);
        canvas.drawRect(left, top, right, getHeight(), paint);
        // Progress is clamped to 0..lineMax first, so out-of-range readings show an empty or full
        // column; progress 45 of 100 fills 45% of the height below top.
        float filled = (getHeight() - top) * Math.max(0, Math.min(progress, lineMax)) / lineMax;
        paint.setColor(lineProgressColor);
        canvas.drawRect(left, getHeight() - filled, right, getHeight(), paint);
    }
}
