/*
 * Draws a half-circle gauge. Setters store configuration and call invalidate, and onDraw works out
 * all geometry again from the view's current size on each pass. angleOf maps every value to one
 * angle scale, which the ranges, ticks, labels and needle share. setSpeed animates the speed field
 * with a ValueAnimator whose updates invalidate the view, so the needle moves frame by frame. One
 * Paint is reused for every element, so each drawing step sets the style, width and colour it
 * needs first.
 */
package com.telnenex.driverapp;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A half-circle gauge from 0 (left) to maxSpeed (right) with coloured ranges, major ticks with
 * labels, minor ticks between them and a needle that animates to the value given to setSpeed.
 */
public class SpeedometerView extends View {

    /**
     * Called once per major tick on each draw, with the tick value and the current maxSpeed; with
     * no converter set, no labels are drawn.
     */
    public interface LabelConverter {
        String getLabelFor(double progress, double maxProgress);
    }

    private LabelConverter labelConverter;
    /**
     * Defaults give major ticks at 0, 20, 40, 60, 80 and 100.
     */
    private double maxSpeed = 100, majorTickStep = 20, speed;
    /**
     * Minor ticks per major interval; with step 20 and 1 tick the minor sits at 10, 30 and so on.
     */
    private int minorTicks = 1;
    /**
     * Parallel to rangeColors: range i is drawn with colour i, so both lists are only added to
     * together.
     */
    private List<double[]> ranges = new ArrayList<>();
    private List<Integer> rangeColors = new ArrayList<>();
    private ValueAnimator animator;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public SpeedometerView(Context context) {
        super(context);
    }

    public SpeedometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabelConverter(LabelConverter labelConverter) {
        this.labelConverter = labelConverter;
        invalidate();
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
        invalidate();
    }

    public void setMajorTickStep(double majorTickStep) {
        this.majorTickStep = majorTickStep;
        invalidate();
    }

    public void setMinorTicks(int minorTicks) {
        this.minorTicks = minorTicks;
        invalidate();
    }

    public void addColoredRange(double begin, double end, int color) {
        ranges.add(new double[]{begin, end});
        rangeColors.add(color);
        invalidate();
    }

    /** Moves the needle from where it is to progress (kept within maxSpeed) over duration ms. */
    public void setSpeed(double progress, long duration, long startDelay) {
        // Cancelling first keeps two animations from writing speed in turn; the new one starts
        // from wherever the needle stopped.
        if (animator != null)
            animator.cancel();
        // Only the upper end is clamped: with maxSpeed 100, setSpeed(130, ...) animates to 100.
        animator = ValueAnimator.ofFloat((float) speed, (float) Math.min(progress, maxSpeed));
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                speed = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** The canvas angle, in degrees, of a value: 180 at 0 (left) to 360 at maxSpeed (right). */
    private float angleOf(double value) {
        // Example with maxSpeed 100: value 50 gives 270, straight up, because canvas y grows
        // downward.
        return (float) (180 + value / maxSpeed * 180);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A half circle needs width 2r and height r, so r is the smaller of half the width and the
        // full height, with 10% margin; a 400×150 view gives min(200, 150) × 0.9 = 135.
        float radius = Math.min(getWidth() / 2f, getHeight()) * 0.9f;
        float cx = getWidth() / 2f;
        // The arc covers cy − r to cy, so putting cy at (h + r) / 2 centres it vertically at h /
        // 2.
        float cy = (getHeight() + radius) / 2f;

        // the arc and the coloured ranges along its inside
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius * 0.02f);
        paint.setColor(Color.DKGRAY);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Starting at 180° and sweeping 180° clockwise draws the upper half from left to right.
        canvas.drawArc(oval, 180, 180, false, paint);

        // A band 0.08r wide centred on 0.94r runs from 0.90r to 0.98r, just inside the outer arc.
        float inner = radius * 0.94f;
        paint.setStrokeWidth(radius * 0.08f);
        oval.set(cx - inner, cy - inner, cx + inner, cy + inner);
        for (int i = 0; i < ranges.size(); i++) {
            double[] range = ranges.get(i);
            paint.setColor(rangeColors.get(i));
            // The sweep is the angle difference, so a range whose end is below its begin sweeps
            // backwards.
            canvas.drawArc(oval, angleOf(range[0]), angleOf(range[1]) - angleOf(range[0]), false, paint);
        }

        // major ticks with labels, minor ticks between them
        paint.setColor(Color.BLACK);
        paint.setTextSize(radius * 0.12f);
        paint.setTextAlign(Paint.Align.CENTER);
        // With step 20 and 1 minor tick this is 10.
        double minorStep = majorTickStep / (minorTicks + 1);
        // Major ticks start at 0 and go up to maxSpeed inclusive; if maxSpeed is not a multiple of
        // the step, the last major falls short of the end.
        for (double value = 0; value <= maxSpeed; value += majorTickStep) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius * 0.02f);
            // Major ticks run from 0.84r out to the rim.
            drawTick(canvas, cx, cy, value, radius * 0.84f, radius);
            if (labelConverter != null) {
                double a = Math.toRadians(angleOf(value));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(labelConverter.getLabelFor(value, maxSpeed),
                        cx + (float) Math.cos(a) * radius * 0.7f,
                        cy + (float) Math.sin(a) * radius * 0.7f + paint.getTextSize() / 3, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius * 0.01f);
            // Minor ticks stop below maxSpeed, so none is drawn past the end of the scale.
            for (int i = 1; i <= minorTicks && value + i * minorStep < maxSpeed; i++) {
                drawTick(canvas, cx, cy, value + i * minorStep, radius * 0.9f, radius);
            }
        }

        // the needle
        double a = Math.toRadians(angleOf(speed));
        paint.setColor(Color.RED);
        paint.setStrokeWidth(radius * 0.03f);
        // The needle reaches 0.8r, inside the tick ring; it uses the stroke style left by the last
        // minor tick step.
        canvas.drawLine(cx, cy, cx + (float) Math.cos(a) * radius * 0.8f, cy + (float) Math.sin(a) * radius * 0.8f, paint);
        paint.setStyle(Paint.Style.FILL);
        // The hub disc covers the needle's base at the centre.
        canvas.drawCircle(cx, cy, radius * 0.06f, paint);
    }

    /**
     * Draws with the paint exactly as the caller left it, so callers set the stroke style and
     * width before calling.
     */
    private void drawTick(Canvas canvas, float cx, float cy, double value, float from, float to) {
        double a = Math.toRadians(angleOf(value));
        float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
        canvas.drawLine(cx + cos * from, cy + sin * from, cx + cos * to, cy + sin * to, paint);
    }
}
