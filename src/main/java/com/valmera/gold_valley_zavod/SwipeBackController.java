package com.valmera.gold_valley_zavod;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * Closes the activity on a horizontal swipe. The activity passes the touches it receives in
 * onTouchEvent; a finished swipe calls activity.onBackPressed(), so the activity's own back
 * handling still runs.
 */
public class SwipeBackController {

    // The finger must travel at least this far sideways, in dp.
    private static final float MIN_SWIPE_DP = 100;

    private final Activity activity;
    private final float minSwipePx;
    private float downX, downY;
    private boolean tracking = false;

    public SwipeBackController(Activity activity) {
        this.activity = activity;
        this.minSwipePx = MIN_SWIPE_DP * activity.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns true only for the event that completes a swipe: horizontal travel of at least
     * MIN_SWIPE_DP that is larger than the vertical travel. Every other event returns false.
     */
    public boolean processEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                tracking = true;
                return false;
            case MotionEvent.ACTION_UP:
                if (!tracking) return false;
                tracking = false;
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                if (dx >= minSwipePx && dx > dy) {
                    activity.onBackPressed();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                return false;
            default:
                return false;
        }
    }
}
