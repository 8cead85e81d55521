/*
 * Draws a radar-style scan: a swept gradient disc, a thin bright wedge at its leading edge, an
 * outline and a set of evenly spaced rings, all turned by angle about the centre. The centre
 * defaults to the middle of the screen and the radius to a quarter of the screen width. The
 * setters only store values and do not invalidate, so a new angle or radius shows only once the
 * view is next drawn.
 */
package com.peltafen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ScreenUtils;

public class RadaScanningView extends View {
    public static final int COLOR_SWEEP_FADE = 0x8C1F4999;
    public static final int COLOR_WHITE = -1;
    public static final int COLOR_LIGHT_GRAY = 0xFFF0F0F0;
    public static final int COLOR_WHITE_RGB = 0x00FFFFFF;
    public static final int COLOR_SWEEP_EDGE = 0x22FFFFFF;

    public RadaScanningView(Context context) {
        super(context);
        initLayout();
    }

    private int angle = 0;
    /**
     * The value 10 acts as the marker that initLayout checks before replacing the radius.
     */
    private int radius = 10;
    private int ringCount = 3;
    private int centerX = 0;
    private int centerY = 0;

    public RadaScanningView(Context context, AttributeSet attrs, int angle, int radius, int ringCount) {
        super(context, attrs);
        this.angle = angle;
        this.radius = radius;
        this.ringCount = ringCount;
        initLayout();
    }

    public RadaScanningView(Context context, int angle, int radius, int ringCount) {
        super(context);
        this.angle = angle;
        this.radius = radius;
        this.ringCount = ringCount;
        initLayout();
    }


    public RadaScanningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }


    /**
     * Runs from every constructor after the fields are set. A radius still equal to 10, even one
     * passed in explicitly, becomes half of centerX; for example, a 1080-pixel-wide screen gives
     * centerX 540 and radius 270.
     */
    public void initLayout() {
        centerX = ScreenUtils.getScreenWidth() / 2;
        centerY = ScreenUtils.getScreenHeight() / 2;
        int min = centerX / 2;
        if (radius == 10) {
            radius = min;
        }
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setCenterX(int centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(int centerY) {
        this.centerY = centerY;
    }

    public void setRingCount(int ringCount) {
        this.ringCount = ringCount;
    }

    public int getRingCount() {
        return ringCount;
    }

    public int getAngle() {
        return angle;
    }

    public int getRadius() {
        return radius;
    }

    public void setScanParams(int angle, int radius, int ringCount) {
        this.angle = angle;
        this.radius = radius;
        this.ringCount = ringCount;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        // Rotating the canvas around the centre turns every shape below together, so the sweep
        // direction follows angle in degrees.
        canvas.rotate(angle, centerX, centerY);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        // draw sweep fade circle
        paint.setShader(new SweepGradient(centerX, centerY, COLOR_WHITE_RGB, COLOR_SWEEP_FADE));
        // Using radius - 1 keeps the filled disc just inside the outline, which is stroked at the
        // full radius.
        canvas.drawCircle(centerX, centerY, radius - 1, paint);

        // draw sweep edge
        float circleDiameter = radius * 2;
        // The oval spans 2 * radius but starts one pixel up and to the left of the circle's
        // bounds.
        float startX = centerX - radius - 1;
        float startY = centerY - radius - 1;
        float endX = startX + circleDiameter;
        float endY = startY + circleDiameter;
        RectF oval = new RectF(startX, startY, endX, endY);
        paint.setColor(Color.WHITE);
        paint.setShader(new SweepGradient(centerX, centerY, 0xDDFFFFFF, Color.TRANSPARENT));
        // Draws a wedge that starts at -2 degrees and spans 3 degrees, closed to the centre
        // because useCenter is true.
        canvas.drawArc(oval, -2, 3, true, paint);


        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(COLOR_LIGHT_GRAY);
        canvas.drawCircle(centerX, centerY, radius, paint);
        paint.setStyle(Paint.Style.STROKE);

        // draw rings
        paint.setShader(new SweepGradient(centerX, centerY, COLOR_SWEEP_EDGE, COLOR_WHITE));
        // This is the integer quarter of the radius, and ring i sits at (i + 1) quarters. A radius
        // of 270 gives 67 and three rings at 67, 134 and 201 pixels, so a ringCount above 4 draws
        // rings outside the disc.
        int radius_part = (radius) / 4;
        for (int i = 0; i < ringCount; i++) {
            canvas.drawCircle(centerX, centerY, radius_part * (i + 1), paint);
        }
    }
}
