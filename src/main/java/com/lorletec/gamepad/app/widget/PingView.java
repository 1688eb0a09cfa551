package com.lorletec.gamepad.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.lorletec.gamepad.app.R;
import com.lorletec.gamepad.app.util.DensityUtil;
import com.lorletec.gamepad.sdk.manager.PadManager;

/**
 * A 30 dp signal icon that polls PadManager's relay value and picks green, yellow or red.
 */
public class PingView extends View {
    private Rect region;
    private Bitmap red;
    private Bitmap yellow;
    private Bitmap green;
    boolean pingState = false;
    // True from the first round's message until a round ends without sending the next one.
    private boolean pinging = false;
    private long pingValue = 0;

    public PingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public PingView(Context context) {
        super(context);
        init();
    }


    private void init() {
        region = new Rect();
        int wh = DensityUtil.dip2px(getContext(), 30);
        region.set(0, 0, wh, wh);
        Resources resources = getResources();
        red = BitmapFactory.decodeResource(resources, R.mipmap.randar_red);
        yellow = BitmapFactory.decodeResource(resources, R.mipmap.randar_yellow);
        green = BitmapFactory.decodeResource(resources, R.mipmap.randar_green);
    }

    /**
     * Idempotent: a second call while polling, or a call after stopPing while its last round is
     * still queued, sends no extra message, so only one loop runs.
     */
    public void startPing() {
        if (pingState) {
            return;
        }
        pingState = true;
        if (!pinging) {
            pinging = true;
            handler.sendEmptyMessage(0);
        }


    }

    /**
     * Created on the view's constructing thread, normally the main thread, so the loop stays on
     * that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getValue();
        }
    };


    /**
     * Each round reads the value, redraws, and sends the next message. There is no delay between
     * rounds, so polling runs as often as the main thread handles messages.
     */
    public void getValue() {
        post(new Runnable() {
            @Override
            public void run() {
                pingValue = PadManager.getInstance().getCurrentNetworkRelay();
                invalidate();
                if (pingState) {
                    handler.sendEmptyMessage(0);
                } else {
                    pinging = false;
                }
            }
        });

    }

    /**
     * Only clears the flag; a round already queued still runs once more but sends no further
     * message, unless startPing was called again before it ran.
     */
    public void stopPing() {
        pingState = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Below 50 is green, 50 to 99 is yellow, 100 and up is red.
        if (pingValue < 50) {
            canvas.drawBitmap(green, null, region, null);
        } else if (pingValue < 100) {
            canvas.drawBitmap(yellow, null, region, null);
        } else {
            canvas.drawBitmap(red, null, region, null);
        }


    }
}
