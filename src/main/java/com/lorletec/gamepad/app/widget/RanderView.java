/*
 * Draws a radar image that turns about its center while a background thread advances the angle.
 * After five full turns it tells the owning HostMainLayout that the scan is over. start launches
 * one worker thread per sweep, stop ends it, and isScaning lets the layout ignore taps during a
 * sweep. The sweeps counter tags each thread, so an old thread exits once a newer sweep begins.
 * Only the HostMainLayout constructor sets the layout reference that a finished sweep calls back.
 */
package com.lorletec.gamepad.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.lorletec.gamepad.app.R;

public class RanderView extends View {
    private Bitmap randerImage;
    private HostMainLayout hostMainLayout;
    private volatile boolean scaning = false;
    /**
     * Incremented by each start. A worker keeps running only while this still matches the value it
     * took when it started.
     */
    private volatile int sweeps = 0;
    private int mWidth;
    private int degree = 0;
    private final int SPEED = 10;
    private int circleCount = 1;

    public RanderView(HostMainLayout hostMainLayout) {
        this(hostMainLayout.getContext());
        this.hostMainLayout = hostMainLayout;
    }

    public RanderView(Context context) {
        this(context, null);
    }

    public RanderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        randerImage = BitmapFactory.decodeResource(getResources(), R.mipmap.radar_bg);

    }


    public boolean isScaning() {
        return scaning;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Only the first measured width is kept, and the image is always drawn as an mWidth
        // square, whatever later measures give.
        if (mWidth == 0) {
            mWidth = width;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        Rect rect = new Rect();
        rect.set(0, 0, mWidth, mWidth);
        // Turns about the square's center; for an 810 wide view that is the point (405, 405).
        canvas.rotate(degree, mWidth / 2, mWidth / 2);
        canvas.drawBitmap(randerImage, null, rect, null);
        canvas.restore();
    }

    public void start() {
        if (scaning) {
            return;
        }
        // Resets the turn count and the angle, so each sweep starts from 0 degrees with five turns
        // to go.
        circleCount=1;
        degree = 0;
        scaning = true;
        final int sweep = ++sweeps;
        new Thread() {
            @Override
            public void run() {
                // A sweep stopped and started again within one step ends here, leaving the new one.
                while (scaning && sweep == sweeps) {
                    // Two degrees per 10 ms step: 180 steps make one turn and reach exactly 360,
                    // so five turns take 900 steps, at least 9 seconds of sleep.
                    degree += SPEED / 5;
                    if (degree >= 360) {
                        degree = 0;
                        circleCount++;
                    }
                    postInvalidate();
                    // Stop after five full turns and let the layout show the results
                    if (circleCount > 5) {
                        // Clearing the flag ends the loop after this step and lets isScaning
                        // report false, so a tap can start a new scan.
                        scaning = false;
                        // Posted so that the view changes in scanOver run on the handler's thread
                        // and not on this worker thread.
                        hostMainLayout.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                hostMainLayout.scanOver();
                            }
                        });

                    }
                    try {
                        Thread.sleep(SPEED);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        scaning = false;
                    }
                }
            }
        }.start();
    }


    /**
     * The worker sees the cleared flag after its current sleep and exits without calling scanOver.
     */
    public void stop() {
        scaning = false;
    }

}
