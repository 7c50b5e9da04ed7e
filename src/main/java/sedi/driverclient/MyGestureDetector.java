/*
 * Dismisses a dialog when a horizontal fling covers more than half the screen width.
 */
package sedi.driverclient;

import android.graphics.Point;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatDialog;

import sedi.android.utils.LogUtil;

public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

    private final AppCompatDialog mDialog;
    private int mDeltaX = 0;

    public MyGestureDetector(AppCompatDialog dialog) {
        mDialog = dialog;
        try {
            Display display = mDialog.getWindow().getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            // For example, a 1080-pixel-wide display gives 540; if the display can't be read, 300
            // is used.
            mDeltaX = point.x / 2;
        } catch (Exception e) {
            LogUtil.log(e);
            mDeltaX = 300;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Without a start event no distance can be measured, so the fling is passed on unhandled.
        if (e1 == null) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
        float fromEvent = Math.abs(e1.getX() - e2.getX());
        // Only horizontal travel counts; speed and vertical distance are ignored.
        if (mDialog != null && fromEvent > mDeltaX) {
            mDialog.dismiss();
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
