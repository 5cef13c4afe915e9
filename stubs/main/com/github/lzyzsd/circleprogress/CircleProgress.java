/*
 * Stand-in for com.github.lzyzsd.circleprogress.CircleProgress (CircleProgress library), which no
 * registry serves here. Only the members the app calls: the layout constructor and
 * setProgress(int). It holds the progress and draws it as a filled part of a circle with its
 * percentage.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgress extends View {

    private int progress;
    private final Paint back = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint done = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        back.setColor(Color.parseColor("#c5cae9"));
        done.setColor(Color.parseColor("#303f9f"));
        text.setColor(Color.BLACK);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(28);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, r, back);
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, -90, 360f * progress / 100, true, done);
        canvas.drawText(progress + "%", cx, cy + text.getTextSize() / 3, text);
    }
}
